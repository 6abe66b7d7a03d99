/*
 * Builds a two-step booking form in code: five fields in one vertical layout, with only the phone
 * shown at first. The positive button drives both steps. While the code field is hidden, a press
 * asks the server for an SMS code; a success then reveals the other fields, locks the phone and
 * relabels the button. The next valid press closes the dialog and passes on the trimmed values.
 * CallbackWithoutAccount receives either that final answer or the switch to sign-in.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.auth.Sms;
import ua.com.dornetra.odrex.utils.DeviceIMEI;

/**
 * Booking without an account. First the phone: the server sends an SMS code to it (its answer
 * carries the code encrypted, which the app cannot read, so any success means "sent"). Then the
 * code, name, e-mail and birthday go to onAccept. "Sign in" hands over to the login instead.
 * Progress and errors of the code request go to the login callbacks.
 */
public class MakeAppWithoutAccountDialog {

    public interface CallbackWithoutAccount {
        void onSignIn();

        void onAccept(String phone, String code, String name, String email, String birthday);
    }

    /**
     * HINTS and TYPES are read by the same index, so they must keep the same length and order: 0
     * phone, 1 SMS code, 2 name, 3 e-mail, 4 birthday. The click handler and onAccept rely on
     * these positions.
     */
    private static final int[] HINTS = {R.string.scr_phone, R.string.scr_sms_code, R.string.scr_name,
            R.string.scr_email, R.string.scr_birthday};
    private static final int[] TYPES = {InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE};

    private final Context mContext;
    private final CallbackWithoutAccount mCallback;
    /**
     * Gets the progress show and hide and any code-request failure; it is not told of a success.
     */
    private final LoginController.Callbacks mLoginCallbacks;

    public MakeAppWithoutAccountDialog(Context context, CallbackWithoutAccount callback,
                                       LoginController.Callbacks loginCallbacks) {
        mContext = context;
        mCallback = callback;
        mLoginCallbacks = loginCallbacks;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the current screen, truncating: a density of 1.5 gives 24
        // px, 2.0 gives 32 px.
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        EditText[] fields = new EditText[HINTS.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(mContext);
            fields[i].setHint(HINTS[i]);
            fields[i].setInputType(TYPES[i]);
            // Only the phone is asked for until the code is sent.
            if (i > 0) fields[i].setVisibility(View.GONE);
            layout.addView(fields[i]);
        }

        // The positive listener is null here and is replaced below. The negative button only
        // closes the dialog, and the neutral one calls onSignIn as the dialog closes.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.scr_without_account)
                .setView(layout)
                .setPositiveButton(R.string.scr_get_code, null)
                .setNeutralButton(R.string.scr_sign_in, (d, which) -> mCallback.onSignIn())
                .setNegativeButton(R.string.scr_cancel, null)
                .show();
        // Set after show, so a click does not close the dialog before the fields are checked.
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(v -> {
            // An empty or blank phone marks that field with an error and stops both steps.
            if (isEmpty(fields[0])) return;
            // A hidden code field means no code has been sent yet, so this press requests one;
            // once the field is visible, a press submits instead.
            if (fields[1].getVisibility() != View.VISIBLE) {
                requestCode(fields, ok);
            } else if (!isEmpty(fields[1]) && !isEmpty(fields[2])) {
                dialog.dismiss();
                // Values go out in the order phone, code, name, e-mail, birthday, each trimmed.
                mCallback.onAccept(text(fields[0]), text(fields[1]), text(fields[2]), text(fields[3]), text(fields[4]));
            }
        });
    }

    /**
     * Shows the login progress, then requests a code for the typed phone together with the value
     * of DeviceIMEI.getDeviceIMEI(). The Sms result is not read; any success moves the form to its
     * second step.
     */
    private void requestCode(EditText[] fields, Button ok) {
        mLoginCallbacks.showProgressDialog();
        NetworkModule.CLIENT_FACADE.getSmsToken(text(fields[0]), DeviceIMEI.getDeviceIMEI(), new OperationResult<Sms>() {
            @Override
            public void success(Sms sms) {
                mLoginCallbacks.hideProgressDialog();
                // Locked so the submitted phone stays the one the code was sent to.
                fields[0].setEnabled(false);
                for (int i = 1; i < fields.length; i++)
                    fields[i].setVisibility(View.VISIBLE);
                ok.setText(R.string.scr_sign_up);
            }

            @Override
            public void failure(Error error, String message) {
                mLoginCallbacks.hideProgressDialog();
                // The form stays on the first step, so another press asks for a code again.
                mLoginCallbacks.failure(error, message);
            }

            @Override
            public void willHaveToWait() {
            }

            @Override
            public void failureEmailIsNotVerified() {
                // Only the progress is hidden; nothing is reported and the form stays on the first
                // step.
                mLoginCallbacks.hideProgressDialog();
            }
        });
    }

    /**
     * Counts a blank entry as empty because the text is trimmed first; as a side effect it sets
     * the required-field error on that field.
     */
    private boolean isEmpty(EditText field) {
        if (!text(field).isEmpty()) return false;
        field.setError(mContext.getString(R.string.scr_required));
        return true;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }
}
