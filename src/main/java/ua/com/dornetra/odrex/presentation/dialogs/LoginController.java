/*
 * `showLoginDialog` builds two input fields in code, and its positive button starts the login
 * chain. The chain shows the progress indicator, calls `CLIENT_FACADE.login`, and on success calls
 * `getInfo` for the returned client. Only `getInfo`'s success hides the progress, stores the
 * result and reports it. A failure at either step goes through `Step`, which hides the progress
 * and forwards the error, so the chain stops there.
 */
package ua.com.dornetra.odrex.presentation.dialogs;

import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;
import ua.com.dornetra.odrex.utils.DeviceIMEI;

/**
 * Asks for the login and password, signs in and loads the client's profile. The result goes to
 * Callbacks; the stored client is replaced only after both requests succeed.
 */
public class LoginController {

    public interface Callbacks {
        void showProgressDialog();

        void hideProgressDialog();

        void success(Client client);

        void failure(Error error, String message);
    }

    private final BaseActivity mActivity;
    private final Callbacks mCallbacks;

    public LoginController(BaseActivity activity, Callbacks callbacks) {
        mActivity = activity;
        mCallbacks = callbacks;
    }

    public void showLoginDialog() {
        EditText login = new EditText(mActivity);
        login.setHint(R.string.main_login_hint);
        // A phone input type, so the login is entered on a phone keypad.
        login.setInputType(InputType.TYPE_CLASS_PHONE);
        EditText password = new EditText(mActivity);
        password.setHint(R.string.main_password_hint);
        // Both flags are needed: the class alone shows plain text, and the variation adds masking.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(mActivity);
        fields.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        // No bottom padding, because the dialog's buttons follow directly.
        fields.setPadding(padding, padding, padding, 0);
        fields.addView(login);
        fields.addView(password);

        // The login is trimmed but the password is passed exactly as typed. The negative button
        // has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.main_login_title)
                .setView(fields)
                .setPositiveButton(R.string.main_login_button, (dialog, which) ->
                        login(login.getText().toString().trim(), password.getText().toString()))
                .setNegativeButton(R.string.main_cancel, null)
                .show();
    }

    private void login(String login, String password) {
        mCallbacks.showProgressDialog();
        // The device id from `DeviceIMEI` is sent along with the credentials.
        NetworkModule.CLIENT_FACADE.login(login, password, DeviceIMEI.getDeviceIMEI(), null, false,
                new Step<Client>() {
                    @Override
                    public void success(Client client) {
                        // The profile request uses the client returned by login. Only this second
                        // result is stored and reported, not the login result.
                        NetworkModule.CLIENT_FACADE.getInfo(client, new Step<Client>() {
                            @Override
                            public void success(Client result) {
                                NetworkModule.CLIENT_FACADE.setClient(result);
                                // Progress is hidden before success is reported, matching the
                                // failure path.
                                mCallbacks.hideProgressDialog();
                                mCallbacks.success(result);
                            }
                        });
                    }
                });
    }

    /**
     * Both requests report their failures the same way.
     */
    private abstract class Step<T> implements OperationResult<T> {
        /**
         * Every failure hides the progress before forwarding the error, so the indicator never
         * stays up after a failed step.
         */
        @Override
        public void failure(Error error, String message) {
            mCallbacks.hideProgressDialog();
            mCallbacks.failure(error, message);
        }

        /**
         * Left empty because progress is already showing from the start of `login`.
         */
        @Override
        public void willHaveToWait() {
        }

        @Override
        public void failureEmailIsNotVerified() {
            // An unverified email becomes an ordinary failure with `EMAIL_IS_NOT_VERIFIED` and a
            // null message.
            failure(Error.EMAIL_IS_NOT_VERIFIED, null);
        }
    }
}
