/*
 * Wraps an untitled AlertDialog.Builder holding a message and yes/no buttons that call the
 * matching callback. Each show() builds a new dialog from the same builder, and cancelling with
 * back calls neither callback.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;

/**
 * A question with "yes" and "no" answers.
 */
public class YesNoDialog {

    public interface Callbacks {
        void onClickYes();

        void onClickNo();
    }

    private final AlertDialog.Builder mBuilder;

    public YesNoDialog(Context context, int messageRes, Callbacks callbacks) {
        mBuilder = new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.main_yes, (dialog, which) -> callbacks.onClickYes())
                .setNegativeButton(R.string.main_no, (dialog, which) -> callbacks.onClickNo());
    }

    public void show() {
        mBuilder.show();
    }
}
