/*
 * Creates the process-wide ClientPrefs and DatabaseHelper in static fields and applies the saved
 * language. These fields stay null until onCreate runs.
 */
package ua.com.dornetra.odrex;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.data.local.ClientPrefs;
import ua.com.dornetra.odrex.data.local.DatabaseHelper;
import ua.com.dornetra.odrex.data.local.SharedPrefs;
import ua.com.dornetra.odrex.utils.LocaleUtils;

public class App extends Application {

    public static ClientPrefs CLIENT_PREFS;
    public static DatabaseHelper DB;
    /** Becomes true once the quick sign-in proposal was shown in this process. */
    public static boolean IS_SHOW_DIALOG = false;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the locale step, since SharedPrefs.getSavedLanguage reads its
        // preferences through getAppContext.
        appContext = getApplicationContext();
        CLIENT_PREFS = new ClientPrefs(this);
        DB = new DatabaseHelper(this);
        LocaleUtils.setLocale(this, getResources(), SharedPrefs.getSavedLanguage().lang);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The context must be able to show a dialog, such as an activity, and the OK button only
     * dismisses it.
     */
    public static void showErrorDialog(int stringRes, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(stringRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
