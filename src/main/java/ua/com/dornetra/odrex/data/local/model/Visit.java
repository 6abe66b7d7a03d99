/*
 * ORMLite row of the visits table for one past or scheduled visit. Plain columns hold the date,
 * price, names and flags. Doctor, Specialization, Diagnostic and Clinic are stored as
 * Java-serialized bytes in their own columns, so they are saved with the row, and changing their
 * fields can make older rows unreadable. VisitDAO selects rows by the scheduled column and by
 * whether specializationName is null, and replaces them by id.
 */
package ua.com.dornetra.odrex.data.local.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/** Natural order: newest first. */
@DatabaseTable(tableName = "visits")
public class Visit implements Comparable<Visit>, Serializable {

    /**
     * The id comes from the data, not the database, and createOrUpdate with an existing id
     * overwrites that row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private Date dateTime;
    /**
     * A Double rather than a double, so the column can hold null.
     */
    @DatabaseField
    private Double price;
    @DatabaseField
    private String doctorName;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Doctor doctor;
    @DatabaseField
    private String document;
    /** Null for a diagnostic visit. */
    @DatabaseField
    private String specializationName;
    /**
     * A Boolean, so null is kept apart from false.
     */
    @DatabaseField
    private Boolean canBeOrdered;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Specialization specialization;
    @DatabaseField
    private String diagnosticName;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Diagnostic diagnostic;
    @DatabaseField
    private String diagnos;
    @DatabaseField
    private String clinicName;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Clinic clinic;
    /**
     * VisitDAO queries this column by the literal "scheduled", so renaming the field breaks that
     * query.
     */
    @DatabaseField
    private boolean scheduled;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getSpecializationName() {
        return specializationName;
    }

    /**
     * Setting null moves a visit into the diagnostic kind, the one VisitDAO.replace pairs with
     * visitType "diagnostic".
     */
    public void setSpecializationName(String specializationName) {
        this.specializationName = specializationName;
    }

    public void setCanBeOrdered(Boolean canBeOrdered) {
        this.canBeOrdered = canBeOrdered;
    }

    public Specialization getSpecialization() {
        return specialization;
    }

    public void setSpecialization(Specialization specialization) {
        this.specialization = specialization;
    }

    public String getDiagnosticName() {
        return diagnosticName;
    }

    public void setDiagnosticName(String diagnosticName) {
        this.diagnosticName = diagnosticName;
    }

    public Diagnostic getDiagnostic() {
        return diagnostic;
    }

    public void setDiagnostic(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    public String getDiagnos() {
        return diagnos;
    }

    public void setDiagnos(String diagnos) {
        this.diagnos = diagnos;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public Clinic getClinic() {
        return clinic;
    }

    public void setClinic(Clinic clinic) {
        this.clinic = clinic;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    @Override
    public int compareTo(Visit other) {
        // Comparing other to this reverses Date order. For an earlier visit A and a later visit B,
        // A.compareTo(B) is positive, so B sorts first. A null dateTime on either side throws
        // NullPointerException.
        return other.dateTime.compareTo(dateTime);
    }
}
