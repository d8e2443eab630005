/*
 * Formats a millisecond count as a clock-style duration.
 */
package util;

import java.util.Locale;

public class TimeUtils {

    /**
     * A track length or position in milliseconds as "m:ss" (with hours as "h:mm:ss").
     */
    public static String formatDuration(long millis) {
        // Negative input counts as zero; 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes and 5
        // seconds, so "1:02:05".
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
