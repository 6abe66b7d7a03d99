/*
 * Fetches specializations with a CustomArrayRequest whose save hook fills an id-keyed cache, and
 * getSpecializationById reads that cache.
 */
package ua.com.dornetra.odrex.data.remote.facades;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ua.com.dornetra.odrex.data.CustomArrayRequest;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.remote.api.OdrexAPI;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;

public class SpecializationFacade {

    private final OdrexAPI odrexAPI;
    /**
     * Insertion order follows the first arrival of each id.
     */
    private final LinkedHashMap<Long, Specialization> specializations = new LinkedHashMap<>();

    public SpecializationFacade(OdrexAPI odrexAPI) {
        this.odrexAPI = odrexAPI;
    }

    /** From the cache that getSpecializations fills; null if unknown. */
    public Specialization getSpecializationById(long id) {
        return specializations.get(id);
    }

    public void getSpecializations(final OperationResult<ArrayList<Specialization>> result) {
        // Always REMOTE; local() returns null, so nothing is served from the cache here.
        new CustomArrayRequest<Specialization, ArrayList<Specialization>>() {
            @Override
            public ArrayList<Specialization> remote(ArrayList<Specialization> model) {
                return model;
            }

            @Override
            public void save(ArrayList<Specialization> items) {
                // Merges: a repeated id replaces its entry, and ids missing from a new reply stay
                // cached.
                for (Specialization item : items) specializations.put(item.getId(), item);
            }

            @Override
            public ArrayList<Specialization> local() {
                return null;
            }
        }.request(AccessMode.REMOTE, odrexAPI.getSpecializations(), result);
    }
}
