/*
 * Holds one success flag, a primitive that reads false when unset.
 */
package ua.com.dornetra.odrex.data.remote.model.base;

public class SuccessResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
