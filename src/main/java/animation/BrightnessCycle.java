/*
 * Ramps the whole strip up and down through eight brightness levels in one fixed color, then moves
 * on to the next color. The colors run red, green, blue, yellow, magenta, cyan and white, then
 * wrap back to red, with a frame every 120 ms. mode picks the color, and level with direction
 * forms the same ping-pong counter in every case. Reaching level 0 on the way down is what
 * advances mode.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

public class BrightnessCycle extends StripAnimation {

    /**
     * Indexed by level, which stays within 0 to 7 because direction reverses at both ends.
     */
    float[] brightnessSteps = {
            0.250f, 0.355f, 0.460f, 0.565f, 0.670f, 0.775f, 0.880f, 1.000f,
    };

    private Integer[] pixels = new Integer[16];
    /**
     * Only values 0 to 6 are reached, since case 6 sets mode back to 0 instead of incrementing it.
     */
    private int mode = 0;
    private int level = 0;
    private int direction = 1;

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        switch (mode) {
            case 0:
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ColorUtils.applyBrightness(Color.RED, brightnessSteps[level]);
                }
                // Each color shows levels 0 up to 7 and back down to 1, which is 14 frames or 1680
                // ms. When level returns to 0, mode advances, so level 0 is drawn as the first
                // frame of the next color. All seven colors take 98 frames.
                level += direction;
                if (level == brightnessSteps.length - 1) direction = -1;
                if (level == 0) {
                    direction = 1;
                    mode++;
                }
                break;
            case 1:
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ColorUtils.applyBrightness(Color.GREEN, brightnessSteps[level]);
                }
                level += direction;
                if (level == brightnessSteps.length - 1) direction = -1;
                if (level == 0) {
                    direction = 1;
                    mode++;
                }
                break;
            case 2:
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ColorUtils.applyBrightness(Color.BLUE, brightnessSteps[level]);
                }
                level += direction;
                if (level == brightnessSteps.length - 1) direction = -1;
                if (level == 0) {
                    direction = 1;
                    mode++;
                }
                break;
            case 3:
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ColorUtils.applyBrightness(Color.YELLOW, brightnessSteps[level]);
                }
                level += direction;
                if (level == brightnessSteps.length - 1) direction = -1;
                if (level == 0) {
                    direction = 1;
                    mode++;
                }
                break;
            case 4:
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ColorUtils.applyBrightness(Color.MAGENTA, brightnessSteps[level]);
                }
                level += direction;
                if (level == brightnessSteps.length - 1) direction = -1;
                if (level == 0) {
                    direction = 1;
                    mode++;
                }
                break;
            case 5:
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ColorUtils.applyBrightness(Color.CYAN, brightnessSteps[level]);
                }
                level += direction;
                if (level == brightnessSteps.length - 1) direction = -1;
                if (level == 0) {
                    direction = 1;
                    mode++;
                }
                break;
            case 6:
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ColorUtils.applyBrightness(Color.WHITE, brightnessSteps[level]);
                }
                level += direction;
                if (level == brightnessSteps.length - 1) direction = -1;
                if (level == 0) {
                    direction = 1;
                    // Wraps to the first color, keeping mode inside the handled cases.
                    mode = 0;
                }
                break;
        }
        pushPixels(pixels);
        scheduleNext(120);
    }

    @Override
    public void reset() {
        // Resets the ramp to the dimmest level but leaves mode unchanged, so the next run
        // continues with the color that was showing. The strip is then filled with a fixed preview
        // color.
        stop();
        level = 0;
        direction = 1;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFFFF7F00;
        }
        pushPixels(pixels);
    }
}
