package ua.com.dornetra.odrex;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import odrexstub.StubServer;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.presentation.main.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in clinic server on the port the build reserved for the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(Integer.getInteger("odrex.stub.port")).start();
    }

    /** ButterKnife takes clicks again only after a posted task; one dropped at the end of an earlier test blocks them. */
    @Before
    public void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** Runs the main looper until the app has had no request in flight for a while, so no answer is left over. */
    protected void settle() {
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 200 && server.isQuiet(150));
    }

    /** Runs the main looper until the condition holds; server answers arrive from OkHttp's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app with the agreement accepted and signs in from the welcome screen's button. */
    protected MainActivity startLoggedIn() {
        SharedPrefs.changeAccepAgreement(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fws_btn_login).performClick();
        fillDialog("380501112233", "secret1");
        waitFor(() -> App.CLIENT_PREFS.getSavedPatient() != null && !activity.isProgressDialogShown());
        settle();
        return activity;
    }

    /** Types the texts into the latest dialog's fields, in order, and presses its positive button. */
    protected static void fillDialog(String... texts) {
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }
}
