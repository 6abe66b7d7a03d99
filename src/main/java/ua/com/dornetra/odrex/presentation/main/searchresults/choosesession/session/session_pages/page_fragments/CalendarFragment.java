/*
 * Lists the days of a session map, one row per day in date order, each showing a mark, the
 * weekday, the date and a free count, with one row checked. setDays and the doctor filters change
 * the state and then rebuild the rows through updateList. updateList does nothing until
 * onCreateView has made the adapter, and onCreateView then runs it again. Tapping a row stores its
 * date and reports it through the callback, and the nearest-day button asks the callback for a day
 * and checks it.
 */
package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.utils.DateUtils;

/**
 * The days that have sessions, in date order, with the number of free times. Days with sessions
 * of the chosen doctor (or of anyone) are marked; the day shown on the day page is checked.
 */
public class CalendarFragment extends Fragment {

    /**
     * The host must set this before the user taps anything, because both listeners call it with no
     * null check.
     */
    public interface Callback {
        void onChooseDayClick(Date date);

        Day onReturnClick();
    }

    private static final String DAY = "CalendarFragment.DAY";

    /**
     * setDays replaces this map rather than copying it. Its keys are the dates, and each day's
     * sessions give the counts.
     */
    private HashMap<Date, Day> mDays = new HashMap<>();
    /**
     * The sorted keys of mDays, so list row i is mDates.get(i).
     */
    private final ArrayList<Date> mDates = new ArrayList<>();
    /**
     * null: sessions of every doctor count.
     */
    private String mDoctorId;
    /**
     * The checked date. It is taken from the arguments only while it is null, so a later pick
     * survives a rebuilt view.
     */
    private Date mSelected;
    private Callback mCallback;
    private ListView mList;
    private ArrayAdapter<String> mAdapter;

    /**
     * day is checked at first. Days are listed alike for doctors and diagnostics, so mode changes
     * nothing here.
     */
    public static CalendarFragment createFragment(Day day, int mode) {
        Bundle args = new Bundle();
        args.putParcelable(DAY, day);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDays(HashMap<Date, Day> days) {
        mDays = days;
        updateList();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void updateForAllCalendar() {
        mDoctorId = null;
        updateList();
    }

    public void updateCalendar(String doctorId) {
        mDoctorId = doctorId;
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        if (mSelected == null) mSelected = ((Day) requireArguments().getParcelable(DAY)).getDate();

        Button nearest = view.findViewById(R.id.scr_action);
        nearest.setText(R.string.scr_nearest_day);
        nearest.setVisibility(View.VISIBLE);
        nearest.setOnClickListener(v -> {
            // A null day leaves the checked row as it is.
            Day day = mCallback.onReturnClick();
            if (day != null) {
                mSelected = day.getDate();
                updateList();
            }
        });

        mList = view.findViewById(R.id.scr_list);
        TextView empty = view.findViewById(R.id.scr_empty);
        empty.setText(R.string.scr_no_sessions);
        mList.setEmptyView(empty);
        mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_activated_1, new ArrayList<>());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, v, position, id) -> {
            mSelected = mDates.get(position);
            mCallback.onChooseDayClick(mSelected);
        });
        updateList();
        return view;
    }

    private void updateList() {
        if (mAdapter == null) return;
        mDates.clear();
        mDates.addAll(mDays.keySet());
        // Dates sort chronologically, so the rows run earliest first whatever order the map has.
        Collections.sort(mDates);
        mAdapter.clear();
        for (Date date : mDates) {
            int free = 0;
            // Counts the day's sessions that pass the doctor filter. For example, with three
            // sessions of which one is doctor 7's, filter 7 gives 1 and a filled mark, while
            // another doctor gives 0 and a hollow mark.
            for (Session session : mDays.get(date).getSessions())
                if (mDoctorId == null || mDoctorId.equals(session.getDoctor())) free++;
            mAdapter.add(getString(R.string.scr_calendar_row, free > 0 ? "●" : "○",
                    DateUtils.getDayOfWeekStr(date), DateUtils.dateToStr(date), free));
        }
        // indexOf compares with equals, so the checked date must match a key to the millisecond;
        // otherwise this call checks no row.
        int selected = mDates.indexOf(mSelected);
        if (selected >= 0) mList.setItemChecked(selected, true);
    }
}
