/*
 * Builds one list from two requests for finished visits, one for doctor visits and one for
 * diagnostics. Each answer is added to mVisits, sorted in Visit's natural order, and turned into
 * display rows. A tap hands the matching Visit to the host through Callbacks. setCallbacks must be
 * called before the view is created, because the requests and the taps call mCallbacks without a
 * null check.
 */
package ua.com.dornetra.odrex.presentation.main.diagnostic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.DateUtils;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

/**
 * The patient's past visits, doctors and diagnostics merged, newest first. A tap asks for the
 * visit's result.
 */
public class PastFragment extends Fragment {

    public interface Callbacks {
        void showWaiter();

        void hideWaiter();

        void onDiagnosisPress(Visit visit);
    }

    private Callbacks mCallbacks;
    /**
     * The Visit objects behind the rows. Its indices match mRows because the rows are always
     * rebuilt from it in the same order.
     */
    private final ArrayList<Visit> mVisits = new ArrayList<>();
    /**
     * The backing list of mAdapter, so it is cleared and refilled in place and never replaced.
     */
    private final ArrayList<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmpty;

    public static PastFragment createFragment() {
        return new PastFragment();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        ListView list = view.findViewById(R.id.scr_list);
        mEmpty = view.findViewById(R.id.scr_empty);
        list.setEmptyView(mEmpty);
        // A recreated view would otherwise add the same visits a second time.
        mVisits.clear();
        mRows.clear();
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, mRows);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, v, position, id) -> mCallbacks.onDiagnosisPress(mVisits.get(position)));
        if (getActivity() instanceof MainActivity)
            new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar())
                    .showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.scr_past_visits);
        // The two requests run independently, and each success merges into the shared lists, so
        // the order in which they answer does not matter.
        loadVisits("specialization");
        loadVisits("diagnostic");
        return view;
    }

    private void loadVisits(String visitType) {
        NetworkModule.CLIENT_FACADE.getPastVisits(AccessMode.BOTH, visitType, "FIN", new OperationResult<ArrayList<Visit>>() {
            @Override
            public void willHaveToWait() {
                // Each request shows and hides the waiter on its own, so two calls arrive in each
                // direction.
                mCallbacks.showWaiter();
            }

            @Override
            public void success(ArrayList<Visit> visits) {
                mCallbacks.hideWaiter();
                // The empty text is set only once an answer has come back, so the list does not
                // claim there is no data while it is still loading.
                mEmpty.setText(R.string.scr_no_data);
                mVisits.addAll(visits);
                // The whole list is sorted again after each merge, so the second answer
                // interleaves with the first instead of being appended after it.
                Collections.sort(mVisits);
                mRows.clear();
                // Each row has three lines: date and time, then the diagnostic name when there is
                // no specialization name or "doctor, specialization" otherwise, then the clinic
                // name.
                for (Visit visit : mVisits)
                    mRows.add(DateUtils.dateToStr(visit.getDateTime()) + " " + DateUtils.timeToStr(visit.getDateTime())
                            + "\n" + (visit.getSpecializationName() == null ? visit.getDiagnosticName()
                            : visit.getDoctorName() + ", " + visit.getSpecializationName())
                            + "\n" + visit.getClinicName());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(Error error, String message) {
                mCallbacks.hideWaiter();
                // The error's own text is preferred, and the raw message is used only when no
                // Error is given.
                mEmpty.setText(error != null ? error.getText() : message);
            }

            @Override
            public void failureEmailIsNotVerified() {
                mCallbacks.hideWaiter();
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
            }
        });
    }
}
