/*
 * Robolectric tests that drive the real booking screens against the ServerTest server and check
 * both what the screens show and what the server recorded in bookings(). Each test moves between
 * screens through helpers: follow builds the next activity from the intent the current one
 * started, pick and select click list rows once they appear, and press and type work on the newest
 * showing AlertDialog. The acting helpers end in a waitFor, so each step reads the screen after
 * the previous action's wait.
 */
package ua.com.dornetra.odrex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.presentation.main.FilterActivity;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter.MenuTypeEnum;
import ua.com.dornetra.odrex.presentation.main.searchresults.SearchResultsActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.AgreementOplataActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.ChooseSessionActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.payment.PaymentTypesActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments.CalendarFragment;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments.DayFragment;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends ServerTest {

    /**
     * The guest's phone number; the server's lastSmsCode is looked up by it.
     */
    private static final String PHONE = "380931112233";

    @Test
    public void aPatientBooksADoctorFromTheMenu() {
        ChooseSessionActivity screen = doctorSessions(startLoggedIn());
        // Day and row are read before booking, because afterwards the row must be gone from the
        // day page and the server must hold one booking for patient 101 at exactly that day and
        // time.
        String day = day(screen), row = book(screen, 0);
        assertTrue(text(dialog()).contains("Коваленко Ирина Олеговна"));
        assertFalse(rows(dayPage(screen)).contains(row));
        assertEquals(List.of("patient 101 " + when(day, row)), server.bookings());
    }

    @Test
    public void aPatientBooksADiagnosticAfterAgreeingToItsPreparation() {
        MainActivity main = startLoggedIn();
        menu(main, MenuTypeEnum.MENU_MAKE_AN_APPOINTMENT);
        // The diagnosis item is opened only after the appointment list has loaded rows.
        waitFor(() -> !rows(main.getCurrentFragment(R.id.main_fragment_container)).isEmpty());
        menu(main, MenuTypeEnum.MENU_SIGN_UP_FOR_DIAGNOSIS);
        pick(() -> main.getCurrentFragment(R.id.main_fragment_container), "УЗИ");
        pick(() -> main.getCurrentFragment(R.id.main_fragment_container), "Клиника на Пастера");
        ChooseSessionActivity screen = follow(main, ChooseSessionActivity.class);
        String day = day(screen), row = select(screen, 0);
        AgreementOplataActivity agreement = follow(screen, AgreementOplataActivity.class);
        waitFor(() -> text(agreement.getWindow().getDecorView()).contains("Не есть за 6 часов"));
        ((CheckBox) agreement.findViewById(R.id.scr_check)).setChecked(true);
        agreement.findViewById(R.id.scr_button).performClick();
        // The agreement's request intent, result code and result data are handed to the session
        // screen as if the agreement had returned.
        shadowOf(screen).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(),
                shadowOf(agreement).getResultIntent());
        // Two positive presses pass the two dialogs that follow, as book does for a doctor
        // session.
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        String reserved = text(dialog());
        assertTrue(reserved, reserved.contains("УЗИ органов брюшной полости") && reserved.contains("Клиника на Пастера"));
        assertEquals(List.of("patient 101 " + when(day, row)), server.bookings());
    }

    @Test
    public void bookingATakenSessionSaysItIsAlreadyPlanned() {
        ChooseSessionActivity first = doctorSessions(startLoggedIn());
        // A second session screen is built from the same intent, and its day page is loaded
        // (select with -1 only waits) before the first screen books, so it still lists the session
        // the first one takes.
        ChooseSessionActivity second = Robolectric.buildActivity(ChooseSessionActivity.class, first.getIntent()).setup().get();
        select(second, -1);
        book(first, 0);
        press(BUTTON_POSITIVE);
        // Booking that same first row from the second screen must fail with the already-planned
        // text, drop the row there, and leave one booking on the server.
        String row = book(second, 0);
        assertTrue(text(dialog()).contains(string(R.string.error_time_table_is_already_planned)));
        assertFalse(rows(dayPage(second)).contains(row));
        assertEquals(1, server.bookings().size());
    }

    @Test
    public void anOrderBeyondTheLimitShowsTheLimitDialog() {
        ChooseSessionActivity screen = doctorSessions(startLoggedIn());
        lastDay(screen);
        // Three bookings on the last day succeed, each closed with a positive press; the fourth
        // must show the limit text and add nothing, leaving 3.
        for (int i = 0; i < 3; i++) {
            book(screen, 0);
            press(BUTTON_POSITIVE);
        }
        book(screen, 0);
        assertTrue(text(dialog()).contains(string(R.string.scr_order_limit)));
        assertEquals(3, server.bookings().size());
    }

    @Test
    public void aGuestOrdersWithTheSmsCode() {
        ChooseSessionActivity screen = guestSessions();
        String day = day(screen), row = askCode(screen);
        // Fields are filled in dialog order: the phone, the code the server last sent to it, a
        // name, an email and a date; type then presses the positive button.
        type(PHONE, server.lastSmsCode(PHONE), "Гость Иван", "guest@example.com", "01.01.1990");
        assertTrue(text(dialog()).contains(string(R.string.dialog_appointment_ok2)));
        assertFalse(rows(dayPage(screen)).contains(row));
        // A guest booking is recorded by phone number, not by patient id.
        assertEquals(List.of("phone " + PHONE + " " + when(day, row)), server.bookings());
    }

    @Test
    public void aGuestWithAWrongSmsCodeBooksNothing() {
        askCode(guestSessions());
        // Appending a digit makes the code wrong; the last two fields stay empty.
        type(PHONE, server.lastSmsCode(PHONE) + "9", "Гость Иван", "", "");
        String wrong = string(R.string.wrong_sms_code);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.bookings().isEmpty());
    }

    @Test
    public void aDayPickedInTheCalendarIsBookedAndTheNearestDayComesBack() {
        ChooseSessionActivity screen = doctorSessions(startLoggedIn());
        String nearest = day(screen);
        // Calendar rows are read once: the first must contain the nearest day, and the last must
        // contain the day that lastDay opens.
        List<String> days = rows(page(screen, CalendarFragment.class));
        assertTrue(days.get(0).contains(nearest));
        lastDay(screen);
        String day = day(screen), row = book(screen, 0);
        assertTrue(days.get(days.size() - 1).contains(day) && !day.equals(nearest));
        // The booked row may leave the day page only after the server replies, so this waits for
        // it.
        waitFor(() -> !rows(dayPage(screen)).contains(row));
        assertEquals(List.of("patient 101 " + when(day, row)), server.bookings());

        // The calendar's action button must bring the day page back to the nearest day.
        page(screen, CalendarFragment.class).getView().findViewById(R.id.scr_action).performClick();
        waitFor(() -> true);
        assertEquals(nearest, day(screen));
    }

    @Test
    public void thePersonalDoctorButtonListsOnlyThatDoctorWithoutAPrice() {
        MainActivity main = startLoggedIn();
        // The client's second patient becomes the current one before the personal doctor button is
        // pressed.
        App.CLIENT_PREFS.savePatient(NetworkModule.CLIENT_FACADE.getClient().getPatients().get(1));
        main.findViewById(R.id.fws_btn_personal_doctor).performClick();
        SearchResultsActivity results = follow(main, SearchResultsActivity.class);
        Supplier<Fragment> doctors = () -> results.getCurrentFragment(R.id.bba_fragment_container);
        waitFor(() -> !rows(doctors.get()).isEmpty());
        // Exactly one doctor is listed for that patient.
        assertEquals(List.of("Мельник Сергей Петрович"), rows(doctors.get()));
        pick(doctors, "Мельник");
        // Picking the first session leads straight to a dialog with the appointment text.
        select(follow(results, ChooseSessionActivity.class), 0);
        assertTrue(text(dialog()).contains(string(R.string.scr_appointment)));
    }

    // ---- rules and branches

    @Test
    public void aGuestsDiagnosticFilterListsOnlyTheClinicsThatOfferItAndItsSessionsByRoom() {
        // The agreement flag is set before MainActivity starts, as in guestSessions, so the run
        // stays a guest's.
        SharedPrefs.changeAccepAgreement(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fws_btn_diagnostics).performClick();
        FilterActivity filter = follow(main, FilterActivity.class);
        pick(() -> filter.getCurrentFragment(R.id.bba_fragment_container), "Электрокардиограмма");
        SearchResultsActivity results = follow(filter, SearchResultsActivity.class);
        Supplier<Fragment> clinics = () -> results.getCurrentFragment(R.id.bba_fragment_container);
        pick(clinics, "Клиника на Фонтане");
        // After the diagnostic is picked, the results list exactly one clinic.
        assertEquals(1, rows(clinics.get()).size());
        ChooseSessionActivity screen = follow(results, ChooseSessionActivity.class);
        select(screen, -1);
        // Snapshot of the unfiltered day: filtering by one room must keep exactly half of it, all
        // ending with that room's name, and all_doctors must bring back the same list in the same
        // order.
        List<String> both = rows(dayPage(screen));
        filterBy(screen, "Кабинет ЭКГ 2");
        assertEquals("Кабинет ЭКГ 2", ((TextView) screen.findViewById(R.id.text_filter)).getText().toString());
        assertEquals(both.size() / 2, rows(dayPage(screen)).stream().filter(row -> row.endsWith("Кабинет ЭКГ 2")).count());
        assertEquals(both.size() / 2, rows(dayPage(screen)).size());
        filterBy(screen, string(R.string.all_doctors));
        assertEquals(both, rows(dayPage(screen)));
        // A row ending in "Кабинет ЭКГ 2" does not end with "Кабинет ЭКГ", so the first unfiltered
        // session must be in the other room.
        assertTrue(select(screen, 0).endsWith("Кабинет ЭКГ"));
        assertTrue(text(dialog()).contains("Электрокардиограмма"));
    }

    @Test
    public void theConfirmDialogPaysNowOrReserves() {
        ChooseSessionActivity screen = doctorSessions(startLoggedIn());
        lastDay(screen);
        select(screen, 0);
        press(BUTTON_POSITIVE);
        // Positive on the first dialog, then neutral on the second, leads to the payment screen
        // instead of a reservation.
        press(BUTTON_NEUTRAL);
        PaymentTypesActivity payment = follow(screen, PaymentTypesActivity.class);
        assertTrue(text(payment.getWindow().getDecorView()).contains("Заказ № 20000"));
        payment.findViewById(R.id.scr_button).performClick();
        waitFor(() -> !payment.isProgressDialogShown());
        // The payment button must start an activity whose data ends with the order number shown,
        // 20000.
        assertTrue(shadowOf(payment).getNextStartedActivity().getDataString().endsWith("/payment/20000"));

        // The second session takes the reserve path: positive, then the dialog's own scr_button,
        // adding a second booking.
        select(screen, 1);
        press(BUTTON_POSITIVE);
        dialog().findViewById(R.id.scr_button).performClick();
        assertTrue(text(dialog()).contains(string(R.string.dialog_appointment_ok2)));
        assertEquals(2, server.bookings().size());
    }

    @Test
    public void aGuestWhoSignsInFromTheOrderBooksForThePatientPicked() {
        ChooseSessionActivity screen = guestSessions();
        String day = day(screen), row = select(screen, 0);
        press(BUTTON_POSITIVE);
        press(BUTTON_NEUTRAL);
        // The neutral button leads to a form; it is filled with a phone number and "secret1", and
        // then its positive button is pressed.
        type("380501112233", "secret1");
        // Signed in once a client exists and the progress dialog is gone.
        waitFor(() -> NetworkModule.CLIENT_FACADE.getClient() != null && !screen.isProgressDialogShown());
        ((Spinner) screen.findViewById(R.id.spinner_for_patients)).setSelection(1);
        // Position 1 picks the second patient; a second of main-looper time lets that pick be
        // handled before the dialogs are answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        dialog();
        // The booking goes to the picked patient, 102, not to 101.
        assertEquals(List.of("patient 102 " + when(day, row)), server.bookings());
    }

    @Test
    public void aRequestForAConvenientTimeIsAccepted() {
        ChooseSessionActivity screen = doctorSessions(startLoggedIn());
        select(screen, -1);
        // The day page's action button is pressed with no session picked.
        dayPage(screen).getView().findViewById(R.id.scr_action).performClick();
        assertTrue(text(dialog()).contains(string(R.string.request_to_order_without_acc)));
    }

    @Test
    public void maintenanceKeepsTheSessionScreenOpen() {
        ChooseSessionActivity screen = doctorSessions(startLoggedIn());
        server.setMaintenance(true);
        // The screen is rebuilt from the same intent after maintenance is switched on, so it loads
        // under maintenance.
        ChooseSessionActivity again = Robolectric.buildActivity(ChooseSessionActivity.class, screen.getIntent()).setup().get();
        assertTrue(text(dialog()).contains(string(R.string.main_to_message)));
        // The maintenance message shows while the screen stays open.
        assertFalse(again.isFinishing());
    }

    // ---- the way through the screens

    /** Logged in: drawer "make an appointment" → therapist → her doctor → the session screen. */
    private static ChooseSessionActivity doctorSessions(MainActivity main) {
        menu(main, MenuTypeEnum.MENU_MAKE_AN_APPOINTMENT);
        pick(() -> main.getCurrentFragment(R.id.main_fragment_container), "Терапевт");
        pick(() -> main.getCurrentFragment(R.id.main_fragment_container), "Коваленко");
        return follow(main, ChooseSessionActivity.class);
    }

    /** Logged out: welcome "appointment" → filter → therapist → search results → her doctor → sessions. */
    private static ChooseSessionActivity guestSessions() {
        SharedPrefs.changeAccepAgreement(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fws_btn_appointment).performClick();
        FilterActivity filter = follow(main, FilterActivity.class);
        pick(() -> filter.getCurrentFragment(R.id.bba_fragment_container), "Терапевт");
        SearchResultsActivity results = follow(filter, SearchResultsActivity.class);
        pick(() -> results.getCurrentFragment(R.id.bba_fragment_container), "Коваленко");
        return follow(results, ChooseSessionActivity.class);
    }

    /** A guest picks the first session, signs up and asks for the SMS code; returns the row. */
    private String askCode(ChooseSessionActivity screen) {
        String row = select(screen, 0);
        press(BUTTON_POSITIVE);
        type(PHONE);
        waitFor(() -> !screen.isProgressDialogShown() && server.lastSmsCode(PHONE) != null);
        return row;
    }

    private static void menu(MainActivity main, MenuTypeEnum item) {
        ListView menu = main.findViewById(R.id.list_items);
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getMenuItem(i).getMenuTypeEnum() == item) menu.performItemClick(adapter.getView(i, null, menu), i, i);
        waitFor(() -> true);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-slot array lets the lambda keep the match; started intents that target other
        // activities are consumed and dropped while polling.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) started[0] = intent;
            return started[0] != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits until the fragment lists a row with the text, then picks it. */
    private static void pick(Supplier<Fragment> fragment, String text) {
        waitFor(() -> find(fragment.get(), text) >= 0);
        // The position is looked up again at click time, against the list as it is then.
        list(fragment.get()).performItemClick(null, find(fragment.get(), text), 0);
        waitFor(() -> true);
    }

    /** Picks the calendar's last day, whose sessions all lie ahead, and waits for its day page. */
    private static void lastDay(ChooseSessionActivity screen) {
        // The header before the click is kept so the wait ends only once another day is shown.
        String before = day(screen);
        List<String> days = rows(page(screen, CalendarFragment.class));
        list(page(screen, CalendarFragment.class)).performItemClick(null, days.size() - 1, 0);
        waitFor(() -> !day(screen).equals(before));
    }

    /** Opens the day page's doctor filter from its label and picks the part with that name. */
    private static void filterBy(ChooseSessionActivity screen, String name) {
        assertTrue(screen.findViewById(R.id.text_filter).isShown());
        screen.findViewById(R.id.text_filter).performClick();
        ListView parts = dialog().getListView();
        for (int i = 0; i < parts.getCount(); i++)
            if (name.equals(parts.getItemAtPosition(i))) parts.performItemClick(null, i, i);
        waitFor(() -> true);
    }

    /** Waits for the day page's sessions and picks the one at the position (none if negative); returns its row. */
    private static String select(ChooseSessionActivity screen, int position) {
        // Waits for more rows than max(position, 0): -1 and 0 both wait for one row, and 2 waits
        // for three.
        waitFor(() -> rows(dayPage(screen)).size() > Math.max(position, 0));
        if (position < 0) return null;
        String row = rows(dayPage(screen)).get(position);
        list(dayPage(screen)).performItemClick(null, position, 0);
        waitFor(() -> true);
        return row;
    }

    /** Picks the session and signs up in the price and the confirm dialogs; returns its row. */
    private static String book(ChooseSessionActivity screen, int position) {
        String row = select(screen, position);
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        return row;
    }

    // ---- what the screens show

    private static Fragment dayPage(ChooseSessionActivity screen) {
        return page(screen, DayFragment.class);
    }

    /**
     * Searches the session fragment's child pages; a page counts only once its view exists,
     * otherwise null is returned.
     */
    private static Fragment page(ChooseSessionActivity screen, Class<? extends Fragment> type) {
        Fragment session = screen.getCurrentFragment(R.id.bba_fragment_container);
        for (Fragment page : session.getChildFragmentManager().getFragments())
            if (type.isInstance(page) && page.getView() != null) return page;
        return null;
    }

    /** The date (dd.MM.yyyy) that heads the day page. */
    private static String day(ChooseSessionActivity screen) {
        waitFor(() -> dayPage(screen) != null);
        // The header starts with the date, so its first 10 characters are dd.MM.yyyy.
        return ((TextView) dayPage(screen).getView().findViewById(R.id.scr_header)).getText().toString().substring(0, 10);
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" of a day page's date and a row that starts with "HH:mm". */
    private static String when(String day, String row) {
        // Reorders dd.MM.yyyy: characters from 6 give the year, 3–4 the month, 0–1 the day; the
        // row's first five characters give HH:mm, and the seconds are always :00.
        return day.substring(6) + "-" + day.substring(3, 5) + "-" + day.substring(0, 2) + " " + row.substring(0, 5) + ":00";
    }

    private static ListView list(Fragment fragment) {
        // Null for a missing fragment or view, which rows turns into an empty list.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.scr_list);
    }

    private static List<String> rows(Fragment fragment) {
        List<String> rows = new ArrayList<>();
        ListView list = list(fragment);
        if (list != null && list.getAdapter() != null)
            for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    private static int find(Fragment fragment, String text) {
        List<String> rows = rows(fragment);
        // Index of the first row containing the text, or -1 when none does.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        return -1;
    }

    /** The latest of the app's dialogs that shows, once there is one. */
    private static AlertDialog dialog() {
        waitFor(() -> showing() != null);
        return showing();
    }

    private static AlertDialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog down, skipping dismissed ones and any that are not
        // AlertDialogs.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        waitFor(() -> true);
    }

    /** Types the texts into the showing dialog's fields, in order, and presses its positive button. */
    private static void type(String... texts) {
        List<View> fields = views(dialog().getWindow().getDecorView(), new ArrayList<>());
        fields.removeIf(v -> !(v instanceof EditText));
        // Fields are the EditText views in the dialog's tree in depth-first order, and there must
        // be at least as many fields as texts.
        for (int i = 0; i < texts.length; i++) ((EditText) fields.get(i)).setText(texts[i]);
        press(BUTTON_POSITIVE);
    }

    private static String string(int res) {
        return App.getAppContext().getString(res);
    }

    private static String text(Dialog dialog) {
        return text(dialog.getWindow().getDecorView());
    }

    /** The texts that show in the view. */
    private static String text(View root) {
        StringBuilder text = new StringBuilder();
        for (View view : views(root, new ArrayList<>()))
            if (view instanceof TextView && view.isShown()) text.append(((TextView) view).getText()).append('\n');
        return text.toString();
    }

    private static List<View> views(View view, List<View> into) {
        // Pre-order depth-first: a parent comes before its children.
        into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), into);
        return into;
    }
}
