/*
 * Builds the booking list from intent extras. Mode 1, also the default when the extra is absent,
 * starts a Visit carrying only the specialization. Any other mode starts one carrying only the
 * diagnostic. The clinic, doctor, day and personal doctor id are passed unchanged to
 * DiagnosticFragment, and any of them may be null.
 */
package ua.com.dornetra.odrex.presentation.main.searchresults;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseBarActivity;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Doctor;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.presentation.main.diagnostic.DiagnosticFragment;

/**
 * What can be booked: mode 1 lists doctors (of the specialization; only the personal doctor when
 * one is given), mode 0 the clinics that offer the diagnostic. The list is DiagnosticFragment's,
 * which tells the two apart by what the visit holds and opens the session choice.
 */
public class SearchResultsActivity extends BaseBarActivity {

    /**
     * Keys for the intent extras written in createIntent and read back in onCreate.
     */
    private static final String MODE = "SearchResultsActivity.MODE";
    private static final String SPECIALIZATION = "SearchResultsActivity.SPECIALIZATION";
    private static final String DIAGNOSTIC = "SearchResultsActivity.DIAGNOSTIC";
    private static final String CLINIC = "SearchResultsActivity.CLINIC";
    private static final String DOCTOR = "SearchResultsActivity.DOCTOR";
    private static final String DAY = "SearchResultsActivity.DAY";
    private static final String PERSONAL_DOCTOR = "SearchResultsActivity.PERSONAL_DOCTOR";

    public static Intent createIntent(Context context, int mode, Specialization specialization, Diagnostic diagnostic,
                                      Clinic clinic, Doctor doctor, Day day, String personalDoctorId) {
        // Null values are stored as they are, so callers pass null for anything that does not
        // apply to the chosen mode.
        return new Intent(context, SearchResultsActivity.class)
                .putExtra(MODE, mode)
                .putExtra(SPECIALIZATION, specialization)
                .putExtra(DIAGNOSTIC, diagnostic)
                .putExtra(CLINIC, clinic)
                .putExtra(DOCTOR, doctor)
                .putExtra(DAY, (Parcelable) day)
                .putExtra(PERSONAL_DOCTOR, personalDoctorId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A fresh Visit per screen, filled with just one of the two choices below.
        Visit visit = new Visit();
        // A missing MODE extra reads as 1, which means the doctor path.
        if (intent.getIntExtra(MODE, 1) == 1) {
            setTitle(R.string.menu_make_an_appointment);
            visit.setSpecialization((Specialization) intent.getSerializableExtra(SPECIALIZATION));
        } else {
            setTitle(R.string.menu_sign_up_for_diagnosis);
            visit.setDiagnostic((Diagnostic) intent.getSerializableExtra(DIAGNOSTIC));
        }
        // Replacing the fragment on each onCreate puts a new DiagnosticFragment built from the
        // intent in place of any earlier one.
        getSupportFragmentManager().beginTransaction().replace(R.id.bba_fragment_container,
                DiagnosticFragment.createFragment(visit, (Clinic) intent.getSerializableExtra(CLINIC),
                        (Doctor) intent.getSerializableExtra(DOCTOR), intent.getParcelableExtra(DAY),
                        intent.getStringExtra(PERSONAL_DOCTOR))).commit();
    }
}
