/*
 * Checks the agreement dialog shown when MainActivity first starts. Accepting it shows the welcome
 * fragment and stores the choice, so a second start opens no dialog. Declining it finishes the
 * activity and leaves the stored status false.
 */
package ua.com.dornetra.odrex;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.welcome.WelcomeScreenFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends ServerTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // waitFor with an always-true condition idles the main looper once, so work posted by the
        // click has run before the test reads any state.
        waitFor(() -> true);
    }

    @Test
    public void acceptingTheAgreementShowsTheWelcomeScreenAndIsRemembered() {
        MainActivity activity = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));

        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container) instanceof WelcomeScreenFragment);
        assertTrue(SharedPrefs.getAcceptAgreementStatus());

        // Clearing the dialog record makes the next getLatestDialog null unless the second start
        // opens a new dialog, which is what the null check below relies on.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningTheAgreementFinishes() {
        MainActivity activity = start();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(SharedPrefs.getAcceptAgreementStatus());
    }
}
