/*
 * Receives an HTML string, an Error, or notice of an unverified email.
 */
package ua.com.dornetra.odrex.data;

import ua.com.dornetra.odrex.data.remote.apiconstants.Error;

public interface GetHTMLResult {

    void onResult(String html);

    void onFailure(Error e);

    void failureEmailIsNotVerified();
}
