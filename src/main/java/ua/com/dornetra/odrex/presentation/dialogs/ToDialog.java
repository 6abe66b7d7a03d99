package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;

/**
 * Tells the user that the server is closed for technical works (maintenance mode).
 */
public class ToDialog {
    private final Context mContext;
    private final BaseActivity mActivity;
    private AlertDialog mDialog;

    public ToDialog(Context context, BaseActivity activity) {
        mContext = context;
        mActivity = activity;
    }

    public boolean isVisible() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        // A request that ended in maintenance mode leaves nothing to wait for.
        mActivity.hideProgressDialog();
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.main_to_title)
                .setMessage(R.string.main_to_message)
                .setPositiveButton(R.string.main_ok, null)
                .show();
    }
}
