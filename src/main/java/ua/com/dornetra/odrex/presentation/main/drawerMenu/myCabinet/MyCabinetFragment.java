/*
 * Shows a three-row menu of analyses, scheduled visits and past visits, each row carrying a count
 * read from ClientFacade. The cached counts are drawn at once, then five list requests start. Each
 * successful answer redraws the rows from the facade's counts. A tap is routed to the host by row
 * position, so setCallbacks must be called before the user can tap a row.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.facades.ClientFacade;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

/**
 * The cabinet: analyses, planned visits and past visits, each with the count kept locally. The
 * lists are asked for at once, so the counts are the current patient's as soon as they answer.
 */
public class MyCabinetFragment extends Fragment {

    public interface Callbacks {
        void onItemAnalyzesPress();

        void onItemScheduledPress();

        void onItemPastPress();
    }

    private Callbacks mCallbacks;
    private ArrayAdapter<String> mAdapter;

    public static MyCabinetFragment createFragment() {
        return new MyCabinetFragment();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        // The list always holds exactly three rows, so the empty view is never needed.
        view.findViewById(R.id.scr_empty).setVisibility(View.GONE);
        ClientFacade facade = NetworkModule.CLIENT_FACADE;
        ListView list = view.findViewById(R.id.scr_list);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        // Draws the cached counts before any request answers, so the screen is never blank.
        showCounts();
        // Five requests in all: analyses, then a planned ("PLN") and a finished ("FIN") request
        // for each of the two visit types. Each gets its own callback.
        facade.getAnalyzes(countsAfter());
        for (String visitType : new String[]{"specialization", "diagnostic"}) {
            facade.getScheduledVisits(AccessMode.BOTH, visitType, "PLN", countsAfter());
            facade.getPastVisits(AccessMode.BOTH, visitType, "FIN", countsAfter());
        }
        list.setOnItemClickListener((parent, v, position, id) -> {
            // The positions follow the order in which showCounts adds its rows. Any position past
            // 1 is treated as past visits.
            if (position == 0)
                mCallbacks.onItemAnalyzesPress();
            else if (position == 1)
                mCallbacks.onItemScheduledPress();
            else
                mCallbacks.onItemPastPress();
        });
        if (getActivity() instanceof MainActivity)
            new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar())
                    .showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.menu_my_cabinet);
        return view;
    }

    /**
     * Rebuilds all three rows in a fixed order. Each count is formatted into its string resource,
     * so a count of 3 fills that resource's placeholder with 3.
     */
    private void showCounts() {
        ClientFacade facade = NetworkModule.CLIENT_FACADE;
        mAdapter.clear();
        mAdapter.add(getString(R.string.scr_cabinet_analyzes, facade.getAnalyzesCount()));
        mAdapter.add(getString(R.string.scr_cabinet_scheduled, facade.getScheduledCount()));
        mAdapter.add(getString(R.string.scr_cabinet_past, facade.getPastVisitsCount()));
    }

    /** Shows the counts again once a list has been cached; a failed list leaves them as they are. */
    private <T> OperationResult<T> countsAfter() {
        // The method is generic, so one factory can serve requests whose results have different
        // list types.
        return new OperationResult<T>() {
            @Override
            public void success(T data) {
                // An answer can arrive after the fragment has left its activity, and getString
                // would then throw, so the redraw is skipped.
                if (isAdded()) showCounts();
            }

            @Override
            public void failure(Error error, String message) {
            }

            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
            }
        };
    }
}
