/*
 * After the server is up, MainActivity is built through its whole lifecycle and the main looper is
 * drained with settle. If an AlertDialog is still showing, its texts are printed, its positive
 * button is clicked and settle runs again. Then the visible texts under the fragment container are
 * printed, and the decor view is drawn into a bitmap and saved.
 */
package ua.com.dornetra.odrex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import odrexstub.StubServer;
import ua.com.dornetra.odrex.presentation.main.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the stand-in clinic server first, then App and MainActivity under
 * Robolectric. Prints the texts of each screen shown and writes target/launch-screen.png. Not a test.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // Integer.getInteger returns 8080 when the system property is unset or is not a number.
        StubServer server = new StubServer(Integer.getInteger("odrex.stub.port", 8080)).start();
        // setup runs create, start, postCreate, resume and visible, so the decor view is laid out
        // and has a size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The latest dialog may already have been dismissed, and the isShowing check skips it in
        // that case.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
            System.out.println("(the user accepts)");
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        System.out.println("== screen");
        print(activity.findViewById(R.id.main_fragment_container));
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xhdpi (2x), so a full-screen decor view
        // yields a 720x1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException when target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/launch-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/launch-screen.png");
        server.stop();
    }

    /**
     * Twenty rounds of idle plus a 50 ms sleep take about one second, so work posted from
     * background threads can arrive and then run on the main looper.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view) {
        // Walks the tree depth first. An invisible or gone view is skipped along with all its
        // children, and any TextView subclass, such as a Button, prints its text.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
