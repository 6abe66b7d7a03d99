/*
 * Robolectric tests that drive MainActivity's cabinet screens as a user would, through drawer
 * entries, list rows, toolbar items and dialogs, against the server object of the ServerTest base.
 * Each test sets the field main, usually through startLoggedIn. Every helper then reads main: menu
 * and cabinetEntry open a screen, rows and texts read what it shows, and tapRow and back move
 * between screens. Activities that a screen starts are rebuilt by started from the intent it
 * recorded, and loaded waits until a DocumentActivity shows a page count or an error. The row
 * counts the helpers wait for come from the stub's data and from the visits booked with book.
 */
package ua.com.dornetra.odrex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.chart.ChartListFragment;
import ua.com.dornetra.odrex.presentation.main.documents.DocumentActivity;
import ua.com.dornetra.odrex.presentation.main.documents.ResultActivity;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.DrawerMenuAdapter.MenuTypeEnum;
import ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.MyCabinetFragment;
import ua.com.dornetra.odrex.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cabinet: analyses and their PDF, charts, planned and past visits, notifications. */
public class CabinetTest extends ServerTest {

    /**
     * Must be set before any helper runs, since they all find views and the current fragment
     * through it; notifications sets it itself.
     */
    private MainActivity main;

    private Fragment screen() {
        // After menu this is the drawer entry's screen, and after tapRow it is the list that row
        // opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The drawer row of that entry, as the drawer's list draws it, and its position. */
    private View drawerRow(MenuTypeEnum type, int[] position) {
        // The one-element position array hands the index back with the view; when no entry
        // matches, it is left at getCount and null is returned.
        ListView list = main.findViewById(R.id.list_items);
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) list.getAdapter();
        for (position[0] = 0; position[0] < adapter.getCount(); position[0]++) {
            // getView with a null convertView inflates a fresh row instead of returning the one
            // the list shows, so reading it does not depend on scrolling.
            if (adapter.getMenuItem(position[0]).getMenuTypeEnum() == type) return adapter.getView(position[0], null, list);
        }
        return null;
    }

    private void menu(MenuTypeEnum type) {
        // The entry's index is passed to performItemClick as both position and id, as the list's
        // own click listener would receive them.
        int[] position = new int[1];
        View row = drawerRow(type, position);
        ((ListView) main.findViewById(R.id.list_items)).performItemClick(row, position[0], position[0]);
        waitFor(() -> true);
    }

    private String badge() {
        TextView count = drawerRow(MenuTypeEnum.MENU_NOTIFICATIONS, new int[1]).findViewById(R.id.tv_count_notifications);
        // A hidden counter reads as an empty string, which is what the read-all test expects once
        // no notification is unread.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The rows of the current screen's plain list. */
    private List<String> rows() {
        ListView list = screen().getView().findViewById(R.id.scr_list);
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter yet gives an empty list
        // instead of throwing; each row is the item's toString.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    private void tapRow(int position) {
        ((ListView) screen().getView().findViewById(R.id.scr_list)).performItemClick(null, position, position);
        waitFor(() -> true);
    }

    private void cabinetEntry(int position) {
        // Goes through the drawer each time, so the cabinet opens anew even from a deeper screen;
        // rows 0, 1 and 2 are analyses, planned visits and past visits, in the order the counts
        // test reads them.
        menu(MenuTypeEnum.MENU_MY_CABINET);
        tapRow(position);
    }

    private void back() {
        main.onBackPressed();
        waitFor(() -> true);
    }

    /** The texts of the visible TextViews in the view, in layout order. */
    private static List<String> texts(View view, List<String> into) {
        // A hidden view hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) return into;
        // Buttons and other TextView subclasses are collected too, so their labels appear among
        // the texts.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child index order, which gives the layout order
            // the assertions compare.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static String shownIn(Activity activity, int viewId) {
        // An empty result means nothing visible under the view, which loaded and the maintenance
        // test rely on.
        return String.join(" ", texts(activity.findViewById(viewId), new ArrayList<>()));
    }

    /** Taps the toolbar menu item as the user would; false when it is missing or hidden. */
    private static boolean tapMenu(Activity activity, int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        // A hidden item counts as missing, so a false result lets a test assert that an action is
        // not offered.
        if (item == null || !item.isVisible()) return false;
        // The options-panel feature id routes the item to the activity's item handling, just as a
        // tap on the toolbar does.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        waitFor(() -> true);
        return true;
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next recorded start targets that class; setup then takes the new
        // activity through its lifecycle with the intent's extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static DocumentActivity loaded(DocumentActivity document) {
        // Either a page count or an error text ends the wait, so a damaged file does not stall the
        // test.
        waitFor(() -> !shownIn(document, R.id.pdf_view).isEmpty() || !shownIn(document, R.id.pdf_text_error).isEmpty());
        return document;
    }

    private RecyclerView analyses() {
        cabinetEntry(0);
        RecyclerView list = screen().getView().findViewById(R.id.fa_results_list);
        // Three children is the count the stub's data gives once the list is filled.
        waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    private DocumentActivity openAnalysis(RecyclerView list, int row) {
        // Only the row's ra_item_scheduled view is tapped, not the whole row.
        list.getChildAt(row).findViewById(R.id.ra_item_scheduled).performClick();
        return loaded(started(main, DocumentActivity.class));
    }

    /**
     * As on a device, the public Downloads folder lies inside the external storage the file provider shares
     * (Robolectric puts them apart, and a new temporary folder each test, while the provider keeps the roots it read).
     */
    private static void storageAsOnADevice() throws Exception {
        // Sets external storage to the Downloads folder's parent, so the file saved under
        // Downloads falls under the root the provider shares.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Each test that saves a file calls this first, before any activity asks the provider for
        // a uri.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The activity handed the saved file to a viewer: its content uri, with read access, of that type. */
    private static void assertViewerGets(Activity activity, String type, File file) {
        // Polls until some start is recorded, because saving may finish after the menu tap
        // returns.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", view.getData().getScheme());
        // For the PDF test, the path must end in /Download/ClinicDocuments/ followed by the file
        // name; the folder and the name both have to match.
        assertTrue(view.getData().getPath().endsWith("/Download/" + file.getParentFile().getName() + "/" + file.getName()));
    }

    /** Rotates the screen: the dialog shown last, built for the destroyed activity, is not shown again. */
    private static void rotate(Activity activity) {
        // Taken before recreate, because the recreated activity may show dialogs of its own.
        Dialog waiter = ShadowDialog.getLatestDialog();
        activity.recreate();
        waitFor(() -> true);
        // Exactly one occurrence in the shown list: the dialog was shown before the rotation, and
        // the new activity did not show that same object again.
        assertEquals(1, Collections.frequency(ShadowDialog.getShownDialogs(), waiter));
    }

    private static Date day(int offset) {
        Calendar date = Calendar.getInstance();
        // Calendar.add rolls over months and years, so day(-400) lands in an earlier year; the
        // time of day is kept.
        date.add(Calendar.DAY_OF_YEAR, offset);
        return date.getTime();
    }

    private static String daysAgo(int days) {
        // The tests use substring(6) of this text as its four-digit year.
        return DateUtils.dateToStr(day(-days));
    }

    /**
     * Books a doctor and a room so that the planned count reads 2, opens each entry, and checks
     * that returning to the cabinet keeps every count.
     */
    @Test
    public void cabinetShowsItsThreeEntriesWithTheCountsOfTheirLists() throws Exception {
        main = startLoggedIn();
        book(1);
        book(4);
        List<String> counts = List.of("Анализы (3)", "Запланированные визиты (2)", "Прошедшие визиты (2)");
        menu(MenuTypeEnum.MENU_MY_CABINET);
        waitFor(() -> counts.equals(rows()));
        analyses();
        back();
        plannedVisits(2);
        back();
        // Row 2 opens past visits; the stub has two of them.
        tapRow(2);
        waitFor(() -> rows().size() == 2);
        back();
        assertTrue(screen() instanceof MyCabinetFragment);
        assertEquals(counts, rows());
    }

    @Test
    public void analysesAreGroupedByYearAndOpenTheirPdf() {
        main = startLoggedIn();
        RecyclerView list = analyses();
        // By the time the list has loaded, the loading dialog is no longer attached to a window.
        assertFalse(ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
        List<String> years = new ArrayList<>();
        // Each year is added once, in the order of the dates: if 30 and 60 days ago fall in one
        // year and 400 days ago in the one before, years has two entries.
        for (int days : new int[]{30, 60, 400}) {
            if (!years.contains(daysAgo(days).substring(6))) years.add(daysAgo(days).substring(6));
        }
        List<String> shown = texts(list, new ArrayList<>());
        // Only the group headers are four-digit texts; the other texts are the analysis names and
        // their dates.
        assertEquals(years, shown.stream().filter(t -> t.matches("\\d{4}")).collect(Collectors.toList()));
        assertEquals(List.of("Общий анализ крови", daysAgo(30), "Общий анализ мочи", daysAgo(60), "Биохимический анализ крови", daysAgo(400)),
                shown.stream().filter(t -> !t.matches("\\d{4}")).collect(Collectors.toList()));
        // A change with a payload rebinds row 1 partially, and the shown texts must come out the
        // same as before.
        list.getAdapter().notifyItemChanged(1, "");
        waitFor(() -> true);
        assertEquals(shown, texts(list, new ArrayList<>()));

        DocumentActivity document = openAnalysis(list, 0);
        assertEquals("Страниц: 1", shownIn(document, R.id.pdf_view));
        assertEquals("", shownIn(document, R.id.pdf_text_error));

        DocumentActivity damaged = openAnalysis(list, 1);
        assertEquals("Файл не в формате PDF или был поврежден", shownIn(damaged, R.id.pdf_text_error));
        // A damaged file offers no download.
        assertFalse(tapMenu(damaged, R.id.menu_download_file));
        rotate(damaged);
    }

    @Test
    public void savingAPdfWritesItUnderDownloadsAndHandsItToAViewer() throws Exception {
        // Storage is arranged before login, so the provider reads the new roots.
        storageAsOnADevice();
        main = startLoggedIn();
        DocumentActivity document = openAnalysis(analyses(), 0);
        assertTrue(tapMenu(document, R.id.menu_download_file));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ClinicDocuments/Общий анализ крови " + daysAgo(30) + ".pdf");
        assertViewerGets(document, "application/pdf", file);
        // Every PDF file starts with the "%PDF" header.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
    }

    @Test
    public void chartItemFollowsTheServerSettingAndShowsAnAnalysisValues() {
        // Disabled before login, so the first load of the analyses screen sees charts off.
        server.setChartsEnabled(false);
        main = startLoggedIn();
        analyses();
        assertFalse(tapMenu(main, R.id.menu_item_analyses_chart));

        server.setChartsEnabled(true);
        // Leaving and reopening the analyses screen lets it read the changed setting.
        back();
        tapRow(0);
        // tapMenu is the condition itself: it returns false until the item is visible, and then
        // taps it once.
        waitFor(() -> tapMenu(main, R.id.menu_item_analyses_chart));
        assertTrue(screen() instanceof ChartListFragment);
        // The em dash shows that a row already holds dated values and not just a title.
        waitFor(() -> rows().size() == 2 && rows().stream().allMatch(row -> row.contains("—")));
        // Each row gives the title, then one date and value per line, oldest date first.
        assertEquals("Гемоглобин, г/л\n" + daysAgo(300) + " — 120\n" + daysAgo(120) + " — 126\n" + daysAgo(30) + " — 131",
                rows().get(0));
    }

    /** Books for the first patient tomorrow's first session of the stub's resource (1-3 doctors, 4-5 rooms). */
    private static long book(int resource) throws Exception {
        // The resource maps to an id: resource 4 gives 200000 + 400 = 200400; 101L is the patient
        // that login saves first, and the returned value is the booked visit's id.
        return NetworkModule.API.storeSeance(App.CLIENT_PREFS.getApiToken(), 200000 + resource * 100, 101L, 0, 0, 0)
                .execute().body().getId();
    }

    private RecyclerView plannedVisits(int count) {
        cabinetEntry(1);
        RecyclerView list = screen().getView().findViewById(R.id.fs_results_list);
        // count is the number of visits booked before, since the stub starts with none planned.
        waitFor(() -> list.getChildCount() == count);
        return list;
    }

    private static void cancel(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.rs_btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void cancellingAPlannedVisitRemovesItsRowAndKeepsTheMonthHeader() throws Exception {
        main = startLoggedIn();
        book(1);
        book(4);
        RecyclerView list = plannedVisits(2);
        // Both visits are tomorrow, so a single month header covers them.
        String month = DateUtils.getMonthStr(day(1));
        List<String> shown = texts(list, new ArrayList<>());
        assertEquals(1, shown.stream().filter(month::equals).count());
        assertTrue(shown.containsAll(List.of("Коваленко Ирина Олеговна", "Терапевт", "УЗИ органов брюшной полости")));
        // Notes which visit row 0 shows, since the test does not fix the order of two visits on
        // the same day.
        String first = texts(list.getChildAt(0), new ArrayList<>()).contains("Терапевт") ? "Терапевт" : "УЗИ органов брюшной полости";

        cancel(list, 0);
        waitFor(() -> list.getChildCount() == 1);
        shown = texts(list, new ArrayList<>());
        assertFalse(shown.contains(first));
        // After the cancel the header still comes first, above the remaining visit.
        assertEquals(month, shown.get(0));
        back();
        // Back in the cabinet, the planned count has dropped to 1.
        assertEquals("Запланированные визиты (1)", rows().get(1));
    }

    @Test
    public void aCancelTheServerRefusesKeepsTheRowAndSaysWhy() throws Exception {
        main = startLoggedIn();
        long visit = book(1);
        RecyclerView list = plannedVisits(1);
        // Deletes the visit on the server directly, so the app's cancel that follows is refused.
        NetworkModule.API.deleteVisits(App.CLIENT_PREFS.getApiToken(), visit).execute();

        cancel(list, 0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ошибка сервера", ShadowToast.getTextOfLatestToast());
        // The row stays after the refusal.
        assertEquals(1, list.getChildCount());

        // Another patient's screen, then back: the screen loads that patient's visits anew.
        ((android.widget.Spinner) main.findViewById(R.id.spinner_patients)).setSelection(1);
        waitFor(() -> true);
        back();
        // The second patient has no planned visits, so the empty text shows.
        waitFor(() -> shownIn(main, R.id.fs_text_list_empty).equals(main.getString(R.string.fs_text_list_empty)));
    }

    @Test
    public void twoCancelsAnsweredTogetherRemoveTheirOwnVisits() throws Exception {
        main = startLoggedIn();
        book(1);
        book(4);
        RecyclerView list = plannedVisits(2);
        // Both dialogs are opened first, row 1's then row 0's, so the two cancels are in flight at
        // the same time.
        list.getChildAt(1).findViewById(R.id.rs_btn_cancel).performClick();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getChildAt(0).findViewById(R.id.rs_btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(500); // the first answer waits in the queue when the second cancel is sent
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Both visits are gone, so each answer removed its own visit and not whichever row was
        // first at that moment.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void plannedVisitsStayShownWhenTheOtherListFails() throws Exception {
        main = startLoggedIn();
        book(1);
        book(4);
        menu(MenuTypeEnum.MENU_MY_CABINET);
        settle();
        server.failVisitList(2); // the second of the two lists the screen asks for
        tapRow(1);
        settle();
        // The empty text stays hidden, because the list that loaded still has its visit.
        assertEquals("", shownIn(main, R.id.fs_text_list_empty));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.fs_results_list)).getChildCount());
    }

    /** Opens the newest past visit of the patient, who has that many, and waits for its result. */
    private ResultActivity openPastVisit(int count, String diagnosis) {
        cabinetEntry(2);
        // The rows are the patient's past visits; row 0 is the newest.
        waitFor(() -> rows().size() == count);
        tapRow(0);
        ResultActivity result = started(main, ResultActivity.class);
        WebView web = result.findViewById(R.id.html_web_view);
        // Waits until the result's HTML has been loaded into the WebView, then checks the
        // diagnosis in it.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(diagnosis));
        return result;
    }

    @Test
    public void aPastVisitOpensItsResultAndItsPdf() {
        main = startLoggedIn();
        ResultActivity result = openPastVisit(2, "ОРВИ, лёгкое течение");
        assertTrue(rows().get(0).contains("Коваленко Ирина Олеговна, Терапевт"));
        assertTrue(rows().get(1).contains("УЗИ органов брюшной полости"));
        // Menu.FIRST is the item id the result screen gives its PDF entry.
        assertTrue(tapMenu(result, Menu.FIRST));
        DocumentActivity document = loaded(started(result, DocumentActivity.class));
        assertEquals("Страниц: 1", shownIn(document, R.id.pdf_view));
    }

    @Test
    public void aPastVisitWithoutADocumentOffersNoPdf() {
        main = startLoggedIn();
        // The second patient, saved before the screen opens, has one past visit with no document.
        App.CLIENT_PREFS.savePatient(NetworkModule.CLIENT_FACADE.getClient().getPatients().get(1));
        assertFalse(tapMenu(openPastVisit(1, "Здоров."), Menu.FIRST));
    }

    @Test
    public void savingAResultWritesItsHtmlAndHandsItToAViewer() throws Exception {
        storageAsOnADevice();
        main = startLoggedIn();
        ResultActivity result = openPastVisit(2, "ОРВИ, лёгкое течение");
        assertTrue(tapMenu(result, R.id.menu_download_file));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                result.getString(R.string.app_name) + "/Терапевт " + daysAgo(20) + ".html");
        assertViewerGets(result, "text/html", file);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("ОРВИ, лёгкое течение"));
        rotate(result);
    }

    private long unreadRows() {
        // A "● " prefix marks an unread notification.
        return rows().stream().filter(row -> row.startsWith("● ")).count();
    }

    private void notifications() {
        main = startLoggedIn();
        // Starts with two unread among three notifications: the reminder on top is unread, and the
        // welcome at the bottom is already read.
        waitFor(() -> "2".equals(badge()));
        menu(MenuTypeEnum.MENU_NOTIFICATIONS);
        waitFor(() -> rows().size() == 3);
        assertTrue(rows().get(0).startsWith("● Напоминание"));
        assertTrue(rows().get(2).startsWith("Добро пожаловать"));
    }

    @Test
    public void readingANotificationMarksThatOneAndLowersTheBadge() {
        notifications();
        tapRow(0);
        waitFor(() -> "1".equals(badge()));
        waitFor(() -> unreadRows() == 1);
        assertTrue(rows().get(0).startsWith("Напоминание"));
        assertTrue(rows().get(1).startsWith("● Анализы готовы"));
        // Tapping a notification that is already read leaves the badge and the marks as they were.
        tapRow(2);
        settle();
        assertEquals("1", badge());
        assertEquals(1, unreadRows());
    }

    @Test
    public void readAllClearsTheBadgeAndTheMarks() {
        notifications();
        // The screen's action button marks every notification read.
        screen().getView().findViewById(R.id.scr_action).performClick();
        waitFor(() -> unreadRows() == 0);
        assertEquals("", badge());
        // With nothing left unread, the action is hidden.
        assertFalse(screen().getView().findViewById(R.id.scr_action).isShown());
    }

    @Test
    public void underMaintenanceTheCabinetScreensShowWhyTheyAreEmpty() {
        String maintenance = "Идут технические работы. Попробуйте позже.";
        main = startLoggedIn();
        analyses();
        // Waits for the chart item so the tap below is not lost while it is still hidden.
        waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_analyses_chart).isVisible());
        server.setMaintenance(true);
        tapMenu(main, R.id.menu_item_analyses_chart);
        // The chart list falls back to a generic load-failure text instead of the maintenance
        // message.
        waitFor(() -> shownIn(main, R.id.scr_empty).equals("Не удалось загрузить данные"));
        assertTrue(rows().isEmpty());

        back();
        waitFor(() -> shownIn(main, R.id.fa_text_list_empty).equals(maintenance));
        TextView dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(dialog.isShown());
        // Returning to the analyses also shows a dialog with the app's maintenance message.
        assertEquals(main.getString(R.string.main_to_message), dialog.getText().toString());
        back();
        tapRow(1);
        waitFor(() -> shownIn(main, R.id.fs_text_list_empty).equals(maintenance));
        back();
        tapRow(2);
        // Past visits use the shared empty view scr_empty, where the two other lists have their
        // own empty texts.
        waitFor(() -> shownIn(main, R.id.scr_empty).equals(maintenance));
    }
}
