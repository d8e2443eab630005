/*
 * Base for 16-pixel strip animations that draw on a StripView by repeatedly posting one step
 * Runnable to a main-thread Handler. A subclass supplies the step through createStep; each step
 * fills its pixel array, calls pushPixels to show it and calls scheduleNext to queue the next
 * frame. start, stop and restart control that chain.
 */
package animation;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.welrerio.wifi.activity.NewSymphony.view.StripView;
import util.ColorUtils;

public abstract class StripAnimation {
    protected boolean forward = true;

    public int getType() {
        return 0;
    }

    public boolean isLooping() {
        return true;
    }

    public boolean getForward() {
        return this.forward;
    }

    public boolean isClamped() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    protected abstract Runnable createStep();

    protected StripView stripView;
    /**
     * Bound to the main looper, so every step and view update runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Runnable frameTask;

    protected int foreColor = Color.RED;
    protected int backColor = Color.TRANSPARENT;

    // Alpha runs from 70 to 255 with the color's brightness; a fully dark color becomes transparent.
    public int dimColor(int c) {
        // If getBrightness returns 0.5, brightness is 50 and alpha is 0.5*185+70 = 162.
        int brightness = (int) (100.0f * ColorUtils.getBrightness(Color.red(c), Color.green(c), Color.blue(c)));
        int rich = ColorUtils.applyBrightness(c, 1.0f);
        float alpha = brightness / 100.0f;
        float min = 70.0f;
        float max = 255.0f - min;
        return Color.argb(
                (int) (brightness == 0 ? 0 : alpha * max + min),
                Color.red(rich),
                Color.green(rich),
                Color.blue(rich));
    }

    /**
     * Calls the overridable createStep while the subclass is still being constructed, so the
     * returned Runnable must not read subclass fields until it runs.
     */
    public StripAnimation() {
        this.frameTask = createStep();
    }

    protected void scheduleNext(int delay) {
        handler.postDelayed(this.frameTask, delay);
    }

    public abstract void reset();

    protected void pushPixels(Integer[] data) {
        if (data == null) {
            return;
        }
        if (!this.forward) {
            // Mirror the strip when running backwards.
            Integer[] reversed = new Integer[16];
            for (int i = 0; i < data.length; i++) {
                reversed[15 - i] = data[i];
            }
            if (stripView != null) {
                stripView.setColors(reversed);
            }
        } else {
            if (stripView != null) {
                stripView.setColors(data);
            }
        }
    }

    public void setBackColor(int backColor) {
        if (backColor == Color.BLACK) {
            backColor = Color.TRANSPARENT;
        }
        this.backColor = backColor;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setForeColor(int foreColor) {
        if (foreColor == Color.BLACK) {
            foreColor = Color.TRANSPARENT;
        }
        this.foreColor = foreColor;
    }

    public void setStripView(StripView stripView) {
        this.stripView = stripView;
    }

    public void start() {
        // Removing any pending frame first keeps a second start from running two frame chains at
        // once.
        stop();
        handler.post(this.frameTask);
    }

    public void stop() {
        handler.removeCallbacks(this.frameTask);
    }

    public void restart() {
        // Does not post a frame; start must be called to run again.
        stop();
        reset();
    }
}
