/*
 * Configured through chained setters, then built lazily on the first `show()` and reused by later
 * calls. `hide()` dismisses it if it exists.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;

/**
 * Help with "call" and "close" buttons. Title, text and callback are set before the first show.
 */
public class HelpDialog {

    public interface Callbacks {
        void onClickYes();

        void onClickNo();
    }

    private final Activity mActivity;
    /**
     * String resource ids, 0 until set.
     */
    private int mTitle;
    private int mText;
    private Callbacks mCallbacks;
    private AlertDialog mDialog;

    public HelpDialog(Activity activity) {
        mActivity = activity;
    }

    public HelpDialog setTitle(int title) {
        mTitle = title;
        return this;
    }

    public HelpDialog setText(int text) {
        mText = text;
        return this;
    }

    public HelpDialog setCallback(Callbacks callbacks) {
        mCallbacks = callbacks;
        return this;
    }

    public void show() {
        // Built only once, so later `setTitle` or `setText` calls do not change it. The button
        // lambdas read `mCallbacks` at click time, so a later `setCallback` does take effect, and
        // a null callback throws on click.
        if (mDialog == null)
            mDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(mTitle)
                    .setMessage(mText)
                    .setPositiveButton(R.string.scr_call, (dialog, which) -> mCallbacks.onClickYes())
                    .setNegativeButton(R.string.scr_close, (dialog, which) -> mCallbacks.onClickNo())
                    .create();
        // Shows the same cached instance each time.
        mDialog.show();
    }

    public void hide() {
        // Does nothing before the first show.
        if (mDialog != null) mDialog.dismiss();
    }
}
