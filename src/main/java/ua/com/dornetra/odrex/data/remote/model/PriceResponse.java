/*
 * Wraps a single `DiagnosticReserve`, which is null when never set.
 */
package ua.com.dornetra.odrex.data.remote.model;

public class PriceResponse {

    private DiagnosticReserve diagnosticReserve;

    public DiagnosticReserve getDiagnosticReserve() {
        return diagnosticReserve;
    }
}
