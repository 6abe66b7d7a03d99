package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.remote.facades.ClientFacade;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

/**
 * The cabinet: analyses, planned visits and past visits, each with the count kept locally.
 */
public class MyCabinetFragment extends Fragment {

    public interface Callbacks {
        void onItemAnalyzesPress();

        void onItemScheduledPress();

        void onItemPastPress();
    }

    private Callbacks mCallbacks;

    public static MyCabinetFragment createFragment() {
        return new MyCabinetFragment();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        view.findViewById(R.id.scr_empty).setVisibility(View.GONE);
        ClientFacade facade = NetworkModule.CLIENT_FACADE;
        ListView list = view.findViewById(R.id.scr_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.scr_cabinet_analyzes, facade.getAnalyzesCount()),
                getString(R.string.scr_cabinet_scheduled, facade.getScheduledCount()),
                getString(R.string.scr_cabinet_past, facade.getPastVisitsCount())}));
        list.setOnItemClickListener((parent, v, position, id) -> {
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
}
