/*
 * Drives MainActivity through Robolectric against the test server from ServerTest, covering login,
 * the drawer menu, patient switching, exit, push-driven reloads, maintenance, the QR item,
 * quick-entry and PIN flows, and back navigation. The helpers read state back from the live views:
 * the drawer ListView's MenuItemData types, the header name, the notifications badge and the
 * toolbar's QR item. Each test starts a fresh LocalBroadcastManager. Most steps are followed by
 * waitFor, so queued main-looper work and server replies land before an assertion. Tests that need
 * lifecycle control use loggedIn for its ActivityController; the rest use the inherited
 * startLoggedIn.
 */
package ua.com.dornetra.odrex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.QrPreviewActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter.MenuItemData;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter.MenuTypeEnum;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.MyCabinetFragment;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.ScheduledFragment;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata.MyDataActivity;
import ua.com.dornetra.odrex.presentation.main.welcome.WelcomeScreenFragment;
import ua.com.dornetra.odrex.utils.PushMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter.MenuTypeEnum.*;

/** The main screen's jobs, through MainActivity as the app starts it. */
public class MainScreenTest extends ServerTest {

    /**
     * LOGIN is the phone login known to the test server; ANNA is its first patient and MAX the
     * second, as the header and saved patient show them.
     */
    private static final String LOGIN = "380501112233", ANNA = "Иванова Анна Петровна", MAX = "Иванов Максим Игоревич";

    /** Activities of earlier tests stay registered with the process-wide LocalBroadcastManager: start a new one. */
    @Before
    public void freshBroadcasts() throws Exception {
        // Nulling the static singleton field by reflection makes the next getInstance build a new
        // manager, so receivers registered by activities of earlier tests no longer get this
        // test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static MainActivity start() {
        // The agreement flag is set first so setup() reaches the welcome screen rather than
        // stopping at the agreement step.
        SharedPrefs.changeAccepAgreement(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<MenuTypeEnum> menu(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_items);
        List<MenuTypeEnum> types = new ArrayList<>();
        // Each adapter item is a MenuItemData, so the result lists the menu types in display order
        // and can be compared with a List.of(...) of the expected entries.
        for (int i = 0; i < list.getCount(); i++) types.add(((MenuItemData) list.getItemAtPosition(i)).getMenuTypeEnum());
        return types;
    }

    private static void tap(MainActivity activity, MenuTypeEnum type) {
        // The type must currently be in the menu; indexOf gives its row, which is clicked by
        // position.
        click(activity.findViewById(R.id.list_items), menu(activity).indexOf(type));
    }

    private static void click(ListView list, int position) {
        // performItemClick needs a row view, so a fresh one is built from the adapter; the
        // position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    private static Fragment screen(MainActivity activity) {
        // Pending transactions are let run first, so the fragment found is the one currently in
        // the container, not the one before the last replace.
        waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private static View welcome(MainActivity activity, int id) {
        return ((WelcomeScreenFragment) screen(activity)).requireView().findViewById(id);
    }

    /** ButterKnife takes no click until its re-enabling task ran, so the looper runs after each one. */
    private static void press(MainActivity activity, int id) {
        welcome(activity, id).performClick();
        waitFor(() -> true);
    }

    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.current_client_name)).getText().toString();
    }

    private static String badge(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_items);
        TextView count = list.getAdapter().getView(menu(activity).indexOf(MENU_NOTIFICATIONS), null, list)
                .findViewById(R.id.tv_count_notifications);
        // A hidden counter gives null, so callers compare with "2".equals(badge(...)), which stays
        // false until the count shows.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    private static MenuItem qrItem(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_qr_code);
    }

    private static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // The arguments alternate key and value: push("IS_ADDED", "true") gives {IS_ADDED=true},
        // and push() gives an empty data map. An odd count runs past the array end.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        // The service is created by Robolectric and handed the message directly, so no Firebase
        // delivery is involved.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Repeats the login flow but keeps the controller, so a test can pause, stop, restart or
     * destroy the activity afterwards.
     */
    private ActivityController<MainActivity> loggedIn() {
        SharedPrefs.changeAccepAgreement(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        press(controller.get(), R.id.fws_btn_login);
        fillDialog(LOGIN, "secret1");
        // The header shows ANNA only once the login reply is applied; the progress dialog check
        // waits for the follow-up loading to finish as well.
        waitFor(() -> ANNA.equals(header(controller.get())) && !controller.get().isProgressDialogShown());
        settle();
        return controller;
    }

    private static void keepOnlyTheFirstPatient() {
        Client client = App.CLIENT_PREFS.getSavedClient();
        // subList is only a view of the original list, so it is copied before being saved. The
        // saved client then holds one patient, and a later reload back to two proves the profile
        // was fetched again.
        client.setPatients(new ArrayList<>(client.getPatients().subList(0, 1)));
        App.CLIENT_PREFS.saveClient(client);
    }

    private static Stream<Dialog> showing(String message) {
        // Only dialogs still showing whose message view holds exactly this text are counted, so
        // dismissed or unrelated dialogs don't affect the maintenance count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()));
    }

    /** The welcome slider's auto-swipe runs on a java.util.Timer thread. */
    private static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number, so the count of live ones
        // tells whether the slider's timer runs.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms, running every task that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loginFromTheWelcomeButtonShowsTheFullMenuWithThePatient() {
        MainActivity start = start();
        // The pager adapter is set asynchronously, so the test waits for it before counting the
        // two slides.
        waitFor(() -> ((ViewPager) welcome(start, R.id.welcome_ad_view_pager)).getAdapter() != null);
        assertEquals(2, ((ViewPager) welcome(start, R.id.welcome_ad_view_pager)).getAdapter().getCount());
        // While logged out the menu has no exit entry and the QR item is hidden.
        assertFalse(menu(start).contains(MENU_EXIT));
        assertFalse(qrItem(start).isVisible());

        MainActivity activity = startLoggedIn();
        // A badge of "2" shows the notifications for the logged-in client have arrived.
        waitFor(() -> ANNA.equals(header(activity)) && "2".equals(badge(activity)));
        assertEquals(List.of(MENU_MAIN_PAGE, MENU_CHANGE_USER, MENU_MY_CABINET, MENU_MAKE_AN_APPOINTMENT,
                MENU_SIGN_UP_FOR_DIAGNOSIS, MENU_NOTIFICATIONS, MENU_CLINICS, MENU_CALL, MENU_EXIT), menu(activity));
        // Lets one second of delayed main-looper work run before the welcome buttons' visibility
        // is checked.
        idleFor(1000);
        assertEquals(View.VISIBLE, welcome(activity, R.id.fws_btn_cabinet).getVisibility());
        assertEquals(View.GONE, welcome(activity, R.id.fws_btn_login).getVisibility());
        // The FCM token is sent to the server after login; the test waits until the server has
        // recorded it, then compares it with the token Firebase gives in this process.
        waitFor(() -> server.clientField(LOGIN, "fcm_id") != null);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.clientField(LOGIN, "fcm_id"));
    }

    @Test
    public void aWrongPasswordOrAnAccountWithoutPatientsKeepsTheLoginButton() {
        MainActivity activity = start();
        press(activity, R.id.fws_btn_login);
        // A rejected password leaves the client unsaved, the progress dialog closed and the
        // logged-out screen in place.
        fillDialog(LOGIN, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isProgressDialogShown());
        assertNull(App.CLIENT_PREFS.getSavedClient());
        assertEquals(View.VISIBLE, welcome(activity, R.id.fws_btn_login).getVisibility());
        assertFalse(menu(activity).contains(MENU_EXIT));

        press(activity, R.id.fws_btn_login);
        // This second login belongs to an account with no patients; it is refused with the
        // identification error, and again nothing is saved.
        fillDialog("380931112233", "secret3");
        waitFor(() -> activity.getString(R.string.error_identification).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(activity.isProgressDialogShown());
        assertNull(App.CLIENT_PREFS.getSavedClient());
        assertEquals(View.VISIBLE, welcome(activity, R.id.fws_btn_login).getVisibility());
    }

    @Test
    public void changeUserOpensThePatientListAndThePickIsSaved() {
        MainActivity activity = startLoggedIn();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        tap(activity, MENU_CHANGE_USER);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup appears after delayed work; each check advances the looper by 50 ms until it
        // shows.
        waitFor(() -> {
            idleFor(50);
            return popup.isShowing();
        });
        View content = popup.getContentView();
        // The popup's content is either the ListView itself or a group that holds it as first
        // child. Position 1 picks MAX, the second patient.
        click(content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0), 1);

        // The personal-doctor entry appears only once the pick has been applied, so its arrival
        // marks the switch as done.
        waitFor(() -> menu(activity).contains(MENU_MY_DOCTOR));
        assertEquals(MAX, App.CLIENT_PREFS.getSavedPatient().getName());
        assertEquals(MAX, header(activity));
        assertEquals(View.VISIBLE, welcome(activity, R.id.fws_btn_personal_doctor).getVisibility());
    }

    @Test
    public void exitReturnsToTheLoginButtonAndClearsTheClient() {
        MainActivity activity = startLoggedIn();
        tap(activity, MENU_EXIT);
        // Exit clears both the saved client and the saved patient, then returns to the logged-out
        // menu and welcome screen.
        assertNull(App.CLIENT_PREFS.getSavedClient());
        assertNull(App.CLIENT_PREFS.getSavedPatient());
        assertEquals(View.VISIBLE, welcome(activity, R.id.fws_btn_login).getVisibility());
        assertFalse(menu(activity).contains(MENU_EXIT));
        assertFalse(qrItem(activity).isVisible());
    }

    @Test
    public void aPushAboutAnAddedPatientReloadsTheProfile() {
        MainActivity activity = startLoggedIn();
        // The saved client now has one patient; the push must restore the server's two by
        // reloading the profile.
        keepOnlyTheFirstPatient();
        push("IS_ADDED", "true");
        waitFor(() -> App.CLIENT_PREFS.getNumberPatient() == 2 && !activity.isProgressDialogShown());
        assertEquals(activity.getString(R.string.added_new_patient), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(activity).contains(MENU_CHANGE_USER));
        // After the reload the stored need-to-reload flag is back to false.
        assertFalse(App.CLIENT_PREFS.getIsNeedToReload());
    }

    @Test
    public void aPushMissedWhileStoppedReloadsOnReturnWithTheAddedPatient() {
        ActivityController<MainActivity> controller = loggedIn();
        keepOnlyTheFirstPatient();
        // The push arrives while the activity is stopped.
        controller.pause().stop();
        push("IS_ADDED", "true", "PATIENT_INFO", "Добавлен пациент " + MAX);
        waitFor(() -> true);
        // Nothing is reloaded while stopped; the patient count stays at 1 until the activity comes
        // back.
        assertEquals(1, App.CLIENT_PREFS.getNumberPatient());

        // Coming back runs the deferred reload, which also selects the added patient, so the
        // header shows MAX.
        controller.restart().start().resume();
        waitFor(() -> MAX.equals(header(controller.get())) && !controller.get().isProgressDialogShown());
        assertEquals(controller.get().getString(R.string.added_new_patient), ShadowToast.getTextOfLatestToast());
        assertEquals(MAX, App.CLIENT_PREFS.getSavedPatient().getName());
        assertEquals(2, App.CLIENT_PREFS.getNumberPatient());
    }

    @Test
    public void aPushAboutARemovedPatientFallsBackToThePrimaryOne() {
        MainActivity activity = startLoggedIn();
        // The second patient is selected; an empty push then has the app find it gone and fall
        // back to ANNA.
        App.CLIENT_PREFS.savePatient(App.CLIENT_PREFS.getSavedClient().getPatients().get(1));
        push();
        waitFor(() -> ANNA.equals(App.CLIENT_PREFS.getSavedPatient().getName()) && !activity.isProgressDialogShown());
        assertEquals(activity.getString(R.string.patient_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maintenanceOpensTheDialogOnceNotStacked() {
        MainActivity activity = startLoggedIn();
        // With maintenance on, both the change-user tap and the push make server calls that meet
        // the maintenance reply.
        server.setMaintenance(true);
        tap(activity, MENU_CHANGE_USER);
        push("IS_ADDED", "true");
        // A fixed second of wall-clock time lets both answers arrive before the dialogs are
        // counted.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        // Both calls produce the maintenance message, yet only one dialog with it may be showing.
        assertEquals(1, showing(activity.getString(R.string.main_to_message)).count());
        assertFalse(activity.isProgressDialogShown());
    }

    @Test
    public void theQrItemShowsThePatientsCode() {
        MainActivity activity = startLoggedIn();
        waitFor(() -> qrItem(activity).isVisible());
        activity.onOptionsItemSelected(qrItem(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Only the code's prefix is checked; the rest of the extra is not asserted.
        assertTrue(intent.getStringExtra("QrPreviewActivity.QR_CODE").startsWith("ODREX-P101-"));

        // The preview is built from the very intent MainActivity sent, so the extra it reads is
        // the one the menu item supplied.
        QrPreviewActivity preview = Robolectric.buildActivity(QrPreviewActivity.class, intent).setup().get();
        ViewGroup content = preview.findViewById(android.R.id.content);
        // The content's first child is the ImageView, and a non-null drawable shows the code was
        // rendered.
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        assertFalse(preview.isFinishing());
    }

    /** A later start in the same process reloads the saved client and offers quick entry once. */
    @Test
    public void theFirstLoggedInWelcomeOffersFastEntryAndNextOpensPinSetup() {
        // Clearing this flag lets the second MainActivity in this process show its one-time
        // quick-entry offer.
        App.IS_SHOW_DIALOG = false;
        startLoggedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "2".equals(badge(activity)) && !activity.isProgressDialogShown());
        // findFirst().get() throws if no dialog carries the offer text with ANNA's name, so the
        // offer must be showing.
        AlertDialog offer = (AlertDialog) showing(activity.getString(R.string.main_fast_entry_message, ANNA)).findFirst().get();

        // Accepting opens MyDataActivity with the PIN-setup extra set.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyDataActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("MainActivity.KEY_SETUP_PIN", false));
        // The server also records that quick entry was offered to this client.
        waitFor(() -> server.clientField(LOGIN, "quick_proposed") != null);
    }

    @Test
    public void theCallButtonDialsTheClinicAndTheLogoOpensItsSite() {
        MainActivity activity = start();
        press(activity, R.id.fws_btn_call);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The dial intent's data is the string resource number_to_call.
        assertEquals(activity.getString(R.string.number_to_call), intent.getDataString());
        activity.findViewById(R.id.navigation_logo).performClick();
        waitFor(() -> true);
        // The logo opens a view of an https address; only the scheme is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://"));
    }

    @Test
    public void withoutAPlayStoreTheUpdateCheckFailsAndTheAppGoesOn() {
        ActivityController<MainActivity> controller = loggedIn();
        // An update check of the test's own shows that under Robolectric the Play update task
        // completes without success.
        Task<AppUpdateInfo> check = AppUpdateManagerFactory.create(controller.get()).getAppUpdateInfo();
        waitFor(check::isComplete);
        assertFalse(check.isSuccessful());
        // A full stop and restart after that failed check must leave the activity working; the
        // cabinet button still opens MyCabinetFragment.
        controller.pause().stop().restart().start().resume();
        press(controller.get(), R.id.fws_btn_cabinet);
        assertTrue(screen(controller.get()) instanceof MyCabinetFragment);
        controller.pause().stop().destroy();
    }

    // ---- rules the jobs rest on

    @Test
    public void backStepsToTheCabinetThenToWelcomeThenNeedsTwoPressesToExit() {
        MainActivity activity = startLoggedIn();
        waitFor(() -> ((ViewPager) welcome(activity, R.id.welcome_ad_view_pager)).getAdapter() != null);
        // Counted while the welcome slider is running, so leaving the welcome screen should drop
        // the count by one.
        long ticking = timers();
        press(activity, R.id.fws_btn_cabinet);
        assertTrue(screen(activity) instanceof MyCabinetFragment);
        waitFor(() -> timers() == ticking - 1);
        assertFalse(qrItem(activity).isVisible());
        // The cabinet list's row at position 1 opens ScheduledFragment.
        click(screen(activity).requireView().findViewById(R.id.scr_list), 1);
        assertTrue(screen(activity) instanceof ScheduledFragment);

        // Each back press first pops one screen: scheduled to cabinet, then cabinet to welcome,
        // which restarts the slider timer and shows the QR item again.
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof MyCabinetFragment);
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof WelcomeScreenFragment);
        assertTrue(qrItem(activity).isVisible());
        waitFor(() -> timers() == ticking);

        // On the welcome screen the first back press only shows the press-again toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.please_click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        // After 2.1 s the press-again window has passed, so the next press counts as a first press
        // again and does not finish.
        idleFor(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewProcessAsksForThePinThatBackCannotLeaveOrLogsOutWithoutOne() {
        startLoggedIn();
        Client client = App.CLIENT_PREFS.getSavedClient();
        client.setPinCodeAvailable(true);
        App.CLIENT_PREFS.saveClient(client);
        // A process id of -1 cannot match the running process, so the next MainActivity handles
        // its start as a new process.
        SharedPrefs.saveProcessId(-1, App.getAppContext());
        MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen(locked) instanceof PFLockScreenFragment);
        // On the lock screen back neither leaves the PIN fragment nor finishes the activity; the
        // toolbar stays hidden.
        locked.onBackPressed();
        assertTrue(screen(locked) instanceof PFLockScreenFragment);
        assertFalse(locked.isFinishing());
        assertEquals(View.GONE, locked.findViewById(R.id.toolbar).getVisibility());

        client.setPinCodeAvailable(false);
        App.CLIENT_PREFS.saveClient(client);
        // With no PIN and no pending confirmation, a new-process start signs the client out.
        App.CLIENT_PREFS.setWaitingConfirmation(false);
        SharedPrefs.saveProcessId(-1, App.getAppContext());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second of wall-clock time lets the sign-out finish before the saved client is
        // checked.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(App.CLIENT_PREFS.getSavedClient());
        assertEquals(View.VISIBLE, welcome(activity, R.id.fws_btn_login).getVisibility());
        assertFalse(menu(activity).contains(MENU_EXIT));
    }
}
