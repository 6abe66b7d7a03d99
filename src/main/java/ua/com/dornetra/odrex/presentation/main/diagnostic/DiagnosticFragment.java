/*
 * Builds one list from the Visit in its arguments. With a diagnostic it loads all clinics and
 * keeps those the diagnostic names; otherwise it loads doctors, either of the visit's
 * specialization or of any one. The optional clinic, doctor and personal-doctor id narrow the
 * list. A tap starts ChooseSessionActivity with mode 0 and the doctor, or with mode 1 and the
 * clinic and diagnostic, passing the day unchanged. Every load reports failure through the inner
 * Result class, and showList installs the names with a matching click handler.
 */
package ua.com.dornetra.odrex.presentation.main.diagnostic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Doctor;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.presentation.main.MainActivity;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.ChooseSessionActivity;
import ua.com.dornetra.odrex.utils.ui.old.OdrexToolbarUtils;

/**
 * What can be booked for a visit: the doctors of its specialization, or the clinics that offer its
 * diagnostic. A pick opens the session choice (SessionFragment's mode 0 for a doctor, 1 for a
 * diagnostic). A given clinic, doctor or personal doctor narrows the list; the day is passed on.
 */
public class DiagnosticFragment extends Fragment {

    /**
     * Argument keys that createFragment writes and onCreateView reads back.
     */
    private static final String VISIT = "DiagnosticFragment.VISIT";
    private static final String CLINIC = "DiagnosticFragment.CLINIC";
    private static final String DOCTOR = "DiagnosticFragment.DOCTOR";
    private static final String DAY = "DiagnosticFragment.DAY";
    private static final String PERSONAL_DOCTOR = "DiagnosticFragment.PERSONAL_DOCTOR";

    private ListView mList;
    private TextView mEmpty;
    private Clinic mClinic;
    private Doctor mDoctor;
    private Day mDay;
    private String mPersonalDoctorId;

    /**
     * Same as the full overload with no clinic, doctor, day or personal doctor, so nothing is
     * filtered.
     */
    public static DiagnosticFragment createFragment(Visit visit) {
        return createFragment(visit, null, null, null, null);
    }

    public static DiagnosticFragment createFragment(Visit visit, Clinic clinic, Doctor doctor, Day day, String personalDoctorId) {
        Bundle args = new Bundle();
        args.putSerializable(VISIT, visit);
        args.putSerializable(CLINIC, clinic);
        args.putSerializable(DOCTOR, doctor);
        // Day goes in as a Parcelable and the others as Serializable, and each is read back the
        // same way.
        args.putParcelable(DAY, day);
        args.putString(PERSONAL_DOCTOR, personalDoctorId);
        DiagnosticFragment fragment = new DiagnosticFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scr_list, container, false);
        // mList and mEmpty are assigned here, before any load starts, because every callback below
        // uses them.
        mList = view.findViewById(R.id.scr_list);
        mEmpty = view.findViewById(R.id.scr_empty);
        mList.setEmptyView(mEmpty);
        Bundle args = requireArguments();
        Visit visit = (Visit) args.getSerializable(VISIT);
        mClinic = (Clinic) args.getSerializable(CLINIC);
        mDoctor = (Doctor) args.getSerializable(DOCTOR);
        mDay = args.getParcelable(DAY);
        mPersonalDoctorId = args.getString(PERSONAL_DOCTOR);
        // A visit with no diagnostic is treated as a doctor booking.
        boolean isDoctor = visit.getDiagnostic() == null;
        if (getActivity() instanceof MainActivity)
            new OdrexToolbarUtils(((MainActivity) getActivity()).getToolbar()).showScreenAndPatient(
                    App.CLIENT_PREFS.getSavedPatient(),
                    isDoctor ? R.string.menu_make_an_appointment : R.string.menu_sign_up_for_diagnosis);

        // There are three paths: a diagnostic loads clinics, a specialization loads its doctors,
        // and neither loads the specializations first and then every doctor with a null
        // specialization.
        if (!isDoctor)
            loadClinics(visit.getDiagnostic());
        else if (visit.getSpecialization() != null)
            loadDoctors(visit.getSpecialization());
        else
            // Any doctor (e.g. the personal one): the specializations are loaded first, since the
            // session screen looks up the doctor's one.
            NetworkModule.SPECIALIZATION_FACADE.getSpecializations(new Result<ArrayList<Specialization>>() {
                @Override
                public void success(ArrayList<Specialization> items) {
                    // The loaded list is not read. This only waits for getSpecializations to
                    // succeed before loadDoctors(null), whose tap handler looks a doctor's
                    // specialization up by id.
                    loadDoctors(null);
                }
            });
        return view;
    }

    /**
     * Keeps a doctor only if it passes both filters: the personal-doctor id when set, and the
     * given doctor's id when set. With only a personal id P, the list holds just the doctors whose
     * id equals P; with neither filter, every loaded doctor stays.
     */
    private void loadDoctors(Specialization specialization) {
        NetworkModule.DOCTOR.getDoctors(specialization, new Result<ArrayList<Doctor>>() {
            @Override
            public void success(ArrayList<Doctor> items) {
                ArrayList<Doctor> doctors = new ArrayList<>();
                // doctors and names are filled together, so a tapped position indexes the same
                // doctor.
                ArrayList<String> names = new ArrayList<>();
                for (Doctor doctor : items) {
                    if (mPersonalDoctorId != null && !mPersonalDoctorId.equals(doctor.getId())) continue;
                    if (mDoctor != null && !mDoctor.getId().equals(doctor.getId())) continue;
                    doctors.add(doctor);
                    names.add(doctor.getName());
                }
                showList(names, (parent, v, position, id) -> {
                    Doctor doctor = doctors.get(position);
                    // Without a visit specialization, the doctor's own one is found by its
                    // specialization id through getSpecializationById.
                    Specialization doctorSpecialization = specialization != null ? specialization
                            : NetworkModule.SPECIALIZATION_FACADE.getSpecializationById(doctor.getSpecializationId());
                    // Mode 0 carries the doctor, its specialization, the optional clinic and day,
                    // and the personal id; the diagnostic slot stays null.
                    startActivity(ChooseSessionActivity.createIntent(requireContext(), 0, doctor, doctorSpecialization,
                            mClinic, null, mDay, mPersonalDoctorId));
                });
            }
        });
    }

    /**
     * Loads clinics for AccessMode.BOTH. It keeps those whose id is in the diagnostic's clinic
     * list and, when a clinic was given, only the one with that id. Each row shows the title and
     * the address on two lines.
     */
    private void loadClinics(Diagnostic diagnostic) {
        NetworkModule.CLINIC_FACADE.getClinics(AccessMode.BOTH, new Result<ArrayList<Clinic>>() {
            @Override
            public void success(ArrayList<Clinic> items) {
                ArrayList<Clinic> clinics = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                for (Clinic clinic : items) {
                    if (!diagnostic.getClinics().contains(clinic.getId())) continue;
                    if (mClinic != null && mClinic.getId() != clinic.getId()) continue;
                    clinics.add(clinic);
                    names.add(clinic.getTitle() + "\n" + clinic.getAddress());
                }
                // Mode 1 passes the clinic and the diagnostic, with no doctor, specialization or
                // personal id.
                showList(names, (parent, v, position, id) -> startActivity(ChooseSessionActivity.createIntent(requireContext(), 1,
                        null, null, clinics.get(position), diagnostic, mDay, null)));
            }
        });
    }

    /**
     * Every load shows its failure in place of the list.
     */
    private abstract class Result<T> implements OperationResult<T> {
        /**
         * Shows the error's text, or the raw message when there is no error; success is left to
         * each load.
         */
        @Override
        public void failure(Error error, String message) {
            mEmpty.setText(error != null ? error.getText() : message);
        }

        @Override
        public void willHaveToWait() {
        }

        @Override
        public void failureEmailIsNotVerified() {
        }
    }

    /**
     * The empty text becomes no-data before the adapter is set, so a filter that drops every item
     * shows no-data. The click listener is replaced by the one that matches these names.
     */
    private void showList(ArrayList<String> names, AdapterView.OnItemClickListener onPick) {
        mEmpty.setText(R.string.scr_no_data);
        mList.setAdapter(new ArrayAdapter<>(mList.getContext(), android.R.layout.simple_list_item_1, names));
        mList.setOnItemClickListener(onPick);
    }
}
