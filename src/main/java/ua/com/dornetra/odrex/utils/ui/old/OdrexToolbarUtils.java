package ua.com.dornetra.odrex.utils.ui.old;

import androidx.appcompat.widget.Toolbar;

import ua.com.dornetra.odrex.data.remote.model.Patient;

/**
 * Writes the screen name as the toolbar title and the current patient as its subtitle.
 */
public class OdrexToolbarUtils {
    private final Toolbar mToolbar;

    public OdrexToolbarUtils(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void showScreenAndPatient(Patient patient, String screenName) {
        mToolbar.setTitle(screenName);
        mToolbar.setSubtitle(patient != null ? patient.getName() : null);
    }

    public void showScreenAndPatient(Patient patient, int screenNameRes) {
        showScreenAndPatient(patient, mToolbar.getContext().getString(screenNameRes));
    }
}
