package ua.com.dornetra.odrex.presentation;

import android.content.Context;

import ua.com.dornetra.odrex.data.OperationResult;
import ua.com.dornetra.odrex.data.remote.api.NetworkModule;
import ua.com.dornetra.odrex.data.remote.apiconstants.AccessMode;
import ua.com.dornetra.odrex.data.remote.apiconstants.Error;

/**
 * Loads the catalogs the logged-in screens read from the facades' caches: clinics,
 * specializations, diagnostics and doctors, one after another, behind the host's waiter.
 */
public class Preloader {

    public interface Callbacks {
        void showWaiter();

        void hideWaiter();

        boolean isWaiterShown();

        void onError(Error error);
    }

    private final Callbacks mCallbacks;

    public Preloader(Context context, Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void preload() {
        if (!mCallbacks.isWaiterShown()) mCallbacks.showWaiter();
        NetworkModule.CLINIC_FACADE.getClinics(AccessMode.REMOTE, then(() ->
                NetworkModule.SPECIALIZATION_FACADE.getSpecializations(then(() ->
                        NetworkModule.DIAGNOSTIC.getDiagnostics(then(() ->
                                NetworkModule.DOCTOR.getDoctors(null, then(mCallbacks::hideWaiter))))))));
    }

    /**
     * A step that runs next on success. A failure is reported and ends the chain; the waiter is
     * still closed so the screen stays usable.
     */
    private <T> OperationResult<T> then(Runnable next) {
        return new OperationResult<T>() {
            @Override
            public void success(T data) {
                next.run();
            }

            @Override
            public void failure(Error error, String message) {
                mCallbacks.onError(error);
                mCallbacks.hideWaiter();
            }

            @Override
            public void willHaveToWait() {
                if (!mCallbacks.isWaiterShown()) mCallbacks.showWaiter();
            }

            @Override
            public void failureEmailIsNotVerified() {
                failure(Error.EMAIL_IS_NOT_VERIFIED, null);
            }
        };
    }
}
