/*
 * Carries the details of a callback request, which the constructor sets once. There are no
 * getters, so nothing here reads the values back.
 */
package ua.com.dornetra.odrex.data.remote.model;

/** A request to be called back about a visit, sent without an account. */
public class ClientWithoutAccount {

    private String fio;
    private String birthDate;
    private String phone;
    private String visitDateTime;
    private Long specialization;
    private Long clinic;
    private Long doctor;

    /**
     * Dates are passed as plain strings, and specialization, clinic and doctor are boxed Longs, so
     * any of them may be null.
     */
    public ClientWithoutAccount(String fio, String birthDate, String phone, String visitDateTime,
                                Long specialization, Long clinic, Long doctor) {
        this.fio = fio;
        this.birthDate = birthDate;
        this.phone = phone;
        this.visitDateTime = visitDateTime;
        this.specialization = specialization;
        this.clinic = clinic;
        this.doctor = doctor;
    }
}
