/*
 * Fetches diagnostics into an id-keyed cache and books diagnostic sessions. Day lists, prices and
 * logged-in orders go through DoctorFacade's static helpers with this facade's API, while a guest
 * order calls seance-not-logged directly. The cache only grows, and getById reads it.
 */
package ua.com.dornetra.odrex.data.remote.facades;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import ua.com.dornetra.odrex.data.CustomArrayRequest;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.remote.api.CustomCallback;
import ua.com.dornetra.odrex.data.remote.api.OdrexAPI;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.model.MakeOrderResponse;
import ua.com.dornetra.odrex.data.remote.model.PriceResponse;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;

public class DiagnosticFacade {

    private final OdrexAPI odrexAPI;
    /**
     * Filled only by getDiagnostics; entries are added or replaced, never removed.
     */
    private final LinkedHashMap<Long, Diagnostic> diagnostics = new LinkedHashMap<>();

    public DiagnosticFacade(OdrexAPI odrexAPI) {
        this.odrexAPI = odrexAPI;
    }

    /** From the cache that getDiagnostics fills; null if unknown. */
    public Diagnostic getById(long id) {
        return diagnostics.get(id);
    }

    /**
     * Always asks the server, since local() has nothing to give.
     */
    public void getDiagnostics(final OperationResult<ArrayList<Diagnostic>> result) {
        new CustomArrayRequest<Diagnostic, ArrayList<Diagnostic>>() {
            @Override
            public ArrayList<Diagnostic> remote(ArrayList<Diagnostic> model) {
                return model;
            }

            @Override
            public void save(ArrayList<Diagnostic> items) {
                // Merges into the cache: a repeated id keeps the last item, and ids missing from
                // the reply stay.
                for (Diagnostic item : items) diagnostics.put(item.getId(), item);
            }

            @Override
            public ArrayList<Diagnostic> local() {
                return null;
            }
        }.request(AccessMode.REMOTE, odrexAPI.getDiagnostics(), result);
    }

    /**
     * Only the diagnostic, clinic and start date filter the days; the doctor and specialization
     * filters go as null and are dropped. diagnostic must not be null.
     */
    public void getDays(AccessMode accessMode, Diagnostic diagnostic, Clinic clinic, Date from, Specialization specialization,
                        OperationResult<ArrayList<Day>> result) {
        // A placeholder clinic with id 0 or below becomes null, so days from every clinic are
        // asked for.
        DoctorFacade.days(accessMode, odrexAPI.getDays(null, null, diagnostic.getId(), DoctorFacade.clinicId(clinic),
                DoctorFacade.day(from)), result);
    }

    /**
     * The price comes from the session and, with a client, the saved patient and token.
     */
    public void getPrice(Client client, Diagnostic diagnostic, Session session, OperationResult<PriceResponse> result) {
        DoctorFacade.price(odrexAPI, client, session, result);
    }

    public void storeSeance(Client client, Diagnostic diagnostic, Session session, int isPay, int needCallback, int reserve,
                            OperationResult<MakeOrderResponse> result) {
        // Same order path as DoctorFacade.storeSeance; see DoctorFacade.order.
        DoctorFacade.order(odrexAPI, client, session, isPay, needCallback, reserve, result);
    }

    /** An order without an account; the server checks the code it sent by SMS to the phone. */
    public void storeSeanceNotLogged(String code, String name, String phone, Session session, int isPay, int needCallback,
                                     int reserve, String email, String birthday, OperationResult<MakeOrderResponse> result) {
        // No token is sent and session must not be null; the reply passes through unchanged.
        odrexAPI.storeSeanceNotLogged(code, name, phone, session.getId(), isPay, needCallback, reserve, email, birthday)
                .enqueue(new CustomCallback<MakeOrderResponse, MakeOrderResponse>(result) {
                    @Override
                    public MakeOrderResponse onValidResponse(MakeOrderResponse model) {
                        return model;
                    }
                });
    }
}
