/*
 * Chooses the PIN screen's mode from a boolean kept in the "AuthManager" preferences, wires the
 * matching listener to a server call, and on success updates local state before calling back.
 * enablePin and loginByPin both show the activity's progress dialog and leave hiding it to the
 * PinResult they pass. deletePin only clears the local flag, so the next setupPinFastAuth starts
 * in create mode again, whatever the server holds.
 */
package ua.com.dornetra.odrex.utils.network;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;

import ua.com.dornetra.odrex.App;
import ua.com.dornetra.odrex.R;
import ua.com.dornetra.odrex.base.BaseActivity;
import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;
import ua.com.dornetra.odrex.data.remote.model.patient.Client;

/**
 * Quick sign-in by PIN. Without a PIN on this device the screen creates one and enables it on the
 * server; with one it signs in by it. Callbacks hears of the success.
 */
public class AuthManager {

    /**
     * Called only after a PIN is enabled on the server or a PIN login succeeds; failures never
     * reach it.
     */
    public interface Callbacks {
        void onAuthSuccess();
    }

    private static final String PREFS = "AuthManager";
    /**
     * Written as true only after the server accepts a new PIN; when absent it reads as false,
     * which means create mode.
     */
    private static final String KEY_PIN_EXISTS = "PIN_EXISTS";

    private final BaseActivity mActivity;
    private final Context mContext;
    private final Callbacks mCallbacks;

    public AuthManager(BaseActivity activity, Context context, Callbacks callbacks) {
        mActivity = activity;
        mContext = context;
        mCallbacks = callbacks;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void deletePin() {
        prefs().edit().remove(KEY_PIN_EXISTS).apply();
    }

    public Fragment setupPinFastAuth() {
        boolean pinExists = prefs().getBoolean(KEY_PIN_EXISTS, false);
        // The repeat and mismatch texts are passed in both modes; only the prompt differs, asking
        // to enter a PIN when one exists and to create one otherwise.
        PFLockScreenFragment fragment = PFLockScreenFragment.newInstance(
                pinExists ? PFLockScreenFragment.MODE_AUTH : PFLockScreenFragment.MODE_CREATE,
                mContext.getString(pinExists ? R.string.main_pin_enter : R.string.main_pin_create),
                mContext.getString(R.string.main_pin_repeat), mContext.getString(R.string.main_pin_mismatch));
        if (pinExists) {
            fragment.setLoginListener(pin -> loginByPin(fragment, pin));
        } else {
            fragment.setCodeCreateListener(pin -> enablePin(fragment, pin));
        }
        return fragment;
    }

    private void enablePin(PFLockScreenFragment fragment, String pin) {
        mActivity.showProgressDialog();
        NetworkModule.CLIENT_FACADE.enableFastLoginViaPinCode(pin, new PinResult(fragment) {
            @Override
            public void success(Boolean data) {
                mActivity.hideProgressDialog();
                // Set only inside success, so a failed enable leaves the next screen in create
                // mode.
                prefs().edit().putBoolean(KEY_PIN_EXISTS, true).apply();
                // The cached client, when there is one, is marked as having a PIN and stored back
                // so later reads agree with the server.
                Client client = NetworkModule.CLIENT_FACADE.getClient();
                if (client != null) {
                    client.setPinCodeAvailable(true);
                    NetworkModule.CLIENT_FACADE.setClient(client);
                }
                mCallbacks.onAuthSuccess();
            }
        });
    }

    private void loginByPin(PFLockScreenFragment fragment, String pin) {
        mActivity.showProgressDialog();
        NetworkModule.CLIENT_FACADE.loginViaPinCode(pin, new PinResult(fragment) {
            @Override
            public void success(Boolean data) {
                mActivity.hideProgressDialog();
                // The PIN screen is no longer pending.
                App.CLIENT_PREFS.setWaitingConfirmation(false);
                mCallbacks.onAuthSuccess();
            }
        });
    }

    /**
     * A failure keeps the PIN screen open with a message, and the entry starts again.
     */
    private abstract class PinResult implements OperationResult<Boolean> {
        private final PFLockScreenFragment mFragment;

        PinResult(PFLockScreenFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void failure(Error error, String message) {
            mActivity.hideProgressDialog();
            // The server says why (e.g. a wrong PIN); a connection failure gets the app's own text.
            mFragment.showError(message == null || error == Error.CONNECTION_FAILURE ? error.getText() : message);
        }

        @Override
        public void willHaveToWait() {
        }

        @Override
        public void failureEmailIsNotVerified() {
            // Unlike the other failures, this one opens an app-level error dialog on the activity
            // instead of writing a message on the PIN screen.
            mActivity.hideProgressDialog();
            App.showErrorDialog(Error.EMAIL_IS_NOT_VERIFIED.getStringRes(), mActivity);
        }
    }
}
