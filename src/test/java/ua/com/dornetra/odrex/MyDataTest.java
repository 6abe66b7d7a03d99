/*
 * Signs in before each test, then opens MyDataActivity from the drawer header of the logged-in
 * MainActivity and drives its screens: profile data, balances of a secondary patient, password and
 * email changes, language and the fast-entry PIN. Results are checked in the views, the snackbar
 * and toasts, the saved client in SharedPrefs, and by signing in on the test server directly,
 * which shows whether a password change really reached it. Several cases destroy MyDataActivity
 * right after sending, to show the request still completes. The language case hands the activity's
 * result back to MainActivity by hand, and the PIN case forces cold starts through a changed saved
 * process id.
 */
package ua.com.dornetra.odrex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata.MyDataActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata.UserInfoFragment;
import ua.com.dornetra.odrex.presentation.main.welcome.WelcomeScreenFragment;
import ua.com.dornetra.odrex.utils.android.Languages;

import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyDataTest extends ServerTest {

    /**
     * The logged-in main screen; the PIN test replaces it with each newly started MainActivity.
     */
    private MainActivity main;
    /**
     * Kept so the language result can be handed back to MainActivity with the intent it started
     * for a result.
     */
    private Intent myDataIntent;
    /**
     * Lets tests pause, stop, destroy or recreate MyDataActivity while a request is still running.
     */
    private ActivityController<MyDataActivity> myData;

    @Before
    public void signIn() {
        main = startLoggedIn();
    }

    /** Taps the drawer header's user panel and starts the activity it asks for. */
    private MyDataActivity openMyData() {
        main.findViewById(R.id.hd_user_panel).performClick();
        // The header starts MyDataActivity for a result, so the intent is taken from the
        // for-result record rather than the plain started-activity list.
        myDataIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyDataActivity.class.getName(), myDataIntent.getComponent().getClassName());
        // Robolectric does not launch the started activity, so one is built from that same intent.
        myData = Robolectric.buildActivity(MyDataActivity.class, myDataIntent).setup();
        MyDataActivity activity = myData.get();
        waitFor(() -> true);
        return activity;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String snackbar(Activity activity) {
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }

    private static Fragment shown(MyDataActivity activity) {
        return activity.getCurrentFragment(R.id.fragment_container);
    }

    private static void enterPin(Fragment pinScreen, String pin) {
        ViewGroup root = (ViewGroup) pinScreen.getView();
        // Every EditText directly under the PIN screen's root gets the whole PIN at once.
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i) instanceof EditText) ((EditText) root.getChildAt(i)).setText(pin);
        waitFor(() -> true);
    }

    /** Signs in on the server itself; true when it accepts the password. */
    private boolean logsIn(String password) throws Exception {
        // A form POST to the server's own login endpoint, outside the app, so only the server's
        // stored password decides.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("login=380501112233&password=" + password).getBytes());
        // A 200 reply means the server accepted the password.
        return c.getResponseCode() == 200;
    }

    @Test
    public void myDataOpensFromTheDrawerHeaderWithThePatientsData() {
        MyDataActivity my = openMyData();
        assertEquals("Иванова Анна Петровна", text(my, R.id.fmd_full_name));
        assertEquals("380501112233", text(my, R.id.fmd_phone_number));
        assertEquals("anna.ivanova@example.com", text(my, R.id.fmd_email));
        assertEquals("101", text(my, R.id.fmd_patientId));
        // The primary patient sees no balance row but can change the password.
        assertEquals(View.GONE, my.findViewById(R.id.balance_text).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.change_pass_text).getVisibility());
    }

    @Test
    public void aSecondaryPatientSeesBalancesButNotTheAccountRows() {
        ((android.widget.Spinner) main.findViewById(R.id.spinner_patients)).setSelection(1);
        waitFor(() -> true);
        MyDataActivity my = openMyData();
        assertEquals("102", text(my, R.id.fmd_patientId));
        // For the secondary patient the password, email and entry rows are all hidden.
        for (int id : new int[]{R.id.change_pass_text, R.id.change_email_text, R.id.enter_text_constraint})
            assertEquals(View.GONE, my.findViewById(id).getVisibility());
        tap(my, R.id.balance_text);
        ListView list = my.findViewById(R.id.scr_list);
        // The balance screen lists two rows, the first beginning "Депозит".
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Депозит"));
        // Back from the balance list returns to the user-info fragment inside the same activity.
        my.onBackPressed();
        waitFor(() -> true);
        assertTrue(shown(my) instanceof UserInfoFragment);
    }

    @Test
    public void passwordChangeSendsOldAndNewInTheirPlaces() throws Exception {
        MyDataActivity my = openMyData();
        tap(my, R.id.change_pass_text);
        type(my, R.id.fcp_old_pass, "secret1");
        type(my, R.id.fcp_new_pass, "newpass1");
        type(my, R.id.fcp_repeat_new_pass, "newpass2");
        tap(my, R.id.fcp_btn_ok);
        // Mismatched new and repeated passwords stop at a local snackbar; the server password
        // stays "secret1".
        assertEquals(my.getString(R.string.error_passwords), snackbar(my));
        assertTrue(logsIn("secret1"));

        type(my, R.id.fcp_repeat_new_pass, "newpass1");
        tap(my, R.id.fcp_btn_ok);
        waitFor(() -> shown(my) instanceof UserInfoFragment);
        assertEquals(my.getString(R.string.toast_password_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("newpass1"));
        assertFalse(logsIn("secret1"));
    }

    @Test
    public void passwordRulesAndAWrongOldPassword() throws Exception {
        MyDataActivity my = openMyData();
        tap(my, R.id.change_pass_text);
        // Each row is old, new and repeated password, then the expected snackbar text. The first
        // three fail local checks; only the last reaches the server, which rejects the old
        // password.
        String[][] cases = {
                {"", "newpass1", "newpass1", my.getString(R.string.error_password_empty)},
                {"secret1", "new", "new", my.getString(R.string.error_password_incorrect)},
                {"secret1", "secret1", "secret1", my.getString(R.string.error_passwords_same)},
                {"wrong11", "newpass1", "newpass1", my.getString(R.string.api_wrong_password)}};
        for (String[] c : cases) {
            type(my, R.id.fcp_old_pass, c[0]);
            type(my, R.id.fcp_new_pass, c[1]);
            type(my, R.id.fcp_repeat_new_pass, c[2]);
            tap(my, R.id.fcp_btn_ok);
            // A wait, not an immediate check, because the last case's message comes only with the
            // server's reply.
            waitFor(() -> c[3].equals(snackbar(my)));
        }
        assertTrue(logsIn("secret1"));

        // Sent, then the screen is left before the answer.
        type(my, R.id.fcp_old_pass, "secret1");
        my.findViewById(R.id.fcp_btn_ok).performClick();
        // The activity is destroyed right after sending; the server must still end up with the new
        // password.
        myData.pause().stop().destroy();
        settle();
        assertTrue(logsIn("newpass1"));
    }

    @Test
    public void emailChangeIsSentAndTheProfileReloaded() {
        MyDataActivity my = openMyData();
        tap(my, R.id.change_email_text);
        type(my, R.id.change_email_edit, "new.mail@example.com");
        tap(my, R.id.fcp_btn_ok);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The saved client already holds the new address while the confirmation dialog is showing.
        assertEquals("new.mail@example.com", App.CLIENT_PREFS.getSavedClient().getEmail());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(my) instanceof UserInfoFragment);
        EditText email = my.findViewById(R.id.fmd_email);
        assertEquals("new.mail@example.com", email.getText().toString());
        // Index 2 is the right-hand compound drawable, which is set on the email field after the
        // change.
        assertNotNull(email.getCompoundDrawables()[2]);

        // Sent, then the screen is left before the answer: the new address is still kept.
        tap(my, R.id.change_email_text);
        type(my, R.id.change_email_edit, "other.mail@example.com");
        my.findViewById(R.id.fcp_btn_ok).performClick();
        // Destroyed right after sending; the saved client must still reach the new address.
        myData.pause().stop().destroy();
        waitFor(() -> "other.mail@example.com".equals(App.CLIENT_PREFS.getSavedClient().getEmail()));
    }

    @Test
    public void emailTooShortOrRefusedChangesNothing() {
        MyDataActivity my = openMyData();
        tap(my, R.id.change_email_text);
        type(my, R.id.change_email_edit, "a@b");
        // "a@b" fails the local length check and gives a snackbar; "no-at-sign" passes it and is
        // refused with a toast.
        tap(my, R.id.fcp_btn_ok);
        assertEquals(my.getString(R.string.pls_enter_email), snackbar(my));
        type(my, R.id.change_email_edit, "no-at-sign");
        tap(my, R.id.fcp_btn_ok);
        waitFor(() -> "Ошибка".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change leaves the saved email as it was.
        assertEquals("anna.ivanova@example.com", App.CLIENT_PREFS.getSavedClient().getEmail());
        // A rotation rebuilds the screen.
        myData.recreate();
        waitFor(() -> shown(myData.get()) != null);
    }

    /** My data → language → the button → save; the result goes back to the main screen. */
    private void chooseLanguage(int button) {
        MyDataActivity my = openMyData();
        tap(my, R.id.language_txt);
        // Save stays disabled until a language is chosen.
        assertFalse(my.findViewById(R.id.save_btn).isEnabled());
        tap(my, button);
        tap(my, R.id.save_btn);
        waitFor(my::isFinishing);
        // Robolectric does not pass results back by itself, so MyDataActivity's result code and
        // intent are handed to MainActivity manually.
        shadowOf(main).receiveResult(myDataIntent, shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
        waitFor(() -> true);
    }

    /** The drawer's first entry and a welcome button, as the main screen shows them. */
    private String mainScreenTexts() {
        ListView menu = main.findViewById(R.id.list_items);
        // Joins the appointment button's text and the first drawer row's title with " / ", to show
        // both were reloaded in the new language.
        return text(main, R.id.fws_btn_appointment) + " / "
                + ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.tv_title)).getText();
    }

    @Test
    public void languageChangeReachesTheMainScreen() {
        chooseLanguage(R.id.ukrainian);
        assertEquals(Languages.UKRAINIAN, SharedPrefs.getSavedLanguage());
        // The navigation logo is switched to the Ukrainian drawable.
        assertEquals(R.drawable.logo_new_ukr, shadowOf(((android.widget.ImageView) main.findViewById(R.id.navigation_logo))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Запис на прийом / Головна", mainScreenTexts());
        // MainActivity's own resources now resolve in Ukrainian too.
        assertEquals("Мої дані", main.getString(R.string.my_data));

        // Switching back restores the Russian texts on the same main screen.
        chooseLanguage(R.id.russian);
        assertEquals("Запись на приём / Главная", mainScreenTexts());
    }

    @Test
    public void pinCreatedThenAskedForAtAColdStart() {
        MyDataActivity my = openMyData();
        ((Switch) my.findViewById(R.id.fastEntrySwitch)).setChecked(true);
        waitFor(() -> true);
        Fragment create = shown(my);
        assertTrue(create instanceof PFLockScreenFragment);
        // The PIN is entered twice, once to create and once to confirm; the activity then
        // finishes.
        enterPin(create, "1234");
        enterPin(create, "1234");
        waitFor(my::isFinishing);

        settle();
        // A saved process id of -2 makes the next MainActivity start as a new process, which asks
        // for the PIN.
        SharedPrefs.saveProcessId(-2, main);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        Fragment pin = main.getCurrentFragment(R.id.main_fragment_container);
        assertTrue(pin instanceof PFLockScreenFragment);
        // The token is kept to show a wrong PIN leaves it unchanged and the right one replaces it.
        String token = App.CLIENT_PREFS.getApiToken();
        enterPin(pin, "9999");
        waitFor(() -> !main.isProgressDialogShown());
        // After the wrong PIN the lock screen stays and the token is unchanged.
        assertTrue(main.getCurrentFragment(R.id.main_fragment_container) instanceof PFLockScreenFragment);
        assertEquals(token, App.CLIENT_PREFS.getApiToken());
        enterPin(pin, "1234");
        waitFor(() -> main.getCurrentFragment(R.id.main_fragment_container) instanceof WelcomeScreenFragment);
        // The right PIN leads to the welcome screen with a new API token.
        assertFalse(token.equals(App.CLIENT_PREFS.getApiToken()));

        // Switching fast entry off resets the PIN on the server, so the next cold start signs out,
        // also when the screen is left before the answer.
        my = openMyData();
        Switch fastEntry = my.findViewById(R.id.fastEntrySwitch);
        // The switch reopens checked, showing the PIN state was kept.
        assertTrue(fastEntry.isChecked());
        fastEntry.setChecked(false);
        // The activity is destroyed before the server answers; the disabled toast and reset still
        // follow.
        myData.pause().stop().destroy();
        waitFor(() -> main.getString(R.string.fast_entry_disabled).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        SharedPrefs.saveProcessId(-3, main);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        // The next forced cold start finds no PIN and signs the client out, back to the welcome
        // screen.
        assertNull(App.CLIENT_PREFS.getSavedClient());
        assertTrue(main.getCurrentFragment(R.id.main_fragment_container) instanceof WelcomeScreenFragment);
    }
}
