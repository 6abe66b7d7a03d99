/*
 * Enumerates the API failures the app shows, each tied to a string resource that getText resolves
 * through the app context. fromResponse picks a constant from the server code or the HTTP status.
 * status is a mutable field on the shared constant.
 */
package ua.com.dornetra.odrex.data.remote.apiconstants;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;

public enum Error {
    CONNECTION_FAILURE(R.string.api_connection_failure),
    EMAIL_IS_NOT_VERIFIED(R.string.api_email_is_not_verified),
    ERROR_IDENTIFICATION_PATIENT(R.string.api_error_identification_patient),
    INVALID_TYPE(R.string.api_invalid_type),
    MAINTENANCE_MODE(R.string.api_maintenance_mode),
    NAME_REQUIRED(R.string.api_name_required),
    REACHED_ORDER_LIMIT(R.string.api_reached_order_limit),
    SERVER_ERROR(R.string.api_server_error),
    UNAUTHENTICATED(R.string.api_unauthenticated),
    WRONG_PASSWORD(R.string.api_wrong_password),
    WRONG_SMS_CODE(R.string.wrong_sms_code);

    private final int stringRes;
    private int status;

    Error(int stringRes) {
        this.stringRes = stringRes;
    }

    public String getText() {
        return App.getAppContext().getString(stringRes);
    }

    public int getStringRes() {
        return stringRes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The server's error code wins when it names a constant; otherwise the HTTP status decides. */
    public static Error fromResponse(int httpCode, String code) {
        // Codes must match constant names exactly; a null code matches none, and e.g.
        // WRONG_PASSWORD wins even on a 500.
        for (Error error : values()) {
            if (error.name().equals(code)) return error;
        }
        // E.g. 401 with an unknown code gives UNAUTHENTICATED; 404 or 500 gives SERVER_ERROR.
        switch (httpCode) {
            case 503: return MAINTENANCE_MODE;
            case 401: return UNAUTHENTICATED;
            case 429: return REACHED_ORDER_LIMIT;
            default: return SERVER_ERROR;
        }
    }
}
