/*
 * Formats clock times, dates and hour-minute durations for display, and parses the server's date
 * and date-time text into Date values; all methods are static.
 */
package utils;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    /**
     * Clock time in the user's 12 or 24 hour setting, e.g. "18:05" or "6:05 PM".
     */
    public static String formatTime(Context context, int hour, int minute) {
        // Starts from the current moment, so the date is today's; the calendar is lenient, so
        // minute 75 rolls into the next hour.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return formatTime(context, calendar.getTime());
    }

    public static String formatTime(Context context, Date time) {
        return android.text.format.DateFormat.getTimeFormat(context).format(time);
    }

    /**
     * Date in the default locale's medium style; month is 0-based as in Calendar.
     */
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time of day, so (2020, 0, 15) gives midnight on 15 January 2020
        // before formatting.
        calendar.clear();
        calendar.set(year, month, day);
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
    }

    /**
     * Hours and two-digit minutes: 1 and 10 give "1h10", 0 and 5 give "0h05".
     */
    public static String formatDuration(int hours, int minutes) {
        // Minutes are not carried into hours: 0 and 75 give "0h75".
        return String.format(Locale.US, "%dh%02d", hours, minutes);
    }

    /**
     * Server time stamps, "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static Date parseDateTime(String text) throws ParseException {
        // Each call makes a new SimpleDateFormat, because an instance keeps mutable parse state
        // and must not be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
    }

    /**
     * "yyyy-MM-dd", e.g. "2000-01-01", at midnight in the device's time zone.
     */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
    }
}
