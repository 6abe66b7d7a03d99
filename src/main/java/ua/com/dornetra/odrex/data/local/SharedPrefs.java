/*
 * Static access to app-wide settings in the file named after the package plus _preferences, which
 * is the name Android's default preferences use. Methods without a Context parameter go through
 * App.getAppContext, so they work only after App.onCreate has stored it. The others use the
 * caller's context and work earlier.
 */
package ua.com.dornetra.odrex.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.utils.android.Languages;

/** App-wide settings in the default preferences file. */
public class SharedPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(App.getAppContext());
    }

    public static Languages getSavedLanguage() {
        // The language is stored as the constant's name, with RUSSIAN as the default. valueOf
        // throws IllegalArgumentException if the saved text matches no constant, for example after
        // a rename.
        return Languages.valueOf(prefs().getString("language", Languages.RUSSIAN.name()));
    }

    public static void saveLanguage(Languages language) {
        prefs().edit().putString("language", language.name()).apply();
    }

    public static boolean getLoginStatus(Context context) {
        return prefs(context).getBoolean("login_status", false);
    }

    public static void updateLoginStatus(boolean status, Context context) {
        prefs(context).edit().putBoolean("login_status", status).apply();
    }

    public static boolean getAcceptAgreementStatus() {
        return prefs().getBoolean("accept_agreement", false);
    }

    public static void changeAccepAgreement(boolean accepted) {
        prefs().edit().putBoolean("accept_agreement", accepted).apply();
    }

    public static void saveProcessId(int pid, Context context) {
        prefs(context).edit().putInt("process_id", pid).apply();
    }

    public static int getProcessId(Context context) {
        // Returns -1 when no pid was saved.
        return prefs(context).getInt("process_id", -1);
    }

    public static void updatePastDiagnosticCount(int count, Context context) {
        prefs(context).edit().putInt("past_diagnostic_count", count).apply();
    }

    public static void updatePastSpecializationsCount(int count, Context context) {
        prefs(context).edit().putInt("past_specializations_count", count).apply();
    }
}
