/*
 * Lists each `DayPart`'s doctor name as a single-choice list with the current part checked.
 * Tapping an entry closes the dialog and reports that part; cancelling reports `onCanceled`.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.remote.model.DayPart;

/**
 * Picks one part of the day (all doctors or one doctor). Before the day has loaded there are no
 * parts and nothing is shown.
 */
public class DoctorsListDialog {

    public interface Callbacks {
        void onDoctorSelected(DayPart part);

        void onCanceled();
    }

    private final Activity mActivity;
    private final ArrayList<DayPart> mParts;
    private final DayPart mSelected;
    private final Callbacks mCallbacks;

    public DoctorsListDialog(Activity activity, ArrayList<DayPart> parts, DayPart selected, Callbacks callbacks) {
        mActivity = activity;
        mParts = parts;
        mSelected = selected;
        mCallbacks = callbacks;
    }

    public void show() {
        // A null list returns silently, and no callback fires.
        if (mParts == null) return;
        // Names keep list order, so the tapped index addresses `mParts` directly.
        String[] names = new String[mParts.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = mParts.get(i).getDoctorName();
        // `indexOf` gives -1 when `selected` is null or not in the list, which leaves no item
        // checked.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.scr_choose_doctor)
                .setSingleChoiceItems(names, mParts.indexOf(mSelected), (dialog, which) -> {
                    // A single-choice list does not close on its own. `dismiss()` also skips the
                    // cancel listener, so only `onDoctorSelected` fires.
                    dialog.dismiss();
                    mCallbacks.onDoctorSelected(mParts.get(which));
                })
                .setOnCancelListener(dialog -> mCallbacks.onCanceled())
                .show();
    }
}
