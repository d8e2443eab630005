/*
 * Drives a time-based progress callback on the main looper. start records the start time and posts
 * the tick runnable. Each tick reports the elapsed time over the duration, capped at 1, and posts
 * itself again every 100 ms until it reaches 1. It then calls onComplete once and stops posting.
 * The listener and the timing fields are written by start and read by tick, and both run on the
 * main thread.
 */
package progress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts a fixed time down on the main thread, reporting the elapsed fraction (0 to 1) every tick
 * and completion at the end; used to show a progress bar while a module restarts.
 */
public class ProgressTask {

    /** How long a module takes to restart; the wait the callers give when they name one. */
    private static final long DEFAULT_DURATION_MS = 20000;

    private static final long TICK_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressListener listener;
    private long startTime;
    private long duration;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Progress comes from elapsed uptime, not from the number of ticks, so late ticks
            // don't slow it down. With 20000 ms, a tick at 5000 ms reports 0.25.
            double progress = Math.min(1.0d, (SystemClock.uptimeMillis() - startTime) / (double) duration);
            if (listener != null) {
                listener.onProgress(ProgressTask.this, progress);
            }
            if (progress >= 1.0d) {
                if (listener != null) {
                    listener.onComplete(ProgressTask.this);
                }
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        start(DEFAULT_DURATION_MS);
    }

    public void start(long durationMillis) {
        // Drops any pending tick, so a restart never runs two tick chains at once.
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        // Raised to at least 1 ms, so the division never uses zero. A zero or negative duration
        // therefore reaches 1 by the second tick at the latest.
        duration = Math.max(1, durationMillis);
        handler.post(tick);
    }

    public interface ProgressListener {
        void onProgress(ProgressTask task, double progress);

        void onComplete(ProgressTask task);
    }
}
