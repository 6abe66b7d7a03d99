/*
 * Receives data of type T, an Error with a message, a wait case or an unverified email.
 */
package ua.com.dornetra.odrex.data;

import ua.com.dornetra.odrex.data.remote.apiconstants.Error;

public interface OperationResult<T> {

    void success(T data);

    void failure(Error error, String message);

    void willHaveToWait();

    void failureEmailIsNotVerified();
}
