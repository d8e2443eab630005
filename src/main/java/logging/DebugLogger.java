/*
 * Writes debug lines to logcat under a fixed tag or one the caller gives; a null message is logged
 * as the text null.
 */
package logging;

import android.util.Log;

/**
 * Debug trace of the raw traffic with devices (TCP frames, UDP discovery and AT commands).
 */
public final class DebugLogger {
    private static final String TAG = "DebugLogger";

    private DebugLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
