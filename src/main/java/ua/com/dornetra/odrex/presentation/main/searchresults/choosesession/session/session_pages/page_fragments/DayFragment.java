package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.session_pages.page_fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.remote.model.DayPart;
import ua.com.dornetra.odrex.utils.DateUtils;

/**
 * One day's free sessions, split into parts: all doctors first, then one part per doctor. Only the
 * chosen part is listed. Mode 1 is a diagnostic, any other mode a doctor.
 */
public class DayFragment extends Fragment {

    public interface Callback {
        void onSelectSession(Session session);

        void onConvTimePressed(Date time);
    }

    private static final String DAY = "DayFragment.DAY";
    private static final String SPECIALIZATION = "DayFragment.SPECIALIZATION";
    private static final String TITLE = "DayFragment.TITLE";
    private static final String ADDRESS = "DayFragment.ADDRESS";
    private static final String MODE = "DayFragment.MODE";
    private static final String ALL_DOCTORS = "DayFragment.ALL_DOCTORS";

    private Day mDay;
    private ArrayList<DayPart> mParts;
    private DayPart mDefaultPart;
    /**
     * True until the parts are first built: the page then opens on all doctors, whatever part was
     * set before.
     */
    private boolean mShowAll;
    private Callback mCallback;
    private UpdateDayCalllback mUpdateCallback;
    private ArrayAdapter<String> mAdapter;

    /**
     * allDoctors: open on the all-doctors part (the host labels the filter so after a calendar
     * pick). The clinic id is not needed: the day's sessions carry their clinic.
     */
    public static DayFragment createFragment(Day day, Specialization specialization, String title, String address,
                                             int mode, boolean allDoctors, long clinicId) {
        Bundle args = new Bundle();
        args.putParcelable(DAY, day);
        args.putSerializable(SPECIALIZATION, specialization);
        args.putString(TITLE, title);
        args.putString(ADDRESS, address);
        args.putInt(MODE, mode);
        args.putBoolean(ALL_DOCTORS, allDoctors);
        DayFragment fragment = new DayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public <T extends Callback & UpdateDayCalllback> void setCallback(T callback) {
        mCallback = callback;
        mUpdateCallback = callback;
        reportParts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowAll = requireArguments().getBoolean(ALL_DOCTORS);
        if (mDay == null) mDay = requireArguments().getParcelable(DAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        Bundle args = requireArguments();
        boolean doctorMode = args.getInt(MODE) != 1;
        Specialization specialization = (Specialization) args.getSerializable(SPECIALIZATION);

        StringBuilder header = new StringBuilder(DateUtils.dateToStr(mDay.getDate()));
        for (String line : new String[]{args.getString(TITLE),
                doctorMode && specialization != null ? specialization.getServiceName() : null, args.getString(ADDRESS)})
            if (line != null) header.append('\n').append(line);
        TextView headerView = view.findViewById(R.id.scr_header);
        headerView.setText(header);
        headerView.setVisibility(View.VISIBLE);

        // An order at a convenient time goes to a doctor, so only doctor pages offer it.
        if (doctorMode) {
            Button convTime = view.findViewById(R.id.scr_action);
            convTime.setText(R.string.scr_convenient_time);
            convTime.setVisibility(View.VISIBLE);
            convTime.setOnClickListener(v -> mCallback.onConvTimePressed(mDay.getDate()));
        }

        ListView list = view.findViewById(R.id.scr_list);
        TextView empty = view.findViewById(R.id.scr_empty);
        empty.setText(R.string.scr_no_sessions);
        list.setEmptyView(empty);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, v, position, id) ->
                mCallback.onSelectSession(mDefaultPart.getSessions().get(position)));

        buildParts();
        updateTable();
        return view;
    }

    /**
     * Rebuilds the parts from the day. The part shown before stays chosen when its doctor still
     * has sessions; otherwise all doctors are shown.
     */
    private void buildParts() {
        ArrayList<Session> all = new ArrayList<>(mDay.getSessions());
        Collections.sort(all, (a, b) -> a.getStart().compareTo(b.getStart()));
        LinkedHashMap<String, ArrayList<Session>> byDoctor = new LinkedHashMap<>();
        for (Session session : all) {
            if (!byDoctor.containsKey(session.getDoctor())) byDoctor.put(session.getDoctor(), new ArrayList<>());
            byDoctor.get(session.getDoctor()).add(session);
        }
        mParts = new ArrayList<>();
        mParts.add(new DayPart(getString(R.string.all_doctors), all));
        for (ArrayList<Session> sessions : byDoctor.values())
            mParts.add(new DayPart(sessions.get(0).getDoctorName(), sessions));

        DayPart chosen = mParts.get(0);
        if (!mShowAll && mDefaultPart != null)
            for (DayPart part : mParts)
                if (TextUtils.equals(part.getDoctorName(), mDefaultPart.getDoctorName())) chosen = part;
        mShowAll = false;
        mDefaultPart = chosen;
        reportParts();
    }

    private void reportParts() {
        if (mUpdateCallback == null || mParts == null) return;
        mUpdateCallback.setDefaultParts(mParts, mDefaultPart);
        // The first part is everyone; a choice is offered only with two or more doctors.
        if (mParts.size() > 2)
            mUpdateCallback.setVisibleEnable();
        else
            mUpdateCallback.hideDrawableDropdown();
    }

    public void setDefaultPart(DayPart part) {
        mDefaultPart = part;
    }

    public void updateTable() {
        if (mAdapter == null || mDefaultPart == null) return;
        mAdapter.clear();
        for (Session session : mDefaultPart.getSessions())
            mAdapter.add(DateUtils.timeToStr(session.getStart())
                    + (session.getDoctorName() == null ? "" : "  " + session.getDoctorName()));
    }

    public void setBaseDay(Day day) {
        mDay = day;
        if (mParts != null) buildParts();
    }

    /**
     * Drops a booked session from the day itself, so the calendar's counts follow.
     */
    public void removeSession(Session session) {
        for (Iterator<Session> it = mDay.getSessions().iterator(); it.hasNext(); )
            if (it.next().getId() == session.getId()) it.remove();
        if (mParts != null) buildParts();
    }

    /**
     * The session was taken by someone else: it leaves the table at once.
     */
    public void deleteDayFromTable(Session session) {
        removeSession(session);
        updateTable();
    }
}
