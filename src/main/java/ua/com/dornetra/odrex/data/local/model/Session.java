/*
 * ORMLite row of the sessions table, holding a doctor's id and name, start and end times, and the
 * clinic. The clinic is serialized into a single column, so it is saved inside the row rather than
 * as a link. The id is supplied, not generated. Day parcels sessions through Java serialization,
 * so this class must be Serializable.
 */
package ua.com.dornetra.odrex.data.local.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "sessions")
public class Session implements Serializable {

    @DatabaseField(id = true)
    private long id;
    /** Id of the doctor. */
    @DatabaseField
    private String doctor;
    @DatabaseField
    private String doctorName;
    @DatabaseField
    private Date start;
    @DatabaseField
    private Date end;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Clinic clinic;

    public long getId() {
        return id;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public Clinic getClinic() {
        return clinic;
    }
}
