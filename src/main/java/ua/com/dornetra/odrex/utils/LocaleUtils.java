/*
 * Switches the app's language: the code becomes the JVM default Locale, then each given Resources
 * gets a copy of its Configuration set to that locale and written back with updateConfiguration.
 * setLocale updates the application's resources and the passed ones, while updateLocale updates
 * only the passed ones.
 */
package ua.com.dornetra.odrex.utils;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import ua.com.dornetra.odrex.utils.android.Languages;

public class LocaleUtils {

    /** Makes langCode the default locale of the process and of the application's resources. */
    public static void setLocale(Application application, Resources resources, String langCode) {
        Locale.setDefault(new Locale(langCode));
        apply(application.getResources());
        apply(resources);
    }

    public static void updateLocale(Languages language, Resources resources) {
        Locale.setDefault(new Locale(language.lang));
        apply(resources);
    }

    /**
     * The locale comes from Locale.getDefault(), so callers must set the default before calling,
     * as both public methods do.
     */
    private static void apply(Resources resources) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.getDefault());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
