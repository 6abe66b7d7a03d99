/*
 * Robolectric tests that open the clinics list, a clinic's map, the help dialog and the info
 * documents from MainActivity, against the server of the ServerTest base. start marks the
 * agreement accepted before building the activity. Screens that MainActivity starts are rebuilt
 * from their recorded intents, and showDocument waits until RulesPoliticsActivity shows either its
 * text or its error.
 */
package ua.com.dornetra.odrex;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.remote.facades.DocumentFacade.DocumentType;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.documents.RulesPoliticsActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clinics screen and the info documents, reached from MainActivity as the user reaches them. */
public class ClinicsAndDocumentsTest extends ServerTest {

    private MainActivity start() {
        // Accepting the agreement first lets MainActivity open its main screen instead of asking
        // for it.
        SharedPrefs.changeAccepAgreement(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView openClinics(MainActivity activity) {
        activity.findViewById(R.id.fws_btn_how_to_get).performClick();
        // Waits first for the clinics fragment's list to exist, then for the stub's two clinics to
        // be laid out.
        waitFor(() -> activity.findViewById(R.id.fc_list) != null);
        RecyclerView list = activity.findViewById(R.id.fc_list);
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void theClinicsListShowsTheServersClinicsAndARowOpensItsMap() {
        MainActivity activity = start();
        RecyclerView list = openClinics(activity);
        TextView title = list.getChildAt(1).findViewById(R.id.rc_title);
        TextView address = list.getChildAt(1).findViewById(R.id.rc_address);
        assertEquals("Клиника на Фонтане", title.getText().toString());
        assertEquals("г. Одесса, Фонтанская дорога, 58", address.getText().toString());

        // A row tap starts MapActivity, which is rebuilt from that intent so it shows the clinic's
        // title and address.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        assertEquals("Клиника на Фонтане", text(map, R.id.scr_title));
        assertEquals("г. Одесса, Фонтанская дорога, 58", text(map, R.id.scr_text));
        map.findViewById(R.id.scr_button).performClick();
        // The map button opens a geo: uri that starts with the clinic's coordinates.
        assertTrue(shadowOf(map).getNextStartedActivity().getData().toString().startsWith("geo:46.4416,30.7563"));
    }

    @Test
    public void theHelpButtonOffersACallAndCloses() {
        MainActivity activity = start();
        openClinics(activity);
        activity.findViewById(R.id.fc_help_btn).performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.help_mess), ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(help.isShowing());
        // The negative button only closes the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.fc_help_btn).performClick();
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The positive button starts a dial intent for the help number.
        assertEquals("tel:+380000000000", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    private RulesPoliticsActivity showDocument(Intent intent) {
        RulesPoliticsActivity document = Robolectric.buildActivity(RulesPoliticsActivity.class, intent).setup().get();
        // info_text is checked for null first, because the layout may not be inflated yet; either
        // the text or the error ends the wait.
        waitFor(() -> document.findViewById(R.id.info_text) != null && (document.findViewById(R.id.info_text).getVisibility() == View.VISIBLE
                || document.findViewById(R.id.pdf_text_error).getVisibility() == View.VISIBLE));
        return document;
    }

    @Test
    public void eachDocumentLinkShowsTheTextItNames() {
        MainActivity activity = start();
        Set<String> shown = new HashSet<>();
        for (int link : new int[]{R.id.main_navigation_agreement, R.id.main_navigation_copyright}) {
            activity.findViewById(link).performClick();
            // The document's first line is its title, and it must match the label of the link that
            // opened it.
            String title = text(showDocument(shadowOf(activity).getNextStartedActivity()), R.id.info_text).split("\n")[0];
            assertEquals(text(activity, link), title);
            shown.add(title);
        }
        assertEquals(Set.of("Политика конфиденциальности", "Пользовательское соглашение"), shown);
    }

    @Test
    public void anUnknownDocumentOrAnUnreachableServerShowsTheError() {
        // An unknown document type passed through the raw extra key gives the generic error.
        Intent unknown = new Intent(start(), RulesPoliticsActivity.class).putExtra("RulesPoliticsActivity.INFO_DOCUMENT", "price_list");
        assertEquals("Ошибка!", text(showDocument(unknown), R.id.pdf_text_error));

        // With the server stopped, a known document shows the connection-failure text instead.
        server.stop();
        RulesPoliticsActivity down = showDocument(RulesPoliticsActivity.createIntent(RuntimeEnvironment.getApplication(),
                DocumentType.USER_AGREEMENT));
        assertEquals(down.getString(R.string.api_connection_failure), text(down, R.id.pdf_text_error));
    }
}
