/*
 * Wraps one `Sms`, reached through `getSms()`, which may return null.
 */
package ua.com.dornetra.odrex.data.remote.model.auth;

public class SmsData {

    private Sms sms;

    public Sms getSms() {
        return sms;
    }
}
