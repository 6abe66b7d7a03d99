/*
 * Hosts one list fragment chosen by the mode extra and forwards its pick to the search results.
 * Mode 1 sets the appointment title and a DocCNFragment; every other value sets the diagnosis
 * title and a DiagCNFragment. Both fragments report through onItemSelected, which starts
 * SearchResultsActivity with the stored mode.
 */
package ua.com.dornetra.odrex.presentation.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.presentation.main.diagnostic.DiagCNFragment;
import ua.com.dornetra.odrex.presentation.main.diagnostic.DocCNFragment;
import ua.com.dornetra.odrex.presentation.main.searchresults.SearchResultsActivity;

/**
 * Booking without signing in, first step: mode 1 chooses a specialization, mode 0 a diagnostic.
 * The choice goes to SearchResultsActivity with the same mode.
 */
public class FilterActivity extends BaseBarActivity {

    private static final String MODE = "FilterActivity.MODE";

    private int mMode;

    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, FilterActivity.class).putExtra(MODE, mode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives mode 1, the specialization list.
        mMode = getIntent().getIntExtra(MODE, 1);
        Fragment fragment;
        if (mMode == 1) {
            setTitle(R.string.menu_make_an_appointment);
            DocCNFragment doctors = DocCNFragment.createFragment();
            doctors.setCallbacks(this::onItemSelected);
            fragment = doctors;
        } else {
            setTitle(R.string.menu_sign_up_for_diagnosis);
            DiagCNFragment diagnostics = DiagCNFragment.createFragment();
            diagnostics.setCallbacks(this::onItemSelected);
            fragment = diagnostics;
        }
        // Runs replace on every create, so a fragment that the fragment manager restored after
        // recreation is swapped for this new one, which has its callback set.
        getSupportFragmentManager().beginTransaction().replace(R.id.bba_fragment_container, fragment).commit();
    }

    private void onItemSelected(Visit visit) {
        // Passes the chosen Visit's specialization and diagnostic; the four trailing arguments
        // stay null on this path.
        startActivity(SearchResultsActivity.createIntent(this, mMode, visit.getSpecialization(), visit.getDiagnostic(),
                null, null, null, null));
    }
}
