/*
 * A specialization's id and service name. Visit rows store it whole as serialized bytes.
 */
package ua.com.dornetra.odrex.data.local.model;

import java.io.Serializable;

public class Specialization implements Serializable {

    private long id;
    private String serviceName;

    public long getId() {
        return id;
    }

    public String getServiceName() {
        return serviceName;
    }
}
