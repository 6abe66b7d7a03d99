package ua.com.dornetra.odrex.utils.ui.old;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The patient picker. It starts on the adapter's selected patient, and every pick from the list,
 * the current patient included, reaches the PatientSpinnerAdapter.
 */
public class PatientSpinner extends AppCompatSpinner {
    private PatientSpinnerAdapter mPicks;

    public PatientSpinner(Context context) {
        super(context);
    }

    public PatientSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatientSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof PatientSpinnerAdapter) {
            setSelection(((PatientSpinnerAdapter) adapter).getSelectedPosition(), false);
        }
    }

    public void setOnItemSelected(PatientSpinnerAdapter adapter) {
        mPicks = adapter;
        setOnItemSelectedListener(adapter);
    }

    /**
     * Called by the drop-down list for a pick. Picking the row that is already selected fires no
     * selection event, so it is handed on here.
     */
    @Override
    public void setSelection(int position) {
        if (mPicks != null && position == getSelectedItemPosition()) mPicks.pick(position);
        super.setSelection(position);
    }
}
