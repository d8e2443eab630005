/*
 * Two logcat helpers, one for debug lines and one for errors, each tagged with the class's simple
 * name; null messages print as the text null.
 */
package logging;

import android.util.Log;

/**
 * Logcat lines tagged with the simple name of the class they come from.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void debug(Class<?> source, String message) {
        Log.d(source.getSimpleName(), String.valueOf(message));
    }

    public static void error(Class<?> source, Throwable error) {
        Log.e(source.getSimpleName(), String.valueOf(error.getMessage()), error);
    }
}
