/*
 * Pulses every pixel in foreColor. levelIndex steps up and down the eight brightness levels, and
 * one frame is pushed every 120 ms. reset stops the animation, restarts the ramp at the lowest
 * level and pushes a fixed colour.
 */
package animation;

import util.ColorUtils;

public class PulsePattern extends StripAnimation {

    float[] levels = new float[] {0.25f, 0.355f, 0.46f, 0.565f, 0.67f, 0.775f, 0.88f, 1f};
    private int levelIndex = 0;
    private int direction = 1;
    private Integer[] frame = new Integer[16];

    private void advanceFrame() {
        for (int i = 0; i < frame.length; i++) {
            frame[i] = ColorUtils.applyBrightness(foreColor, levels[levelIndex]);
        }
        // The ramp bounces at both ends: levels 0..7 then 6..1 make a 14-frame pulse, about 1.7 s.
        levelIndex += direction;
        if (levelIndex == levels.length - 1) {
            direction = -1;
        }
        if (levelIndex == 0) {
            direction = 1;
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
        stop();
        levelIndex = 0;
        direction = 1;
        for (int i = 0; i < frame.length; i++) {
            frame[i] = 0xFFFF7F00;
        }
        pushPixels(frame);
    }
}
