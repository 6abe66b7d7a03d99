/*
 * Languages offered in the app, each holding its locale code, which toString also returns.
 */
package ua.com.dornetra.odrex.utils.android;

public enum Languages {
    RUSSIAN("ru"), UKRAINIAN("uk");

    /** The locale code. */
    public final String lang;

    Languages(String lang) {
        this.lang = lang;
    }

    @Override
    public String toString() {
        return lang;
    }
}
