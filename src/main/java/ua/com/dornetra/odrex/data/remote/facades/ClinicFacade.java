/*
 * Keeps clinics fetched from the server in an id-keyed cache and serves them by id. getClinics
 * runs a CustomArrayRequest with the caller's access mode: its save hook replaces the cache and
 * its local hook reads it.
 */
package ua.com.dornetra.odrex.data.remote.facades;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ua.com.dornetra.odrex.data.CustomArrayRequest;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.remote.api.OdrexAPI;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;

public class ClinicFacade {

    private final OdrexAPI odrexAPI;
    /**
     * Insertion order keeps the server's order for local().
     */
    private final LinkedHashMap<Long, Clinic> clinics = new LinkedHashMap<>();

    public ClinicFacade(OdrexAPI odrexAPI) {
        this.odrexAPI = odrexAPI;
    }

    /** A clinic not loaded yet comes back as a placeholder with only its id. */
    public Clinic getClinicById(long id) {
        Clinic clinic = clinics.get(id);
        // The placeholder is not stored, so each miss makes a new object.
        return clinic != null ? clinic : new Clinic(id);
    }

    public void getClinics(AccessMode accessMode, final OperationResult<ArrayList<Clinic>> result) {
        new CustomArrayRequest<Clinic, ArrayList<Clinic>>() {
            @Override
            public ArrayList<Clinic> remote(ArrayList<Clinic> model) {
                return model;
            }

            @Override
            public void save(ArrayList<Clinic> items) {
                // Cleared first, so clinics the server dropped vanish; a repeated id keeps the
                // last entry.
                clinics.clear();
                for (Clinic clinic : items) clinics.put(clinic.getId(), clinic);
            }

            @Override
            public ArrayList<Clinic> local() {
                // A copy, so callers cannot change the cache through it.
                return new ArrayList<>(clinics.values());
            }
        }.request(accessMode, odrexAPI.getClinics(), result);
    }
}
