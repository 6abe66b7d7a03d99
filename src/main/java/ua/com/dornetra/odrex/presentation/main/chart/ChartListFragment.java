/*
 * Lists each analysis of the client with its recorded values. One request loads the analyses and
 * adds a title-only row for each. Then one request per analysis loads its values and replaces that
 * row, by index, with the title followed by one date and value line per value. The rows list backs
 * the adapter, so every change is followed by notifyDataSetChanged. The empty view shows a load
 * error, a no-data note or the failure text.
 */
package ua.com.dornetra.odrex.presentation.main.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.analyses.AnalysesListResponse;
import ua.com.dornetra.odrex.data.analyses.AnalyzeChartData;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.DateUtils;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

/**
 * Dynamic indicators: every analysis with its values over time, one "date — value" line each.
 * The facade reports a failed load as a null list.
 */
public class ChartListFragment extends Fragment {

    /**
     * Shared by the adapter and both callbacks; a row's index is the analysis's position in the
     * loaded list.
     */
    private final ArrayList<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmpty;

    public static ChartListFragment createFragment() {
        return new ChartListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        ListView list = view.findViewById(R.id.scr_list);
        mEmpty = view.findViewById(R.id.scr_empty);
        list.setEmptyView(mEmpty);
        // Cleared before the new adapter wraps it, so a recreated view does not keep old rows.
        mRows.clear();
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, mRows);
        list.setAdapter(mAdapter);
        // The screen and patient are shown in the toolbar only when the host is MainActivity;
        // other hosts skip this.
        if (getActivity() instanceof MainActivity)
            new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar())
                    .showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.scr_dynamic);

        NetworkModule.CLIENT_FACADE.getAnalyzesList(new OperationResult<ArrayList<AnalysesListResponse.Data>>() {
            @Override
            public void success(ArrayList<AnalysesListResponse.Data> analyses) {
                // Set before any row is added, so an empty list shows the no-data text and a null
                // one shows a load error.
                mEmpty.setText(analyses == null ? R.string.scr_load_error : R.string.scr_no_data);
                if (analyses == null) return;
                for (int i = 0; i < analyses.size(); i++) {
                    mRows.add(analyses.get(i).getTitle());
                    // The title row is added before its values are requested, so that index exists
                    // when they arrive; rows are rewritten in whatever order the answers come.
                    loadValues(i, analyses.get(i));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(Error error, String message) {
                // Uses the error's text when there is one, otherwise the raw message.
                mEmpty.setText(error != null ? error.getText() : message);
            }

            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
            }
        });
        return view;
    }

    private void loadValues(int row, AnalysesListResponse.Data analysis) {
        NetworkModule.CLIENT_FACADE.getAnalyzesChart(analysis.getId(), new OperationResult<ArrayList<AnalyzeChartData>>() {
            @Override
            public void success(ArrayList<AnalyzeChartData> values) {
                // Each value line is the date from DateUtils.dateToStr, a dash, and the value in
                // DecimalFormat "0.###", which keeps at most three decimals and drops trailing
                // zeros: 12.50 shows as 12.5, 3.14159 as 3.142 and 7.0 as 7.
                StringBuilder text = new StringBuilder(analysis.getTitle());
                // A null value list keeps the title and adds a load-error line, while a failure
                // leaves the title-only row untouched.
                if (values == null)
                    text.append('\n').append(mEmpty.getContext().getString(R.string.scr_load_error));
                else
                    for (AnalyzeChartData value : values)
                        text.append('\n').append(DateUtils.dateToStr(value.getDate())).append(" — ")
                                .append(new DecimalFormat("0.###").format(value.getValue()));
                // Replaces rather than inserts, so the row count stays equal to the number of
                // analyses.
                mRows.set(row, text.toString());
                mAdapter.notifyDataSetChanged();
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
        });
    }
}
