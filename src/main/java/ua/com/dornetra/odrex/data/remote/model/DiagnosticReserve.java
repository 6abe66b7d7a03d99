/*
 * Holds a service's price, whether it can be reserved, and an optional preparation-info id. It is
 * Serializable, so it can travel in serialized state.
 */
package ua.com.dornetra.odrex.data.remote.model;

import java.io.Serializable;

public class DiagnosticReserve implements Serializable {

    /** Set when the service needs preparing; see OdrexAPI.getSeancePrepareInfo. */
    private Long servicePrepareInfoID;
    /**
     * Boxed, so null means no price was given.
     */
    private Double price;
    /**
     * May be null; `ConfirmAppointmentDialog` treats null as not reservable.
     */
    private Boolean canBeReserved;

    public Long getServicePrepareInfoID() {
        return servicePrepareInfoID;
    }

    public Double getPrice() {
        return price;
    }

    public Boolean getCanBeReserved() {
        return canBeReserved;
    }
}
