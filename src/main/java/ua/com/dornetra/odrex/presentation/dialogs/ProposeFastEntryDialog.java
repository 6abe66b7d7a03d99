package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;

/**
 * Offers quick sign-in by PIN after the first entry. It is shown once per app run.
 */
public class ProposeFastEntryDialog {

    public interface Callbacks {
        void onClickNext();

        void onClickCancel();
    }

    private final AlertDialog.Builder mBuilder;

    public ProposeFastEntryDialog(Context context, String patientName, Callbacks callbacks) {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.main_fast_entry_title)
                .setMessage(context.getString(R.string.main_fast_entry_message, patientName))
                .setCancelable(false)
                .setPositiveButton(R.string.main_next, (dialog, which) -> callbacks.onClickNext())
                .setNegativeButton(R.string.main_cancel, (dialog, which) -> callbacks.onClickCancel());
    }

    public void show() {
        // The welcome screen checks this flag, so the offer is not repeated when it is shown again.
        App.IS_SHOW_DIALOG = true;
        mBuilder.show();
    }
}
