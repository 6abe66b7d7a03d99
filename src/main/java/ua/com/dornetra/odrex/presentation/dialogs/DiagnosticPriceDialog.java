/*
 * Reuses `DoctorPriceDialog`'s package-private constructor with five lines (diagnostic, date,
 * time, clinic, address), so the message, price title and buttons behave exactly as for a doctor.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;

import java.util.Date;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.utils.DateUtils;

/**
 * The price dialog of a diagnostic: the same dialog with the diagnostic in place of the doctor.
 */
public class DiagnosticPriceDialog extends DoctorPriceDialog {

    /**
     * Adds no methods to the parent callbacks.
     */
    public interface Callbacks extends DoctorPriceDialog.Callbacks {
    }

    /**
     * `diagnostic` is dereferenced without a check, so it must not be null. A null clinic only
     * drops the clinic and address lines, because `lines()` skips null values.
     */
    public DiagnosticPriceDialog(Context context, Diagnostic diagnostic, Date start, Clinic clinic, Double price,
                                 Callbacks callbacks) {
        super(context, lines(context, new int[]{R.string.scr_diagnostic, R.string.scr_date, R.string.scr_time,
                        R.string.scr_clinic, R.string.scr_address},
                diagnostic.getTitle(), DateUtils.dateToStr(start), DateUtils.timeToStr(start),
                clinic == null ? null : clinic.getTitle(), clinic == null ? null : clinic.getAddress()), price, callbacks);
    }
}
