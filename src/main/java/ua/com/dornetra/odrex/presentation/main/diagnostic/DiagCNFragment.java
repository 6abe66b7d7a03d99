/*
 * Feeds CNFragment with the diagnostics from NetworkModule.DIAGNOSTIC, listed by title under the
 * diagnosis booking title.
 */
package ua.com.dornetra.odrex.presentation.main.diagnostic;

import java.util.ArrayList;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;

/**
 * The diagnostics that can be booked.
 */
public class DiagCNFragment extends CNFragment<Diagnostic> {

    public static DiagCNFragment createFragment() {
        return new DiagCNFragment();
    }

    @Override
    int title() {
        return R.string.menu_sign_up_for_diagnosis;
    }

    @Override
    void load(OperationResult<ArrayList<Diagnostic>> result) {
        NetworkModule.DIAGNOSTIC.getDiagnostics(result);
    }

    @Override
    String name(Diagnostic item) {
        return item.getTitle();
    }

    @Override
    void putInto(Visit visit, Diagnostic item) {
        // Stores the diagnostic and its title. A non-null diagnostic is what makes
        // DiagnosticFragment list clinics instead of doctors.
        visit.setDiagnostic(item);
        visit.setDiagnosticName(item.getTitle());
    }
}
