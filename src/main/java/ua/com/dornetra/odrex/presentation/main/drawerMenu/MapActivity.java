/*
 * Shows one clinic passed in the intent and opens its coordinates in a maps app through a geo:
 * URI. The layout is inflated directly into the activity's fragment container rather than through
 * a fragment.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.local.model.Clinic;

/**
 * One clinic: its name and address, and a button that hands its place to a maps app.
 */
public class MapActivity extends BaseBarActivity {

    private static final String CLINIC = "MapActivity.CLINIC";

    public static Intent createNewInstance(Context context, Clinic clinic) {
        return new Intent(context, MapActivity.class).putExtra(CLINIC, clinic);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_clinics);
        Clinic clinic = (Clinic) getIntent().getSerializableExtra(CLINIC);
        // The title fills both a one-line label and the URI's label part, so its line breaks are
        // flattened to spaces.
        String title = clinic.getTitle().replace("\n", " ");
        // With attachToRoot set to true, inflate returns the container itself, which is why the
        // views are found through it.
        View view = getLayoutInflater().inflate(R.layout.scr_info, findViewById(R.id.bba_fragment_container), true);
        ((TextView) view.findViewById(R.id.scr_title)).setText(title);
        ((TextView) view.findViewById(R.id.scr_text)).setText(clinic.getAddress());
        Button open = view.findViewById(R.id.scr_button);
        open.setText(R.string.scr_open_map);
        open.setOnClickListener(v -> {
            // Gives "lat,lng", for example "50.45,30.52".
            String place = clinic.getLatitude() + "," + clinic.getLongitude();
            try {
                // For place "50.45,30.52" and title "Clinic A", the URI is
                // "geo:50.45,30.52?q=50.45,30.52(Clinic%20A)". The label is encoded so spaces or
                // brackets in the title do not break the query.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + place + "?q=" + place + "(" + Uri.encode(title) + ")")));
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles geo: URIs.
                showToast(R.string.scr_no_app);
            }
        });
    }
}
