/*
 * Logs at error level with the message, or the text null when there is none, followed by the stack
 * trace.
 */
package logging;

import android.util.Log;

/**
 * Logs an exception that the caller handles, tagged with the class it happened in.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Class<?> source, Throwable error) {
        Log.e(source.getSimpleName(), String.valueOf(error.getMessage()), error);
    }
}
