/*
 * The client's profile: patients, admin and developer flags, phone, email, creation time and
 * unread notification count, each with a getter and a setter. Three flags (`pinCodeAvailable`,
 * `is_quick_sign_in_proposed`, `email_confirmed`) are stored boxed but read as primitive booleans,
 * with null treated as false. `admin` and `developer` return the boxed value, so null stays
 * visible. `LoginController` stores an instance through `setClient` after loading the profile.
 */
package ua.com.dornetra.odrex.data.remote.model.patient;

import java.io.Serializable;
import java.util.List;

import ua.com.dornetra.odrex.data.remote.model.Patient;

public class Client implements Serializable {

    private List<Patient> patients;
    private Boolean admin;
    /**
     * Kept as the raw string; it is not parsed into a date.
     */
    private String created_at;
    private Boolean developer;
    private Boolean pinCodeAvailable;
    private String phone;
    /**
     * Boxed, so it may be null, and unboxing it in arithmetic would throw a
     * `NullPointerException`.
     */
    private Integer unread_notifications;
    private String email;
    private Boolean is_quick_sign_in_proposed;
    private Boolean email_confirmed;

    /**
     * May be null. Entries are `Patient` objects, which compare by id.
     */
    public List<Patient> getPatients() {
        return patients;
    }

    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Boolean getDeveloper() {
        return developer;
    }

    public void setDeveloper(Boolean developer) {
        this.developer = developer;
    }

    /**
     * `Boolean.TRUE.equals` turns both null and false into false, so a missing value never throws
     * here.
     */
    public boolean getPinCodeAvailable() {
        return Boolean.TRUE.equals(pinCodeAvailable);
    }

    public void setPinCodeAvailable(Boolean pinCodeAvailable) {
        this.pinCodeAvailable = pinCodeAvailable;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getUnread_notifications() {
        return unread_notifications;
    }

    public void setUnread_notifications(Integer unread_notifications) {
        this.unread_notifications = unread_notifications;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getIs_quick_sign_in_proposed() {
        return Boolean.TRUE.equals(is_quick_sign_in_proposed);
    }

    public void setIs_quick_sign_in_proposed(Boolean is_quick_sign_in_proposed) {
        this.is_quick_sign_in_proposed = is_quick_sign_in_proposed;
    }

    public boolean getEmail_confirmed() {
        return Boolean.TRUE.equals(email_confirmed);
    }

    public void setEmail_confirmed(Boolean email_confirmed) {
        this.email_confirmed = email_confirmed;
    }
}
