/*
 * Paints the strip in mirrored pairs. Phases 0 and 1 grow pixels from both ends inward and shrink
 * them back outward in one palette colour. Phases 2 and 3 grow from the centre pair outward and
 * shrink them back in the next colour. fillLevel (0..7) is how many pairs past the first are lit,
 * phase picks the layout, and colorIndex picks the colour. Each step is 70 ms.
 */
package animation;

import android.graphics.Color;

import util.ColorUtils;

public class RollingColorPattern extends StripAnimation {

    private int phase = 0;
    private int fillLevel = 0;
    private int colorIndex = 0;
    private Integer[] palette = new Integer[7];
    private Integer[] frame = new Integer[16];

    private void advanceFrame() {
        int delayMs = 70;
        // The palette is rebuilt at full brightness every step. Its seven slots set the wrap of
        // colorIndex.
        palette[0] = ColorUtils.applyBrightness(Color.WHITE, 1f);
        palette[1] = ColorUtils.applyBrightness(Color.RED, 1f);
        palette[2] = ColorUtils.applyBrightness(Color.GREEN, 1f);
        palette[3] = ColorUtils.applyBrightness(Color.BLUE, 1f);
        palette[4] = ColorUtils.applyBrightness(Color.YELLOW, 1f);
        palette[5] = ColorUtils.applyBrightness(Color.CYAN, 1f);
        palette[6] = ColorUtils.applyBrightness(Color.MAGENTA, 1f);

        int background = dimColor(backColor);

        // Pair i is pixels i and 15 - i. fillLevel 0 lights only pixels 0 and 15, and fillLevel 7
        // lights all 16.
        if (phase == 0) {
            for (int i = 0; i < 8; i++) {
                if (i <= fillLevel) {
                    frame[i] = palette[colorIndex];
                    frame[15 - i] = palette[colorIndex];
                } else {
                    frame[i] = background;
                    frame[15 - i] = background;
                }
            }
            // After the full strip is shown, fillLevel is pulled back to 7 so phase 1 starts from
            // the full strip. The full frame is therefore pushed twice in a row.
            fillLevel++;
            if (fillLevel == 8) {
                fillLevel--;
                phase++;
            }
        } else if (phase == 1) {
            for (int i = 0; i < 8; i++) {
                if (i <= fillLevel) {
                    frame[i] = palette[colorIndex];
                    frame[15 - i] = palette[colorIndex];
                } else {
                    frame[i] = background;
                    frame[15 - i] = background;
                }
            }
            // Shrinking stops after the frame with only pixels 0 and 15 lit. fillLevel is then
            // returned to 0 and the colour advances for the centre-out phases.
            fillLevel--;
            if (fillLevel == -1) {
                fillLevel++;
                phase++;
                colorIndex++;
            }
        } else if (phase == 2) {
            // Pair i is now pixels 7 - i and 8 + i, so fillLevel 0 lights the two middle pixels.
            for (int i = 0; i < 8; i++) {
                if (i <= fillLevel) {
                    frame[7 - i] = palette[colorIndex];
                    frame[8 + i] = palette[colorIndex];
                } else {
                    frame[7 - i] = background;
                    frame[8 + i] = background;
                }
            }
            fillLevel++;
            if (fillLevel == 8) {
                fillLevel--;
                phase++;
            }
        } else if (phase == 3) {
            for (int i = 0; i < 8; i++) {
                if (i <= fillLevel) {
                    frame[7 - i] = palette[colorIndex];
                    frame[8 + i] = palette[colorIndex];
                } else {
                    frame[7 - i] = background;
                    frame[8 + i] = background;
                }
            }
            // After shrinking back to the centre pair, phase returns to 0 with the next colour.
            // One round is 32 frames, about 2.2 s, and shows two colours.
            fillLevel--;
            if (fillLevel == -1) {
                fillLevel++;
                phase = 0;
                colorIndex++;
            }
        }

        // colorIndex grows by one per direction change, so it wraps at the palette size of 7.
        if (colorIndex == 7) {
            colorIndex = 0;
        }

        pushPixels(frame);
        scheduleNext(delayMs);
    }

    @Override
    protected Runnable createStep() {
        // Simple command: push frame and schedule the next
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
