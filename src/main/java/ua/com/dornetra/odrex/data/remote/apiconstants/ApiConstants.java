/*
 * Fixed string values for API parameters; getValue gives the text sent, here "random".
 */
package ua.com.dornetra.odrex.data.remote.apiconstants;

public enum ApiConstants {
    SMS_MODE_RANDOM("random");

    private final String value;

    ApiConstants(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
