/*
 * A diagnostic service's id, title and clinic ids. Visit rows store it whole as Java-serialized
 * bytes.
 */
package ua.com.dornetra.odrex.data.local.model;

import java.io.Serializable;
import java.util.List;

public class Diagnostic implements Serializable {

    private long id;
    private String title;
    /** Ids of the clinics that offer it. */
    private List<Long> clinics;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Long> getClinics() {
        return clinics;
    }
}
