/*
 * Thin wrappers over android.util.Log. logError and logDebug use one fixed tag, the others take
 * the caller's tag, and logVerboseTag, logVerboseMessage and logVerboseLine all forward unchanged
 * to logVerbose.
 */
package app.util;

import android.util.Log;

public class ZLog {
    public static void logError(String message) {
        Log.e("Lumora", message);
    }
    public static void logDebug(String message) {
        Log.d("Lumora", message);
    }
    public static void logVerbose(String tag, String message) {
        Log.v(tag, message);
    }
    public static void logVerboseThrowable(String tag, String message, Throwable e) {
        Log.v(tag, message, e);
    }

    public static void logVerboseTag(String tag, String message) {
        logVerbose(tag, message);
    }
    public static void logVerboseMessage(String tag, String message) {
        logVerbose(tag, message);
    }
    public static void logVerboseLine(String tag, String message) {
        logVerbose(tag, message);
    }
    public static void logThrowable(String tag, String message, Throwable e) {
        logVerboseThrowable(tag, message, e);
    }
    /**
     * Logs at error level like logError, but under the caller's tag instead of the fixed one.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
