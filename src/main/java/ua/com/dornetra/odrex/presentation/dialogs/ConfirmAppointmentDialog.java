/*
 * Inflates the `scr_info` layout to show the price line, the booking text, a call-back checkbox
 * and a reserve button, then wraps it in an alert. Each action reads the checkbox only when
 * clicked and reports through `Callback`. Sign up sends (0, flag, 0), pay now (1, flag, 0) and
 * reserve (0, flag, 1), while cancel calls `onClickNo`.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;

/**
 * Last step of a booking: sign up, pay now (only with a price) or reserve (only when the service
 * can be reserved), each optionally with a call back. Answers onClickYes(isPay, needCallback,
 * reserve) with 0/1 flags. The personal doctor's transaction id changes nothing here.
 */
public class ConfirmAppointmentDialog {

    public interface Callback {
        void onClickYes(int isPay, int needCallback, int reserve);

        void onClickNo();
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final SpannableString mText;
    private final String mPrice;
    private final boolean mCanBeReserved;
    private final Callback mCallback;

    public ConfirmAppointmentDialog(Context context, LayoutInflater inflater, SpannableString text, String price,
                                    Boolean canBeReserved, String transactionId, Callback callback) {
        mContext = context;
        mInflater = inflater;
        mText = text;
        mPrice = price;
        // A null flag is treated as not reservable.
        mCanBeReserved = Boolean.TRUE.equals(canBeReserved);
        mCallback = callback;
    }

    public void show() {
        View view = mInflater.inflate(R.layout.scr_info, null);
        TextView price = view.findViewById(R.id.scr_title);
        // Without a price, the price line is hidden entirely rather than left empty.
        if (mPrice == null)
            price.setVisibility(View.GONE);
        else
            price.setText(mContext.getString(R.string.scr_price_title, mPrice));
        ((TextView) view.findViewById(R.id.scr_text)).setText(mText);
        CheckBox callBack = view.findViewById(R.id.scr_check);
        callBack.setText(R.string.scr_call_me_back);
        callBack.setVisibility(View.VISIBLE);
        Button reserve = view.findViewById(R.id.scr_button);
        reserve.setText(R.string.scr_reserve);
        // `GONE` rather than `INVISIBLE`, so the hidden button takes up no space in the layout.
        reserve.setVisibility(mCanBeReserved ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setView(view)
                .setPositiveButton(R.string.scr_sign_up, (d, which) -> mCallback.onClickYes(0, flag(callBack), 0))
                .setNegativeButton(R.string.scr_cancel, (d, which) -> mCallback.onClickNo());
        // Pay now appears as the neutral button only when a price exists. For example, a null
        // price leaves just sign up and cancel.
        if (mPrice != null)
            builder.setNeutralButton(R.string.scr_pay_now, (d, which) -> mCallback.onClickYes(1, flag(callBack), 0));
        // `show()` returns the dialog, which the reserve button needs because it lives in the
        // custom view rather than among the dialog's own buttons.
        AlertDialog dialog = builder.show();
        reserve.setOnClickListener(v -> {
            // Dialog buttons close the dialog automatically but a button inside the view does not,
            // so it is dismissed here before reserve = 1 is reported.
            dialog.dismiss();
            mCallback.onClickYes(0, flag(callBack), 1);
        });
    }

    /**
     * Turns the checkbox into the 0/1 flag that `Callback` expects: checked gives 1, unchecked
     * gives 0.
     */
    private static int flag(CheckBox checkBox) {
        return checkBox.isChecked() ? 1 : 0;
    }
}
