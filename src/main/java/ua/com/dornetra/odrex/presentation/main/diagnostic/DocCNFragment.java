/*
 * Supplies the hooks CNFragment needs to list bookable specializations: the screen title, loading
 * the list through the specialization facade, the label shown for each entry and how a chosen
 * entry is written into a Visit.
 */
package ua.com.dornetra.odrex.presentation.main.diagnostic;

import java.util.ArrayList;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.local.model.Visit;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;

/**
 * The specializations a doctor can be booked in.
 */
public class DocCNFragment extends CNFragment<Specialization> {

    public static DocCNFragment createFragment() {
        return new DocCNFragment();
    }

    @Override
    int title() {
        return R.string.menu_make_an_appointment;
    }

    @Override
    void load(OperationResult<ArrayList<Specialization>> result) {
        // The facade reports back through the given result object, so the list arrives
        // asynchronously rather than as a return value.
        NetworkModule.SPECIALIZATION_FACADE.getSpecializations(result);
    }

    @Override
    String name(Specialization item) {
        return item.getServiceName();
    }

    @Override
    void putInto(Visit visit, Specialization item) {
        // Both the object and its name are stored, because the other screens read a non-null
        // specialization name as the mark of a doctor visit rather than a diagnostic.
        visit.setSpecialization(item);
        visit.setSpecializationName(item.getServiceName());
    }
}
