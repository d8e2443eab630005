/*
 * Scrolls fading color trails along the strip, one pixel toward higher indices every 70 ms. Each
 * of the seven colors forms an 8-pixel block that is fully opaque at its high-index end and grows
 * more transparent toward its low-index end. As in the solid-block scroller, a 72-entry palette of
 * nine blocks is rebuilt each frame and a 16-entry window of it is copied out.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

public class RainbowFade extends StripAnimation {
    private Integer[] pixels = new Integer[16];
    private Integer[] palette = new Integer[72];

    private int shift = 0;
    private int white = 0;
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int yellow = 0;
    private int cyan = 0;
    private int magenta = 0;

    private int current = 0;
    private int phase = 0;

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        white = ColorUtils.applyBrightness(Color.WHITE, 1.0f);
        red = ColorUtils.applyBrightness(Color.RED, 1.0f);
        green = ColorUtils.applyBrightness(Color.GREEN, 1.0f);
        blue = ColorUtils.applyBrightness(Color.BLUE, 1.0f);
        yellow = ColorUtils.applyBrightness(Color.YELLOW, 1.0f);
        cyan = ColorUtils.applyBrightness(Color.CYAN, 1.0f);
        magenta = ColorUtils.applyBrightness(Color.MAGENTA, 1.0f);

        for (int c = 0; c < 9; c++) {
            switch (c) {
                case 0: current = white; break;
                case 1: current = red; break;
                case 2: current = green; break;
                case 3: current = blue; break;
                case 4: current = yellow; break;
                case 5: current = cyan; break;
                case 6: current = magenta; break;
                // Blocks 7 and 8 repeat blocks 0 and 1, so windows that start past index 40 read
                // the colors they would see after wrapping the 56-entry cycle.
                case 7: current = white; break;
                default: current = red; break;
            }

            // Each color gets an 8-step tail fading out towards lower indices.
            int base = c * 8;
            palette[base + 7] = current;
            // Color.argb keeps the RGB of current and replaces its alpha, which drops by 27 per
            // step, from 210 down to 48.
            palette[base + 6] = Color.argb(210, Color.red(current), Color.green(current), Color.blue(current));
            palette[base + 5] = Color.argb(183, Color.red(current), Color.green(current), Color.blue(current));
            palette[base + 4] = Color.argb(156, Color.red(current), Color.green(current), Color.blue(current));
            palette[base + 3] = Color.argb(129, Color.red(current), Color.green(current), Color.blue(current));
            palette[base + 2] = Color.argb(102, Color.red(current), Color.green(current), Color.blue(current));
            palette[base + 1] = Color.argb(75, Color.red(current), Color.green(current), Color.blue(current));
            palette[base + 0] = Color.argb(48, Color.red(current), Color.green(current), Color.blue(current));
        }

        // Scroll a 16-pixel window across the palette.
        for (int c = 0; c < pixels.length; c++) {
            shift = phase;
            // The window start runs 39 down to 0, then 55 down to 40, as phase goes 0..55. Because
            // the start moves down, each block's opaque end leads and its faint end trails.
            if (shift > 39) shift -= 56;
            pixels[c] = palette[39 - shift + c];
        }

        phase++;
        if (phase == 56) phase = 0;

        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    public void reset() {
        stop();
    }
}
