/*
 * Breathes the whole strip through red, then green, then blue. phase picks the colour, and
 * levelIndex walks the eight brightness levels up and down, moving the way direction points. Each
 * frame is scaled by ColorUtils.applyBrightness, pushed, and followed by scheduleNext with 120.
 */
package animation;

import android.graphics.Color;

import util.ColorUtils;

public class ColorWavePattern extends StripAnimation {

    /**
     * These are the factors passed to applyBrightness, rising from 0.25 to 1 in steps of 0.105.
     */
    float[] levels = new float[] {0.25f, 0.355f, 0.46f, 0.565f, 0.67f, 0.775f, 0.88f, 1f};
    private int phase = 0;
    private int levelIndex = 0;
    private int direction = 1;

    private Integer[] frame = new Integer[16];

    private void advanceFrame() {
        if (phase == 0) {
            for (int i = 0; i < frame.length; i++) {
                frame[i] = ColorUtils.applyBrightness(Color.RED, levels[levelIndex]);
            }
            // direction flips at the top index, and phase moves on when the index comes back to 0.
            // One colour therefore shows levels 0..7 then 6..1, which is 14 frames. Level 0
            // appears as the first frame of the next colour.
            levelIndex += direction;
            if (levelIndex == levels.length - 1) {
                direction = -1;
            }
            if (levelIndex == 0) {
                direction = 1;
                phase++;
            }
        } else if (phase == 1) {
            for (int i = 0; i < frame.length; i++) {
                frame[i] = ColorUtils.applyBrightness(Color.GREEN, levels[levelIndex]);
            }
            levelIndex += direction;
            if (levelIndex == levels.length - 1) {
                direction = -1;
            }
            if (levelIndex == 0) {
                direction = 1;
                phase++;
            }
        } else if (phase == 2) {
            for (int i = 0; i < frame.length; i++) {
                frame[i] = ColorUtils.applyBrightness(Color.BLUE, levels[levelIndex]);
            }
            levelIndex += direction;
            if (levelIndex == levels.length - 1) {
                direction = -1;
            }
            if (levelIndex == 0) {
                direction = 1;
                // After blue, phase returns to 0, so a full red, green, blue cycle takes 42
                // frames, about 5 s.
                phase = 0;
            }
        }
        pushPixels(frame);
        scheduleNext(120);
    }

    @Override
    public Runnable createStep() {
        // Simple command: push frame and schedule the next
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        // reset clears the level walk but leaves phase unchanged. It then pushes one fixed colour
        // across every pixel.
        stop();
        levelIndex = 0;
        direction = 1;
        for (int i = 0; i < frame.length; i++) {
            frame[i] = 0xFFFF7F00;
        }
        pushPixels(frame);
    }
}
