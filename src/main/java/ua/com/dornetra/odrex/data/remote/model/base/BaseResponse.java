/*
 * Exposes only whether the response reported errors.
 */
package ua.com.dornetra.odrex.data.remote.model.base;

public class BaseResponse {

    private Boolean errors;

    /**
     * A null flag counts as no errors.
     */
    public boolean haveErrors() {
        return Boolean.TRUE.equals(errors);
    }
}
