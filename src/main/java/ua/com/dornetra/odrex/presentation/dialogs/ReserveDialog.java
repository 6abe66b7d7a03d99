/*
 * Shows a booking confirmation whose message is built once, in the constructor, from seven
 * labelled values. The dismiss listener calls OnClose however the dialog goes away, whether
 * through OK or by being cancelled.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;

/**
 * Confirms a booked time with its details. onClose runs whenever the dialog goes away.
 */
public class ReserveDialog {

    public interface OnClose {
        void onClose();
    }

    private final Context mContext;
    private final CharSequence mMessage;
    private final OnClose mOnClose;

    public ReserveDialog(Context context, String service, String doctorName, String clinicTitle, String clinicAddress,
                         String date, String time, String patientName, OnClose onClose) {
        mContext = context;
        mOnClose = onClose;
        // The seven label resources and the seven values are passed in the same order, so adding a
        // row needs an entry in both.
        mMessage = DoctorPriceDialog.lines(context, new int[]{R.string.scr_service, R.string.scr_doctor,
                        R.string.scr_clinic, R.string.scr_address, R.string.scr_date, R.string.scr_time, R.string.scr_patient},
                service, doctorName, clinicTitle, clinicAddress, date, time, patientName);
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.scr_reserved)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> mOnClose.onClose())
                .show();
    }
}
