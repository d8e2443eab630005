/*
 * Runs a single pixel of the current palette colour along the unfilled part of the strip. Each
 * time that pixel reaches the end, a block of colour at the high end grows by one pixel. cursor,
 * fillLevel and paletteIndex carry this state between 40 ms steps, and the strip empties again
 * after it is full.
 */
package animation;

import android.graphics.Color;

import util.ColorUtils;

public class ColorSweepPattern extends StripAnimation {

    private int paletteIndex = 0;
    private int fillLevel = 0;
    private int cursor = 0;
    private Integer[] palette = new Integer[7];
    private Integer[] frame = new Integer[16];

    private void advanceFrame() {
        // The palette is rebuilt at full brightness on every step. Its seven slots are why
        // paletteIndex wraps at 7.
        palette[0] = ColorUtils.applyBrightness(Color.WHITE, 1f);
        palette[1] = ColorUtils.applyBrightness(Color.RED, 1f);
        palette[2] = ColorUtils.applyBrightness(Color.GREEN, 1f);
        palette[3] = ColorUtils.applyBrightness(Color.BLUE, 1f);
        palette[4] = ColorUtils.applyBrightness(Color.YELLOW, 1f);
        palette[5] = ColorUtils.applyBrightness(Color.CYAN, 1f);
        palette[6] = ColorUtils.applyBrightness(Color.MAGENTA, 1f);

        int background = dimColor(backColor);

        for (int i = 0; i < 16 - fillLevel; i++) {
            if (i == cursor)
                frame[i] = palette[paletteIndex];
            else
                frame[i] = background;
        }

        // The block from index 15 down to 16 - fillLevel always takes the current palette colour,
        // so the whole block changes colour whenever paletteIndex advances.
        for (int i = 0; i < fillLevel; i++) {
            frame[15 - i] = palette[paletteIndex];
        }

        pushPixels(frame);

        cursor++;
        // When the cursor reaches the first filled pixel, the free run shortens by one. Runs of
        // 16, 15, … 1 frames add up to 136 frames before fillLevel returns to 0.
        if (cursor == 16 - fillLevel) {
            cursor = 0;
            fillLevel++;
            paletteIndex++;
            if (fillLevel == 16) {
                fillLevel = 0;
            }
        }
        if (paletteIndex == 7) {
            paletteIndex = 0;
        }

        scheduleNext(40);
    }

    @Override
    public Runnable createStep() {
        // Simple command: push frame and schedule the next
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
