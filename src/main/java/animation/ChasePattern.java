/*
 * Slides an 8-pixel window from off the left end to the right end, one step every 70 ms. The
 * window's two outer pixels on each side use the dimmed fore color and its middle four the dimmed
 * back color. Every pixel outside the window is transparent.
 */
package animation;

import android.graphics.Color;

public class ChasePattern extends StripAnimation {

    @Override
    public int getType() {
        return 6;
    }

    private Integer[] pixels = new Integer[16];
    private int offset = -8;

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        int fore = dimColor(foreColor);
        int back = dimColor(backColor);
        for (int i = 0; i < pixels.length; i++) {
            // The window covers offset to offset+7. Offsets run from -8 to 15, so a full pass is
            // 24 frames and the first frame has the window fully off the strip.
            if (i < offset + 8 && i >= offset) {
                pixels[i] = back;
                if (i >= offset + 2 && i < offset + 6) {
                    pixels[i] = back;
                } else {
                    pixels[i] = fore;
                }
            } else {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        offset++;
        if (offset >= pixels.length) {
            offset = -8;
        }
        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    public void reset() {
        stop();
        offset = -8;
        for (int i = 0; i < pixels.length; i++) {
            // Preview of the window at offset 0 drawn in fixed colors.
            if (i == 0 || i == 1 || i == 6 || i == 7) {
                pixels[i] = Color.MAGENTA;
            } else if (i == 2 || i == 3 || i == 4 || i == 5) {
                pixels[i] = Color.WHITE;
            } else {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        pushPixels(pixels);
    }
}
