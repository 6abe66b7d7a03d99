/*
 * Wraps one flag, `dynamicAnalyzesCharts`. It is a primitive and reads false when unset, while
 * `getData()` itself may be null.
 */
package ua.com.dornetra.odrex.data.remote.model;

public class SettingsResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean dynamicAnalyzesCharts;

        public boolean isDynamicAnalyzesCharts() {
            return dynamicAnalyzesCharts;
        }
    }
}
