/*
 * Holds a single code string, read through `getCode()`, which may be null.
 */
package ua.com.dornetra.odrex.data.remote.model.main;

public class QrCodeResponse {

    private String code;

    public String getCode() {
        return code;
    }
}
