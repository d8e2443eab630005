/*
 * Moves a solid 8-pixel block of the dimmed fore color across the dimmed back color, one pixel
 * every 70 ms.
 */
package animation;

import android.graphics.Color;

public class TrailSweep extends StripAnimation {

    private Integer[] pixels = new Integer[16];
    private int offset = -8;

    public int getType() {
        return 5;
    }

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        int fore = dimColor(foreColor);
        int back = dimColor(backColor);
        for (int i = 0; i < pixels.length; i++) {
            // offset runs from -8 to 15, so a pass is 24 frames. It begins with the block entirely
            // off the strip and ends with only pixel 15 lit.
            if (i < offset + 8 && i >= offset) {
                pixels[i] = fore;
            } else {
                pixels[i] = back;
            }
        }
        offset++;
        if (offset >= pixels.length) {
            offset = -8;
        }
        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override public void reset() {
        stop();
        offset = -8;
        for (int i = 0; i < pixels.length; i++) {
            // Preview of the block at pixels 0 to 7 in fixed colors rather than foreColor.
            if (i < 8) {
                pixels[i] = Color.YELLOW;
            } else {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        pushPixels(pixels);
    }
}
