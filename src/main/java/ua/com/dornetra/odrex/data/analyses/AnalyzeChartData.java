/*
 * One chart point, a date and a value, with getters only.
 */
package ua.com.dornetra.odrex.data.analyses;

import java.util.Date;

public class AnalyzeChartData {

    private Date date;
    private double value;

    public Date getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }
}
