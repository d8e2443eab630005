/*
 * Scrolls solid 8-pixel color blocks (white, red, green, blue, yellow, cyan, magenta) along the
 * strip, one pixel every 70 ms. Each frame rebuilds a 72-entry palette of nine blocks and copies a
 * 16-entry window of it. The window's start moves down by one per frame, so the colors travel
 * toward higher pixel indices.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

public class ColorBlockFade extends StripAnimation {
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

        // Blocks 7 and 8 repeat blocks 0 and 1. A window starting near the end of the 56-entry
        // cycle can therefore read past index 55 and see the same colors it would after wrapping.
        for (int c = 0; c < 9; c++) {
            switch (c) {
                case 0: current = white; break;
                case 1: current = red; break;
                case 2: current = green; break;
                case 3: current = blue; break;
                case 4: current = yellow; break;
                case 5: current = cyan; break;
                case 6: current = magenta; break;
                case 7: current = white; break;
                default: current = red; break;
            }
            palette[c * 8 + 7] = current;
            palette[c * 8 + 6] = current;
            palette[c * 8 + 5] = current;
            palette[c * 8 + 4] = current;
            palette[c * 8 + 3] = current;
            palette[c * 8 + 2] = current;
            palette[c * 8 + 1] = current;
            palette[c * 8 + 0] = current;
        }

        // Scroll a 16-pixel window across the palette.
        for (int c = 0; c < pixels.length; c++) {
            shift = phase;
            // Maps phase 0..55 to a window start of 39 down to 0, then 55 down to 40; phase 40,
            // for example, gives shift -16 and start 55. The highest index read is 55+15=70,
            // inside the 72 entries.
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
