/*
 * A doctor with a string id, a name and a specialization id, plus one more id that @SerializedName
 * maps to a differently named JSON key. Visit rows store it whole as serialized bytes.
 */
package ua.com.dornetra.odrex.data.local.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Doctor implements Serializable {

    private String id;
    private String name;
    @SerializedName("odrex_id")
    private String mOdrexId;
    private long specializationId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getmOdrexId() {
        return mOdrexId;
    }

    public long getSpecializationId() {
        return specializationId;
    }
}
