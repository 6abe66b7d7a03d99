/*
 * Builds a message with bold labels from the booking details, formats the price once, and shows
 * both in an alert whose buttons report to `Callbacks`. `getMessage` and `getPrice` return that
 * same text, so a later step can reuse it without rebuilding. `DiagnosticPriceDialog` reuses the
 * package-private constructor with its own lines.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.utils.DateUtils;

/**
 * What is being booked and its price. The message and price are also handed on to the confirm
 * dialog. A null price (e.g. a personal doctor) shows none.
 */
public class DoctorPriceDialog {

    public interface Callbacks {
        void onClickSignUp();

        void onClickCancel();
    }

    private final Context mContext;
    private final SpannableString mMessage;
    private final String mPrice;
    private final Callbacks mCallbacks;

    public DoctorPriceDialog(Context context, String doctorName, Specialization specialization, Date start,
                             Clinic clinic, Double price, Callbacks callbacks) {
        // Labels and values line up by position, six of each. A null specialization, or a null
        // clinic, removes its lines through `lines()` rather than printing an empty value.
        this(context, lines(context, new int[]{R.string.scr_doctor, R.string.scr_specialization, R.string.scr_date,
                        R.string.scr_time, R.string.scr_clinic, R.string.scr_address},
                doctorName, specialization == null ? null : specialization.getServiceName(),
                DateUtils.dateToStr(start), DateUtils.timeToStr(start),
                clinic == null ? null : clinic.getTitle(), clinic == null ? null : clinic.getAddress()), price, callbacks);
    }

    /**
     * Shared by both public constructors. The price is formatted here once, so the dialog title
     * and `getPrice()` always agree.
     */
    DoctorPriceDialog(Context context, SpannableString message, Double price, Callbacks callbacks) {
        mContext = context;
        mMessage = message;
        // A null price stays null, so `show()` falls back to the plain appointment title and
        // `getPrice()` returns null.
        mPrice = price == null ? null : context.getString(R.string.scr_price_value, price);
        mCallbacks = callbacks;
    }

    /**
     * "Label: value" lines with bold labels; null values leave their line out.
     */
    static SpannableString lines(Context context, int[] labels, String... values) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Iterates over labels, so `values` needs at least as many entries as `labels`, or
        // `values[i]` throws; extra values are ignored.
        for (int i = 0; i < labels.length; i++) {
            if (values[i] == null) continue;
            // The newline goes in only between kept lines, so skipped values leave no blank lines.
            // For example, values A, null, B give "L1: A" then "L3: B".
            if (text.length() > 0) text.append('\n');
            int start = text.length();
            text.append(context.getString(labels[i])).append(": ");
            // The bold span runs from the label start to just after ": ", and it is set before the
            // value is appended, so the value stays plain.
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), 0);
            text.append(values[i]);
        }
        // Copies the builder into a SpannableString and keeps its spans.
        return new SpannableString(text);
    }

    public SpannableString getMessage() {
        return mMessage;
    }

    public String getPrice() {
        return mPrice;
    }

    public void show() {
        // Builds a fresh dialog on every call. The title shows the price when there is one and the
        // generic appointment title otherwise.
        new AlertDialog.Builder(mContext)
                .setTitle(mPrice == null ? mContext.getString(R.string.scr_appointment)
                        : mContext.getString(R.string.scr_price_title, mPrice))
                .setMessage(mMessage)
                .setPositiveButton(R.string.scr_sign_up, (dialog, which) -> mCallbacks.onClickSignUp())
                .setNegativeButton(R.string.scr_cancel, (dialog, which) -> mCallbacks.onClickCancel())
                .show();
    }
}
