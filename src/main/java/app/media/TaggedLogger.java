/*
 * Wraps android.util.Log with a per-instance tag and a threshold shared by every instance. Levels
 * are 0 verbose, 1 info, 2 warn and 3 error. A message is written only when its level is at or
 * above the threshold.
 */
package app.media;

import android.util.Log;

public class TaggedLogger {

    /**
     * Static and shared by every instance. It defaults to 0, so everything is logged until
     * setLogLevel changes it.
     */
    private static int logLevel;
    private String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    private void log(int level, String message, Throwable throwable) {
        if (!isLoggable(level)) {
            return;
        }
        // Levels outside 0..3 can pass the filter but match no case, so nothing is written.
        switch (level) {
            case 0:
                Log.v(tag, message, throwable);
                break;
            case 1:
                Log.i(tag, message, throwable);
                break;
            case 2:
                Log.w(tag, message, throwable);
                break;
            case 3:
                Log.e(tag, message, throwable);
                break;
        }
    }

    /**
     * Example: setLogLevel(2) silences verbose and info for all loggers while keeping warnings and
     * errors.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private boolean isLoggable(int level) {
        return logLevel <= level;
    }

    public void logError(String message, Throwable throwable) {
        log(3, message, throwable);
    }

    public void info(String message) {
        logInfo(message, null);
    }

    public void logInfo(String message, Throwable throwable) {
        log(1, message, throwable);
    }

    public void verbose(String message) {
        logVerbose(message, null);
    }

    public void logVerbose(String message, Throwable throwable) {
        log(0, message, throwable);
    }

    public void warn(String message) {
        logWarn(message, null);
    }

    public void logWarn(String message, Throwable throwable) {
        log(2, message, throwable);
    }
}
