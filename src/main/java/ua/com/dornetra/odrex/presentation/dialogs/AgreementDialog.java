/*
 * Builds an alert once in the constructor with a title, the agreement text and accept/decline
 * buttons. `show()` displays it, and each answer goes straight to the listener the caller passed
 * for that button.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;

/**
 * The user agreement shown on the first launch. It cannot be dismissed without an answer.
 */
public class AgreementDialog {
    private final AlertDialog.Builder mBuilder;

    public AgreementDialog(Context context, LayoutInflater inflater, DialogInterface.OnClickListener onAccept,
                           DialogInterface.OnClickListener onDecline) {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.main_agreement_title)
                .setMessage(R.string.main_agreement_text)
                .setPositiveButton(R.string.main_accept, onAccept)
                .setNegativeButton(R.string.main_decline, onDecline)
                .setCancelable(false);
    }

    public void show() {
        // `Builder.show()` creates a new dialog on every call, so calling this twice stacks two
        // dialogs.
        mBuilder.show();
    }
}
