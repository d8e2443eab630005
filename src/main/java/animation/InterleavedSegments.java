/*
 * Scrolls a repeating row of the seven basic colors, each single pixel separated by one back-color
 * pixel, one position every 150 ms. Each frame rebuilds a 56-entry palette holding four copies of
 * the 14-entry color-and-gap pattern. It then copies out a 16-entry window whose start moves down
 * by one per frame.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

public class InterleavedSegments extends StripAnimation {

    private Integer[] pixels = new Integer[16];
    private Integer[] palette = new Integer[56];

    private int index = 0;
    /**
     * Starts at 2, so the first frame's window begins at palette index 9.
     */
    private int phase = 2;
    private int white = 0;
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int yellow = 0;
    private int cyan = 0;
    private int magenta = 0;
    private int spare = 0;

    @Override
    protected Runnable createStep() {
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

        for (int i = 0; i < 4; i++) {
            palette[i * 14 + 0] = white;
            // Gap entries use backColor as stored, without dimColor.
            palette[i * 14 + 1] = backColor;
            palette[i * 14 + 2] = red;
            palette[i * 14 + 3] = backColor;
            palette[i * 14 + 4] = green;
            palette[i * 14 + 5] = backColor;
            palette[i * 14 + 6] = blue;
            palette[i * 14 + 7] = backColor;
            palette[i * 14 + 8] = yellow;
            palette[i * 14 + 9] = backColor;
            palette[i * 14 + 10] = cyan;
            palette[i * 14 + 11] = backColor;
            palette[i * 14 + 12] = magenta;
            palette[i * 14 + 13] = backColor;
        }

        // Scroll a 16-pixel window across the palette.
        for (int c = 0; c < pixels.length; c++) {
            index = phase;
            // Maps phase 0..27 to a window start of 11 down to 0, then 27 down to 12; phase 12
            // gives index -16 and start 27. Since 28 is two pattern lengths the jump back is
            // seamless, and the highest index read is 27+15=42.
            if (index > 11) index -= palette.length / 2;
            pixels[c] = palette[11 - index + c];
        }

        phase++;
        if (phase == palette.length / 2) {
            phase = 0;
        }

        pushPixels(pixels);
        scheduleNext(150);
    }

    @Override
    public void reset() {
        stop();
    }
}
