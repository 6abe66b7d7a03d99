/*
 * Shows the server's clinic list as a scrolling list, one row per clinic with its title and
 * address. onCreateView builds the list with an empty adapter, updates the toolbar and then
 * requests the clinics; a successful answer fills that same adapter. Tapping a row passes its
 * Clinic to the Callbacks given through setCallbacks. The help button opens a dialog whose Yes
 * button starts a call through MainActivity.
 */
package ua.com.dornetra.odrex.presentation.main.drawerMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.presentation.dialogs.HelpDialog;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

public class AddressesFragment extends Fragment {

    private static final String TAG = "AddressesFragment";

    /**
     * Tap listener for the host; rows read the callbacks field when tapped, so setCallbacks has to
     * run before the user can tap a row.
     */
    public interface Callbacks {
        void onClinicPressed(Clinic clinic);
    }

    private RecyclerView addressList;
    private AddressAdapter addressAdapter;
    private FloatingActionButton helpBtn;
    private HelpDialog helpDialog;

    private Callbacks callbacks;

    public static AddressesFragment createFragment() {
        return new AddressesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clinics, container, false);

        addressList = view.findViewById(R.id.fc_list);
        addressList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created and attached before requestData runs, so the success callback
        // always has an adapter to fill.
        addressAdapter = new AddressAdapter();
        addressList.setAdapter(addressAdapter);

        helpBtn = view.findViewById(R.id.fc_help_btn);
        helpBtn.setOnClickListener(v -> {
            showHelp();
        });

        updateToolbar();
        requestData();
        return view;
    }

    /**
     * Обновляет значение в тулбаре
     */
    private void updateToolbar() {
        // The host activity is cast to MainActivity, so this fragment works only inside
        // MainActivity; while detached, getActivity is null and the toolbar update is skipped.
        if (getActivity() != null) {
            new OdrexToolbarUtils(((MainActivity) getActivity())
                    .getToolbar())
                    .showScreenAndPatient(
                            App.CLIENT_PREFS.getSavedPatient(),
                            R.string.menu_clinics
                    );
        }
    }

    /**
     * Отображает диалоговое окно помощи...
     */
    private void showHelp() {
        // The dialog is built on the first tap and kept for later taps; both buttons hide it, and
        // Yes then places the call.
        if (helpDialog == null) {
            helpDialog = new HelpDialog(getActivity())
                    .setTitle(R.string.help_title)
                    .setText(R.string.help_mess)
                    .setCallback(new HelpDialog.Callbacks() {
                        @Override
                        public void onClickYes() {
                            helpDialog.hide();
                            MainActivity.makeCall(getActivity());
                        }

                        @Override
                        public void onClickNo() {
                            helpDialog.hide();
                        }
                    });
        }
        helpDialog.show();
    }


    /**
     * Запрашивает данные (список клиник) из сервера
     */
    private void requestData() {
        // On success the server's list replaces the adapter's list and every row is redrawn. A
        // failure leaves the list as it was, which is empty on the first load, and says why.
        NetworkModule.CLINIC_FACADE.getClinics(AccessMode.BOTH, new OperationResult<ArrayList<Clinic>>() {
            @Override
            public void success(ArrayList<Clinic> model) {
                addressAdapter.setClinics(model);
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(Error error, String message) {
                // getContext is null once the fragment is detached, so the toast is shown only
                // while it is still added.
                if (isAdded()) Toast.makeText(getContext(), error.getText(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void willHaveToWait() {

            }

            @Override
            public void failureEmailIsNotVerified() {
                // An unverified email gets a dialog rather than a toast, using that error's own
                // string resource.
                App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), getContext());
            }
        });
    }

    /**
     * RecyclerView.Adapter
     */
    class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {
        /**
         * Starts as an empty list, so getItemCount returns 0 and the list shows no rows until data
         * arrives.
         */
        private ArrayList<Clinic> mClinics;

        public AddressAdapter() {
            mClinics = new ArrayList<>();
        }

        @NonNull
        @Override
        public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            View view = li.inflate(R.layout.row_clinics, parent, false);
            return new AddressHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
            Clinic clinic = mClinics.get(position);
            holder.bind(clinic);
        }

        @Override
        public int getItemCount() {
            return mClinics.size();
        }

        public void setClinics(ArrayList<Clinic> clinics) {
            // Only swaps the list reference; the caller must notify the adapter afterwards, as
            // requestData does.
            mClinics = clinics;
        }
    }

    /**
     * RecyclerView.ViewHolder
     */
    class AddressHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Filled by the generated binding class when ButterKnife.bind runs in the constructor,
         * from the rc_title and rc_address views.
         */
        @BindView(R.id.rc_title) TextView tvTitle;
        @BindView(R.id.rc_address) TextView tvAddress;

        /**
         * The clinic bound most recently; holders are reused for other positions, so a tap reports
         * the row shown now.
         */
        private Clinic mClinic;

        public AddressHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(Clinic clinic) {
            mClinic = clinic;
            String title = clinic.getTitle();
            tvAddress.setText(mClinic.getAddress());
            // Line breaks are dropped and no space is put in, so "Clinic\nCentre" is shown as
            // "ClinicCentre".
            if (title.contains("\n")) {
                title = title.replace("\n", "");
            }
            tvTitle.setText(title);
        }

        @Override
        public void onClick(View view) {
            callbacks.onClinicPressed(mClinic);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
