/*
 * Shows the patient's analyses in a list grouped under year headers, and opens a tapped row in
 * DocumentActivity. Building the view sets up the list and the toolbar and starts the analyses
 * request. That request's callbacks switch between the list, an empty or error text and a progress
 * dialog. Once the view exists, a settings request decides whether the chart menu item shows. Its
 * flag is kept in mChartVisible and applied whenever the options menu exists. A maintenance-mode
 * error from either request opens the shared ToDialog.
 */
package ua.com.dornetra.odrex.presentation.main.documents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Analyze;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.SettingsResponse;
import ua.com.dornetra.odrex.presentation.dialogs.ToDialog;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.DateUtils;
import ua.com.dornetra.odrex.utils.ui.old.DividerItemDecoration;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

public class AnalyzesFragment extends Fragment {

    /**
     * Shown in place of the list, holding either the empty-list text or the error text of a failed
     * request.
     */
    private TextView mListEmpty;
    private RecyclerView resultsList;
    /**
     * Set by showWaiter and cleared by hideWaiter; null means no wait dialog is up.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until onCreateOptionsMenu runs; while it is null, a settings reply only stores its
     * flag.
     */
    private MenuItem mChartMenuItem;
    /**
     * Last chart flag from settings; it stays false until a reply arrives, so the chart item
     * starts hidden.
     */
    private boolean mChartVisible;
    /**
     * One dialog per view, shared by the settings and analyses callbacks so that its isVisible
     * check can stop a second show.
     */
    private ToDialog toDialog;

    public static AnalyzesFragment createFragment() {
        return new AnalyzesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analyzes, container, false);
        // Without this, onCreateOptionsMenu is never called and the chart item is never found.
        setHasOptionsMenu(true);
        // The host must be a BaseActivity; updateToolbar and the chart menu action further cast it
        // to MainActivity.
        toDialog = new ToDialog(requireContext(), (BaseActivity)requireActivity());
        mListEmpty = view.findViewById(R.id.fa_text_list_empty);
        resultsList = view.findViewById(R.id.fa_results_list);
        resultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultsList.addItemDecoration(new DividerItemDecoration(getContext()));
        updateToolbar();
        // Runs on each view creation, so coming back after the view was destroyed fetches the list
        // again.
        getAnalyzes();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The reply is kept, so a menu built before or after it shows the chart item as it says.
        loadEnableChartLogic();
    }

    private void updateToolbar() {
        if (getActivity() != null) {
            // The toolbar belongs to the host, so the host must be a MainActivity.
            OdrexToolbarUtils odrexToolbarUtils = new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar());
            odrexToolbarUtils.showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.dyn_showing);
        }
    }

    private void loadEnableChartLogic() {
        NetworkModule.CLIENT_FACADE.getSettings(new OperationResult<SettingsResponse>() {

            @Override
            public void willHaveToWait() {

            }

            @Override
            public void success(SettingsResponse result) {
                enableAnalysesChartMenu(result.getData().isDynamicAnalyzesCharts());
            }

            @Override
            public void failure(Error error, String message) {
                showTODialog(error);
            }

            @Override
            public void failureEmailIsNotVerified() {

            }
        });
    }

    private void showTODialog(Error error) {
        // Compared by enum constant name, so only maintenance mode opens the dialog; other errors
        // leave it alone and callers show their own text.
        if (error.name().equals("MAINTENANCE_MODE")) {
            if (!toDialog.isVisible()) {
                toDialog.show();
            }
        }
    }

    private ArrayList<Analyze> fillAnal() {
        ArrayList<Analyze> analyses = new ArrayList<>();
        Analyze analyze = new Analyze();
        analyze.setTitle("jdbfvjdhjd");
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = formatter.parse("11-11-2012");
        } catch (Exception e) {
        }
        analyze.setDate(date);
        analyze.setId(2L);
        Analyze analyze2 = new Analyze();
        analyze2.setTitle("aaaaaa");
        analyze2.setDate(date);
        analyze2.setId(3L);
        Analyze analyze3 = new Analyze();
        analyze3.setTitle("trrr");
        try {
            date = formatter.parse("11-11-2017");
        } catch (Exception e) {
        }
        analyze3.setDate(date);
        analyze3.setId(3L);
        analyses.add(analyze);
        analyses.add(analyze2);
        analyses.add(analyze3);
        return analyses;
    }

    private void getAnalyzes() {
        NetworkModule.CLIENT_FACADE.getAnalyzes(new OperationResult<ArrayList<Analyze>>() {
            @Override
            public void willHaveToWait() {
                // The dialog shown here is dismissed by hideWaiter in success or failure.
                showWaiter();
            }

            @Override
            public void success(ArrayList<Analyze> analyzeArrayList) {
                if (analyzeArrayList.size() == 0) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mListEmpty.setText(R.string.fa_text_list_empty);
                    resultsList.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.GONE);
                    resultsList.setVisibility(View.VISIBLE);
                    // Sorted by Analyze's own compareTo and then reversed, so the adapter gets the
                    // reverse of natural order; the year headers assume rows of one year end up
                    // next to each other.
                    Collections.sort(analyzeArrayList);
                    Collections.reverse(analyzeArrayList);
                    // A new adapter per reply, holding this same sorted list.
                    resultsList.setAdapter(new AnalyzesAdapter(analyzeArrayList));
                }
                hideWaiter();
            }

            @Override
            public void failure(Error error, String message) {
                hideWaiter();
                mListEmpty.setVisibility(View.VISIBLE);
                // The text comes from the error constant; the server message argument is not
                // shown.
                mListEmpty.setText(error.getText());
                showTODialog(error);
            }

            @Override
            public void failureEmailIsNotVerified() {

                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());

            }

        });
    }

    /**
     * Binds each Analyze row and adds a year header above the first row of each year.
     */
    private class AnalyzesAdapter extends RecyclerView.Adapter<AnalyzesHolder> {
        private ArrayList<Analyze> mAnalyzeArrayList;

        AnalyzesAdapter(ArrayList<Analyze> analyzeArrayList) {
            mAnalyzeArrayList = analyzeArrayList;
        }

        @NonNull
        @Override
        public AnalyzesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.row_analyzes, parent, false);
            return new AnalyzesHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AnalyzesHolder holder, int position) {
            Analyze analyze = mAnalyzeArrayList.get(position);
            // For dates in 2017, 2017 and 2012 the header shows at positions 0 and 2 only.
            int year = getYear(analyze.getDate());
            // The first row of each year, by position, gets the header, whatever order rows bind in.
            boolean show = position == 0 || getYear(mAnalyzeArrayList.get(position - 1).getDate()) != year;
            holder.bindAnalyze(analyze, show);
        }

        @Override
        public int getItemCount() {
            return mAnalyzeArrayList.size();
        }
    }

    /**
     * Field initializers run after super(itemView), so itemView is already set; each view is
     * looked up once per holder and reused at every bind.
     */
    private class AnalyzesHolder extends RecyclerView.ViewHolder {
        private TextView mNameVisit = itemView.findViewById(R.id.ra_speciality);
        private TextView mDateVisit = itemView.findViewById(R.id.ra_date);
        private LinearLayout mContainerLL = itemView.findViewById(R.id.ra_item_scheduled);
        private LinearLayout dateLayout = itemView.findViewById(R.id.date_layout);
        private TextView tvDate = itemView.findViewById(R.id.tv_date);

        AnalyzesHolder(View itemView) {
            super(itemView);
        }

        void bindAnalyze(final Analyze analyze, boolean showDate) {
            if(showDate) {
                try {
                    // recycled holders may have the year header hidden
                    dateLayout.setVisibility(View.VISIBLE);
                    // A null date makes Calendar.setTime throw, and the catch then hides the
                    // header instead of crashing the bind.
                    tvDate.setText("" + getYear(analyze.getDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                    dateLayout.setVisibility(View.GONE);
                }
            } else {
                dateLayout.setVisibility(View.GONE);
            }

            mNameVisit.setText(analyze.getTitle());
            mDateVisit.setText(DateUtils.dateToStr(analyze.getDate()));
            // The listener is replaced at every bind, so a recycled row opens the analysis it now
            // shows.
            mContainerLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file name passed on is the title and the formatted date, joined by one
                    // space.
                    Intent intent = DocumentActivity.createIntent(getContext(), analyze.getId(), analyze.getTitle() + " " + DateUtils.dateToStr(analyze.getDate()));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Stores the flag for a menu built later and applies it now if the item already exists.
     */
    private void enableAnalysesChartMenu(boolean visible) {
        mChartVisible = visible;
        if (mChartMenuItem != null) {
            mChartMenuItem.setVisible(visible);
        }
    }

    private void showWaiter() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
    }

    private void hideWaiter() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled so that a later hideWaiter call does nothing.
            progressDialog = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_analyses_chart, menu);

        mChartMenuItem = menu.findItem(R.id.menu_item_analyses_chart);
        // Applies a flag that arrived before the menu existed.
        enableAnalysesChartMenu(mChartVisible);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Opens the chart screen through the host, but still returns super's result rather than
        // true.
        if (itemId == R.id.menu_item_analyses_chart) {
            if (getActivity() == null) {
                return super.onOptionsItemSelected(item);
            }
            ((MainActivity) getActivity()).showDynamicIndicators();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private int getYear(final Date date) {
        // Calendar.getInstance uses the device time zone, so the year is the local one: 31 Dec
        // 23:30 UTC already counts as the next year east of UTC.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }
}
