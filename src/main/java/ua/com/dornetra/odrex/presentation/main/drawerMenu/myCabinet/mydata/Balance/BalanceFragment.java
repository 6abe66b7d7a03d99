/*
 * Lists the saved patient's balances, one row per balance with its title and formatted amount,
 * using only locally stored data and no request.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet.mydata.Balance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.remote.model.Patient;

/**
 * The balances of the saved patient, as the last profile load brought them.
 */
public class BalanceFragment extends Fragment {

    public static BalanceFragment createFragment() {
        return new BalanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        ListView list = view.findViewById(R.id.scr_list);
        TextView empty = view.findViewById(R.id.scr_empty);
        // Nothing is loaded, so the empty text can be final from the start.
        empty.setText(R.string.scr_no_data);
        list.setEmptyView(empty);
        ArrayList<String> rows = new ArrayList<>();
        // With no saved patient or no balances, the rows stay empty and the empty view shows
        // instead.
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        if (patient != null && patient.getBalances() != null)
            for (Patient.Balance balance : patient.getBalances())
                rows.add(balance.getTitle() + "\n" + getString(R.string.scr_price_value, balance.getAmount()));
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        return view;
    }
}
