/*
 * Holds an SMS code. It is the only auth model here with a setter, so the code can be replaced in
 * place.
 */
package ua.com.dornetra.odrex.data.remote.model.auth;

public class Sms {

    /** Comes encrypted from the server. */
    private String smsCode;

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }
}
