package ua.com.dornetra.odrex.data.remote.model;

/** status is "success", or "already_planned" when the session is taken. */
public class MakeOrderResponse {

    private String status;
    private Integer id;

    public String getStatus() {
        return status;
    }

    public Integer getId() {
        return id;
    }
}
