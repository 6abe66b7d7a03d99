/*
 * Opens the session picker. createIntent packs the mode, doctor, specialization, clinic,
 * diagnostic, day and personal-doctor id into extras, and onCreate unpacks them into a new
 * SessionFragment in the bar container. When SessionFragment launches AgreementOplataActivity and
 * the user agrees, onActivityResult takes the reserve and session out of the returned extras and
 * hands them to the fragment's showPrice.
 */
package ua.com.dornetra.odrex.presentation.main.searchresults.choosesession;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Doctor;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.remote.model.DiagnosticReserve;
import ua.com.dornetra.odrex.presentation.main.searchresults.choosesession.session.SessionFragment;

/**
 * Hosts the SessionFragment built from the intent extras. The mode is SessionFragment's: 1 books a
 * diagnostic, 0 a doctor.
 */
public class ChooseSessionActivity extends BaseBarActivity {

    private static final String MODE = "ChooseSessionActivity.MODE";
    private static final String DOCTOR = "ChooseSessionActivity.DOCTOR";
    private static final String SPECIALIZATION = "ChooseSessionActivity.SPECIALIZATION";
    private static final String CLINIC = "ChooseSessionActivity.CLINIC";
    private static final String DIAGNOSTIC = "ChooseSessionActivity.DIAGNOSTIC";
    private static final String DAY = "ChooseSessionActivity.DAY";
    private static final String PERSONAL_DOCTOR = "ChooseSessionActivity.PERSONAL_DOCTOR";

    /**
     * Doctor, specialization, clinic and diagnostic go in as Serializable and come back with
     * getSerializableExtra, and any of them may be null. The day is cast to Parcelable so that the
     * Parcelable overload of putExtra is used, which matches getParcelableExtra in onCreate.
     */
    public static Intent createIntent(Context context, int mode, Doctor doctor, Specialization specialization,
                                      Clinic clinic, Diagnostic diagnostic, Day day, String personalDoctorId) {
        return new Intent(context, ChooseSessionActivity.class)
                .putExtra(MODE, mode)
                .putExtra(DOCTOR, doctor)
                .putExtra(SPECIALIZATION, specialization)
                .putExtra(CLINIC, clinic)
                .putExtra(DIAGNOSTIC, diagnostic)
                .putExtra(DAY, (Parcelable) day)
                .putExtra(PERSONAL_DOCTOR, personalDoctorId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing mode reads as 0, the doctor mode. The replace runs on every onCreate, so after
        // recreation a fresh fragment built from the same extras takes the container.
        Intent intent = getIntent();
        // Not added to the back stack: back leaves the screen rather than emptying it.
        getSupportFragmentManager().beginTransaction().replace(R.id.bba_fragment_container,
                SessionFragment.newInstance(intent.getIntExtra(MODE, 0),
                        (Doctor) intent.getSerializableExtra(DOCTOR),
                        (Specialization) intent.getSerializableExtra(SPECIALIZATION),
                        (Clinic) intent.getSerializableExtra(CLINIC),
                        (Diagnostic) intent.getSerializableExtra(DIAGNOSTIC),
                        intent.getParcelableExtra(DAY),
                        intent.getStringExtra(PERSONAL_DOCTOR))).commit();
    }

    /**
     * Looks the toolbar up in the activity's layout on each call, and returns null if the layout
     * has no view with that id.
     */
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * After the agreement the booking goes on where SessionFragment goes when no agreement is
     * needed: the price dialog for the same session.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment now in the container; anything other than a SessionFragment means the
        // result is ignored.
        Fragment fragment = getCurrentFragment(R.id.bba_fragment_container);
        // A cancelled agreement, a different request code or a missing result intent does nothing.
        if (requestCode == AgreementOplataActivity.REQUEST_CODE_AGREEMENT && resultCode == RESULT_OK
                && data != null && fragment instanceof SessionFragment) {
            // The result extras are copies of the intent that opened AgreementOplataActivity, so
            // these are the reserve and session given to its newInstance. The reserve is used here
            // with no null check.
            DiagnosticReserve reserve = (DiagnosticReserve) data.getSerializableExtra(AgreementOplataActivity.RESERVE);
            ((SessionFragment) fragment).showPrice((Session) data.getSerializableExtra(AgreementOplataActivity.SESSION),
                    reserve.getPrice(), reserve.getCanBeReserved(), reserve);
        }
    }
}
