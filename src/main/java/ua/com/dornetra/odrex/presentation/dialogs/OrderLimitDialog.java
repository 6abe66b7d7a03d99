/*
 * Shows a fixed informational alert about the order limit, with one OK button that only closes it;
 * each show() builds a new dialog from the stored context.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;

/**
 * Tells the patient that no more orders can be made now.
 */
public class OrderLimitDialog {

    private final Context mContext;

    public OrderLimitDialog(Context context) {
        mContext = context;
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.info)
                .setMessage(R.string.scr_order_limit)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
