/*
 * Shows the saved patient's planned visits in a list and lets each one be cancelled. On view
 * creation two requests fetch visits of type "specialization" and "diagnostic" with status "PLN".
 * Each successful answer is merged into the shared totalResult list, which is re-sorted and handed
 * to a fresh ScheduledAdapter. Each row's cancel button opens a yes/no dialog; confirming sends a
 * cancel request, and on success the row is removed from that same list. A single progress dialog,
 * held in progressDialog, is opened and closed by showWaiter and hideWaiter around these requests.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu.myCabinet;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.presentation.dialogs.ToDialog;
import ua.com.dornetra.odrex.presentation.dialogs.YesNoDialog;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.DateUtils;
import ua.com.dornetra.odrex.utils.ui.old.DividerItemDecoration;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

public class ScheduledFragment extends Fragment {

    /**
     * Dialog shown only for the maintenance-mode error; it is built once per view creation and
     * reused by both list requests and by row cancellations.
     */
    private ToDialog toDialog;
    /**
     * Visits gathered from both requests. The adapter keeps this same list object rather than a
     * copy, so a row removed by a cancellation also leaves this list.
     */
    private ArrayList<Visit> totalResult  = new ArrayList<>();
    private RecyclerView rvResultsList;
    private TextView tvEmptyList;
    /**
     * Current wait dialog, or null when none is showing; hideWaiter relies on the null to make
     * repeated calls harmless.
     */
    private ProgressDialog progressDialog;

    /**
     * Factory that attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static ScheduledFragment createFragment() {
        Bundle args = new Bundle();
        ScheduledFragment fragment = new ScheduledFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_scheduled, container, false);
        setHasOptionsMenu(true);
        // The activity cast needs the fragment to be hosted by a BaseActivity.
        toDialog = new ToDialog(requireContext(), (BaseActivity) requireActivity());
        tvEmptyList = rootView.findViewById(R.id.fs_text_list_empty);
        rvResultsList = rootView.findViewById(R.id.fs_results_list);
        rvResultsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvResultsList.addItemDecoration(new DividerItemDecoration(getContext()));
        updateToolbar();
        // Both requests run at once and may answer in either order; each answer is merged into
        // totalResult, emptied first since a view recreated from the back stack loads again.
        totalResult.clear();
        getScheduledVisitsSpecialization();
        getScheduledVisitsDiagnostic();
        return rootView;
    }

    /**
     * Acts only on the error whose name is MAINTENANCE_MODE; other errors are ignored here. The
     * visibility check keeps a second failure from showing the dialog again while it is already
     * open.
     */
    private void showTODialog(final Error pError) {
        if (pError.name().equals("MAINTENANCE_MODE")) {
            if (!toDialog.isVisible())
                toDialog.show();
        }
    }

    private void updateToolbar() {
        if (getActivity() != null) {
            // The cast ties this fragment to MainActivity, whose toolbar then shows the saved
            // patient and the planned-visit title.
            OdrexToolbarUtils toolbarUtils = new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar());
            toolbarUtils.showScreenAndPatient(App.CLIENT_PREFS.getSavedPatient(), R.string.rmc_planned_visit);
        }
    }

    /**
     * Builds three visits in memory, all with the same parsed date; names carry the index 0 to 2
     * and addresses are numbered 1 to 3. If parsing throws, the stack trace is printed and the
     * date stays null.
     */
    private ArrayList<Visit> getVisits() {
        ArrayList<Visit> vis = new ArrayList<Visit>() ;
        for (int index = 0; index < 3; index++) {
            Visit tmp = new Visit();
            tmp.setClinicName("Raskidaylovskaya");
            Clinic tmpClinic = new Clinic();
            tmpClinic.setAddress("ulica " + (index + 1));
            tmp.setClinic(tmpClinic);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date time = null;
            try {
                time = sdf.parse("21/6/2016");
            } catch (Exception e) {
                e.printStackTrace();
            }
            tmp.setDiagnosticName("Diagnostic " + (index));
            tmp.setDoctorName("Doctor " + (index));
            tmp.setSpecializationName("spec " + (index));
            tmp.setDateTime(time);
            vis.add(tmp);
        }
        return vis;
    }

    /**
     * Sorts the given list in place by the reverse of Visit's natural ordering, then shows it with
     * a new adapter and hides the empty-list text.
     */
    private void showVisits(ArrayList<Visit> pVisits) {
        Collections.sort(pVisits, Collections.reverseOrder());
        rvResultsList.setVisibility(View.VISIBLE);
        tvEmptyList.setVisibility(View.GONE);
        rvResultsList.setAdapter(new ScheduledAdapter(pVisits));
    }

    private void getScheduledVisitsSpecialization(){
        // On failure the error text is shown in place of the list, unless the other request has
        // already filled it.
        NetworkModule.CLIENT_FACADE.getScheduledVisits(AccessMode.BOTH, "specialization", "PLN", new OperationResult<ArrayList<Visit>>() {
            @Override
            public void willHaveToWait() {
                showWaiter();
            }

            @Override
            public void success(ArrayList<Visit> visits) {
                // Success closes the wait dialog and merges this answer into the list.
                hideWaiter();
                setVisitToAdapter(visits);
            }

            @Override
            public void failure(Error pError, String pCause) {
                hideWaiter();
                // For example, if the other request already brought 2 visits, this failure leaves
                // those rows showing and only the maintenance dialog may appear.
                if (totalResult.isEmpty()) {
                    rvResultsList.setVisibility(View.GONE);
                    tvEmptyList.setVisibility(View.VISIBLE);
                    tvEmptyList.setText(pError.getText());
                }
                showTODialog(pError);
            }

            @Override
            public void failureEmailIsNotVerified() {
                hideWaiter();
                // The error dialog is raised with the fragment's current context.
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
            }
        });
    }


    /**
     * Same request for diagnostic visits. Its answers feed the same merge, and its failure uses
     * the same rule of showing the error text only while nothing is listed.
     */
    private void getScheduledVisitsDiagnostic(){
        NetworkModule.CLIENT_FACADE.getScheduledVisits(AccessMode.BOTH, "diagnostic", "PLN", new OperationResult<ArrayList<Visit>>() {
            @Override
            public void willHaveToWait() {}

            @Override
            public void success(ArrayList<Visit> visits) {
                setVisitToAdapter(visits);
            }

            @Override
            public void failure(Error pError, String pCause) {
                hideWaiter();
                if (totalResult.isEmpty()) {
                    rvResultsList.setVisibility(View.GONE);
                    tvEmptyList.setVisibility(View.VISIBLE);
                    tvEmptyList.setText(pError.getText());
                }
                showTODialog(pError);
            }

            @Override
            public void failureEmailIsNotVerified() {
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
            }
        });
    }
    /**
     * Merges one answer into totalResult. An empty answer while nothing is listed shows the
     * empty-list text. For example, if specialization returns 0 visits first, the empty text
     * appears; if diagnostic then returns 2, the else branch adds them, sorts and shows the list.
     * If the first answer had 3 visits and the second 0, the else branch only re-sorts the same 3.
     */
    private void setVisitToAdapter(ArrayList<Visit> visits) {
        if (visits.size() == 0 && totalResult.isEmpty()){
            rvResultsList.setVisibility(View.GONE);
            tvEmptyList.setVisibility(View.VISIBLE);
            tvEmptyList.setText(R.string.fs_text_list_empty);
        }else {
            totalResult.addAll(visits);
            // Sorting after every merge keeps the order independent of which answer came first.
            Collections.sort(totalResult, Collections.reverseOrder());
            rvResultsList.setVisibility(View.VISIBLE);
            tvEmptyList.setVisibility(View.GONE);
            // A new adapter is made on every merge.
            rvResultsList.setAdapter(new ScheduledAdapter(totalResult));
        }
    }

    private class ScheduledAdapter extends RecyclerView.Adapter<ScheduledAdapter.ScheduledHolder> {
        private ArrayList<Visit> mVisitArrayList;

        /**
         * Stores the caller's list itself, so changes made through removeAt are seen by whoever
         * passed it in.
         */
        ScheduledAdapter(ArrayList<Visit> pVisitArrayList) {
            mVisitArrayList = pVisitArrayList;
        }

        @Override
        public ScheduledHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated through the hosting activity's inflater.
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.row_scheduled, parent, false);
            return new ScheduledHolder(view);
        }

        @Override
        public void onBindViewHolder(ScheduledHolder holder, int position) {
            // The position is passed along so the holder can look at the previous item for the
            // month header.
            holder.bindScheduled(mVisitArrayList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mVisitArrayList.size();
        }

        /**
         * Removes from the shared list and notifies the removal first, so the rows after it move
         * up before they are rebound.
         */
        void removeAt(int position) {
            mVisitArrayList.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their month headers follow the row before.
            notifyItemRangeChanged(position, mVisitArrayList.size());
        }

        class ScheduledHolder extends RecyclerView.ViewHolder{
            /**
             * Replaced on each bind; the button's listener reads this field when clicked.
             */
            private YesNoDialog cancelVisitDialog;

            private TextView mFirstLine;
            private TextView mSecondLine;
            private TextView mAddress;
            private Button mDeleteBtn;
            private TextView mDetails;
            private TextView mDate;
            private TextView mDayOfWeek;
            private TextView mMonth;

            ScheduledHolder(View view) {
                super(view);
                mDeleteBtn = view.findViewById(R.id.rs_btn_cancel);
                mFirstLine = view.findViewById(R.id.rs_firstline);
                mSecondLine = view.findViewById(R.id.rs_secondline);
                mAddress = view.findViewById(R.id.rs_address);
                mDetails = view.findViewById(R.id.rs_details);
                mDate = view.findViewById(R.id.rs_date_circle_tv);
                mDayOfWeek = view.findViewById(R.id.rc_week_day);
                mMonth = view.findViewById(R.id.rs_month_tv_lay);
            }

            /**
             * The position picks the previous row, whose month decides the header.
             */
            void bindScheduled(Visit pVisit, int pPosition) {
                // A visit with no specialization name is treated as a diagnostic one: the doctor
                // line is hidden and the diagnostic name takes the second line.
                if (pVisit.getSpecializationName() == null) {
                    mFirstLine.setVisibility(View.GONE);
                    mSecondLine.setText(pVisit.getDiagnosticName());
                } else {
                    mFirstLine.setVisibility(View.VISIBLE);
                    mFirstLine.setText(pVisit.getDoctorName());
                    mSecondLine.setText(pVisit.getSpecializationName());
                }

                Date dateTime = pVisit.getDateTime();

                Resources resources = getActivity().getResources();
                int color = ResourcesCompat.getColor(resources, R.color.colorAccent, null);
                // The mask drops the alpha byte and keeps six hex digits, so a colour int of
                // 0xFF123456 becomes "#123456", ready for the HTML string.
                String hexColor = String.format("#%06X", (0xFFFFFF & color));
                String date = DateUtils.dateToStr(dateTime);
                String time = DateUtils.timeToStr(dateTime);
                mDate.setText(DateUtils.getDayStr(dateTime));
                mDayOfWeek.setText(DateUtils.getDayOfWeekStr(dateTime));
                // Month, day number and weekday all come from the same visit date through
                // DateUtils.
                String tempMonth = DateUtils.getMonthStr(dateTime);
                // Month header is shown only when the month changes from the previous row in the
                // list, and hidden otherwise, since a recycled row may still show one
                String previousMonth = pPosition > 0 ? DateUtils.getMonthStr(mVisitArrayList.get(pPosition - 1).getDateTime()) : "";
                if (!previousMonth.equals(tempMonth)) {
                    mMonth.setVisibility(View.VISIBLE);
                    mMonth.setText(tempMonth);
                } else {
                    mMonth.setVisibility(View.GONE);
                }

                // The colour, date and time fill the resource's format arguments in that order,
                // and the result is read as HTML so its markup is applied.
                Spanned borderText = Html.fromHtml(resources.getString(R.string.visit_price_temp, hexColor, date, time));
                mDetails.setText(borderText);

                // Expects every visit to carry a clinic; the address is read from it directly.
                mAddress.setText(pVisit.getClinic().getAddress());

                // A new dialog per bind, so it always carries the visit of the row's current
                // binding.
                cancelVisitDialog = new YesNoDialog(getContext(), R.string.cancel_visit,
                        new YesNoDialog.Callbacks() {
                            @Override
                            public void onClickYes() {
                                // The visit is captured from this bind, not looked up by position.
                                cancelVisit(pVisit);
                            }

                            @Override
                            public void onClickNo() {

                            }
                        });
                // The click reads the field at that moment, so it opens the dialog of the latest
                // bind.
                mDeleteBtn.setOnClickListener(v -> cancelVisitDialog.show());
            }

            void cancelVisit(Visit visit) {
                // On success the visit's row is removed locally without reloading the list; it is
                // looked up then, since other removals or a late answer may have moved it.
                NetworkModule.CLIENT_FACADE.cancelScheduledVisit(NetworkModule.CLIENT_FACADE.getClient(), visit, new OperationResult<Boolean>() {
                    @Override
                    public void willHaveToWait() {
                        // The wait dialog is shared with the list requests, since it is the
                        // fragment's single progressDialog.
                        showWaiter();
                    }

                    @Override
                    public void success(Boolean result) {
                        hideWaiter();
                        // indexOf goes by Visit's equality. A result of -1 means the visit is no
                        // longer listed, and then nothing is removed.
                        int position = mVisitArrayList.indexOf(visit);
                        if (position >= 0) removeAt(position);
                    }

                    @Override
                    public void failure(Error pError, String pCause) {
                        // A failure arriving after the fragment is detached is dropped before any
                        // dialog, toast or context is used.
                        if (!isAdded()) return;
                        hideWaiter();
                        // Maintenance errors open the dedicated dialog; any other error becomes a
                        // short toast with the error text.
                        if (pError.name().equals("MAINTENANCE_MODE"))
                            showTODialog(pError);
                        else
                            Toast.makeText(getContext(), pError.getText(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void failureEmailIsNotVerified() {
                        hideWaiter();
                        App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(),getContext());
                    }
                });
            }
        }
    }

    /**
     * Each call builds a new ProgressDialog on the current activity with the please-wait text.
     */
    private void showWaiter(){
        // A new dialog is created on each call, so an earlier one still shown is closed first.
        hideWaiter();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
    }

    /**
     * Closes and forgets the current wait dialog; with none open it does nothing, so every
     * callback may call it freely.
     */
    private void hideWaiter(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
