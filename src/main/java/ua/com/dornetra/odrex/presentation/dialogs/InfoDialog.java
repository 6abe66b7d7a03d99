/*
 * Builds a one-button alert from resource ids in the constructor and displays it each time
 * `show()` is called.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;

/**
 * A message with one button; the callback runs when the user closes it.
 */
public class InfoDialog {

    public interface Callback {
        void onClick();
    }

    private final AlertDialog.Builder mBuilder;

    public InfoDialog(Context context, int titleRes, int messageRes, Callback callback) {
        // Not cancelable, so back presses and outside taps cannot close it; OK is the only way
        // out.
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(R.string.main_ok, (dialog, which) -> {
                    // `callback` may be null, in which case OK only closes the dialog.
                    if (callback != null) callback.onClick();
                });
    }

    public void show() {
        mBuilder.show();
    }
}
