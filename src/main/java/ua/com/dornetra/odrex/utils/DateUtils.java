/*
 * Turns dates into display strings with fixed patterns, and does simple day arithmetic in the
 * default time zone.
 */
package ua.com.dornetra.odrex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Formats in the current default locale. */
public class DateUtils {

    private static String format(String pattern, Date date) {
        // A formatter is built on each call, so none is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 05.03.2024 */
    public static String dateToStr(Date date) {
        return format("dd.MM.yyyy", date);
    }

    /** 5 марта 2024 */
    public static String dateToString(Date date) {
        return format("d MMMM yyyy", date);
    }

    /** 09:30 */
    public static String timeToStr(Date date) {
        return format("HH:mm", date);
    }

    /** Day of the month: 05 */
    public static String getDayStr(Date date) {
        return format("dd", date);
    }

    /** Short weekday: пн */
    public static String getDayOfWeekStr(Date date) {
        return format("EE", date);
    }

    /** Month and year: март 2024 */
    public static String getMonthStr(Date date) {
        // LLLL is the stand-alone month name, the form used without a day.
        return format("LLLL yyyy", date);
    }

    /** Today at midnight. */
    public static Date getTodayDate() {
        // Local midnight of the current day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date datePlusOneDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adds one calendar day and keeps the wall-clock time, so across a daylight-saving change
        // the step is 23 or 25 hours, not 24.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }
}
