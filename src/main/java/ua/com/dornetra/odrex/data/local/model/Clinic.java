/*
 * A clinic's id, title, address and coordinates. Session and Visit rows hold it as Java-serialized
 * bytes, so changing its fields can make those saved rows unreadable.
 */
package ua.com.dornetra.odrex.data.local.model;

import java.io.Serializable;

public class Clinic implements Serializable {

    private long id;
    private String title;
    private String address;
    private double latitude;
    private double longitude;

    public Clinic() {
    }

    /**
     * The other fields keep their defaults: null strings and 0.0 coordinates.
     */
    public Clinic(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
