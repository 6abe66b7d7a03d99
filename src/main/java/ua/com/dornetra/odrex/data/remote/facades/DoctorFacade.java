/*
 * Fetches doctors into a cache keyed by String id and asks for bookable days, prices and orders.
 * Its package-private static helpers clinicId, day, patientId, days, price and order are also used
 * by DiagnosticFacade, so a change here affects both. Prices, orders and personal-doctor days read
 * the saved patient and token from App.CLIENT_PREFS at call time.
 */
package ua.com.dornetra.odrex.data.remote.facades;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import retrofit2.Call;
import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.data.CustomArrayRequest;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.local.model.Clinic;
import ua.com.dornetra.odrex.data.local.model.Day;
import ua.com.dornetra.odrex.data.local.model.Diagnostic;
import ua.com.dornetra.odrex.data.local.model.Doctor;
import ua.com.dornetra.odrex.data.local.model.Session;
import ua.com.dornetra.odrex.data.local.model.Specialization;
import ua.com.dornetra.odrex.data.remote.api.CustomCallback;
import ua.com.dornetra.odrex.data.remote.api.OdrexAPI;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.model.MakeOrderResponse;
import ua.com.dornetra.odrex.data.remote.model.Patient;
import ua.com.dornetra.odrex.data.remote.model.PriceResponse;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;

public class DoctorFacade {

    private final OdrexAPI odrexAPI;
    /**
     * String keys match Doctor.getId and the doctor_id query, unlike the Long keys of the other
     * caches.
     */
    private final LinkedHashMap<String, Doctor> doctors = new LinkedHashMap<>();

    public DoctorFacade(OdrexAPI odrexAPI) {
        this.odrexAPI = odrexAPI;
    }

    /** From the cache that getDoctors fills; null if unknown. */
    public Doctor getDoctorById(String id) {
        return doctors.get(id);
    }

    /** A null specialization asks for all doctors. */
    public void getDoctors(Specialization specialization, final OperationResult<ArrayList<Doctor>> result) {
        // Always REMOTE, since local() returns null.
        new CustomArrayRequest<Doctor, ArrayList<Doctor>>() {
            @Override
            public ArrayList<Doctor> remote(ArrayList<Doctor> model) {
                return model;
            }

            @Override
            public void save(ArrayList<Doctor> items) {
                // Merges: a repeated id keeps the last doctor, and doctors of other
                // specializations stay cached.
                for (Doctor doctor : items) doctors.put(doctor.getId(), doctor);
            }

            @Override
            public ArrayList<Doctor> local() {
                return null;
            }
        }.request(AccessMode.REMOTE, odrexAPI.getDoctors(specialization == null ? null : specialization.getId()), result);
    }

    /** With onlyPersonal or a personal doctor id, the sessions of the patient's personal doctor. */
    public void getDays(AccessMode accessMode, Doctor doctor, Specialization specialization, Clinic clinic, Date from,
                        OperationResult<ArrayList<Day>> result, boolean onlyPersonal, String personalDoctorId) {
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        // An explicit personalDoctorId wins; otherwise onlyPersonal takes the saved patient's, and
        // with no saved patient the doctor argument is used.
        if (personalDoctorId == null && onlyPersonal && patient != null) personalDoctorId = patient.getPersonalDoctorId();
        // E.g. personalDoctorId null, onlyPersonal true and a saved personal doctor "12" give
        // doctor_id=12 whatever doctor was passed.
        String doctorId = personalDoctorId != null ? personalDoctorId : doctor == null ? null : doctor.getId();
        // The specialization is sent only without a doctor: doctor null and specialization 5 give
        // specialization_id=5, while any doctor id drops it.
        Long specializationId = doctorId == null && specialization != null ? specialization.getId() : null;
        // diagnostic_id is always null here; diagnostic days go through DiagnosticFacade.getDays.
        days(accessMode, odrexAPI.getDays(doctorId, specializationId, null, clinicId(clinic), day(from)), result);
    }

    public void getPrice(Client client, Doctor doctor, Session session, Specialization specialization, OperationResult<PriceResponse> result) {
        // Only the session and the presence of a client shape the request; see price.
        price(odrexAPI, client, session, result);
    }

    /** The session names the doctor, so the diagnostic argument is not sent. */
    public void storeSeance(Client client, Diagnostic diagnostic, Session session, int isPay, int needCallback, int reserve,
                            OperationResult<MakeOrderResponse> result) {
        order(odrexAPI, client, session, isPay, needCallback, reserve, result);
    }

    /**
     * Ids of 0 as well as below give null, dropping the clinic_id filter: id 0 gives null, id 3
     * gives 3.
     */
    static Long clinicId(Clinic clinic) {
        // Placeholder clinics carry a negative id and mean "any clinic".
        return clinic == null || clinic.getId() <= 0 ? null : clinic.getId();
    }

    /**
     * A new formatter each call, as SimpleDateFormat is not thread-safe. Locale.US keeps ASCII
     * digits, the time part is dropped and the device time zone decides the day; null gives null,
     * dropping the from filter.
     */
    static String day(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Null when no patient is saved, which drops patient_id from the request.
     */
    static Long patientId() {
        Patient patient = App.CLIENT_PREFS.getSavedPatient();
        return patient == null ? null : patient.getId();
    }

    /**
     * Day lists are not cached: save does nothing and local() returns null.
     */
    static void days(AccessMode accessMode, Call<ArrayList<Day>> call, OperationResult<ArrayList<Day>> result) {
        new CustomArrayRequest<Day, ArrayList<Day>>() {
            @Override
            public ArrayList<Day> remote(ArrayList<Day> model) {
                return model;
            }

            @Override
            public void save(ArrayList<Day> items) {
            }

            @Override
            public ArrayList<Day> local() {
                return null;
            }
        }.request(accessMode, call, result);
    }

    static void price(OdrexAPI odrexAPI, Client client, Session session, OperationResult<PriceResponse> result) {
        // Without a client neither token nor patient_id is sent, so the header and query are
        // dropped and the price is asked anonymously.
        String token = client == null ? null : App.CLIENT_PREFS.getApiToken();
        odrexAPI.getPrice(token, session.getId(), client == null ? null : patientId())
                .enqueue(new CustomCallback<PriceResponse, PriceResponse>(result) {
                    @Override
                    public PriceResponse onValidResponse(PriceResponse model) {
                        return model;
                    }
                });
    }

    static void order(OdrexAPI odrexAPI, Client client, Session session, int isPay, int needCallback, int reserve,
                      OperationResult<MakeOrderResponse> result) {
        // Without a client the token is null and the header dropped, but patient_id still comes
        // from the saved patient.
        String token = client == null ? null : App.CLIENT_PREFS.getApiToken();
        // session must not be null; the reply passes through unchanged.
        odrexAPI.storeSeance(token, session.getId(), patientId(), isPay, needCallback, reserve)
                .enqueue(new CustomCallback<MakeOrderResponse, MakeOrderResponse>(result) {
                    @Override
                    public MakeOrderResponse onValidResponse(MakeOrderResponse model) {
                        return model;
                    }
                });
    }
}
