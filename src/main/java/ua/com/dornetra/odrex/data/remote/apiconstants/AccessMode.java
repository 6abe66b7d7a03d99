/*
 * Passed to CustomArrayRequest.request to choose a list's source.
 */
package ua.com.dornetra.odrex.data.remote.apiconstants;

public enum AccessMode {
    REMOTE, LOCAL, BOTH
}
