/*
 * Keeps a fixed array of names and the index of the selected one. The spinner reads that index to
 * start on it; every pick stores the new index, redraws the rows so the bold one moves, and
 * reports the name. Rows are plain text views that getView creates or reuses, and the drop-down
 * uses the same rows.
 */
package ua.com.dornetra.odrex.utils.ui.old;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Arrays;

import ua.com.dornetra.odrex.R;

/**
 * Patient names for a PatientSpinner. The selected patient is bold and the primary one is marked.
 * A pick hands the name to OnPick; the selection event fired for the current row when the spinner
 * is attached is not a pick.
 */
public class PatientSpinnerAdapter extends BaseAdapter implements SpinnerAdapter, AdapterView.OnItemSelectedListener {

    public interface OnPick {
        void onPick(String name);
    }

    private final String[] mNames;
    private final String mPrimary;
    private final OnPick mOnPick;
    private int mSelected;

    public PatientSpinnerAdapter(String[] names, String selected, String primary, OnPick onPick) {
        mNames = names;
        mPrimary = primary;
        mOnPick = onPick;
        // A selected name missing from the array, or null when no entry is null, gives indexOf -1
        // and so selects row 0.
        mSelected = Math.max(Arrays.asList(names).indexOf(selected), 0);
    }

    int getSelectedPosition() {
        return mSelected;
    }

    void pick(int position) {
        mSelected = position;
        notifyDataSetChanged();
        mOnPick.onPick(mNames[position]);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to mSelected is either the spinner's initial selection or a re-pick of
        // the current row, which PatientSpinner already passes to pick, so skipping it here avoids
        // reporting the pick twice.
        if (position != mSelected) pick(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public String getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppCompatTextView row = convertView instanceof AppCompatTextView
                ? (AppCompatTextView) convertView : new AppCompatTextView(parent.getContext());
        // 12 density units on every side, e.g. 36 px at density 3.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        String name = mNames[position];
        // Only the row whose name equals mPrimary goes through the formatted string; a null name
        // is set as it is.
        row.setText(name != null && name.equals(mPrimary)
                ? parent.getContext().getString(R.string.main_patient_primary, name) : name);
        row.setTypeface(null, position == mSelected ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
