/*
 * Fades all 16 pixels around the colour wheel, starting from Color.RED. advanceFrame fills the
 * frame with the current color, then moves one ARGB channel by 5 and advances step; step decides
 * which channel moves. Each stage lasts 51 frames, and 51 × 5 = 255, so one stage sweeps a channel
 * fully.
 */
package animation;

import android.graphics.Color;

public class BrightnessRampPattern extends StripAnimation {

    private int step;
    private int color;
    private Integer[] frame = new Integer[16];

    public BrightnessRampPattern() {
        step = 0;
        color = Color.RED;
    }

    private void advanceFrame() {
        int delayMs = 40;
        // The stages run in this order: green up (red to yellow), red down (to green), blue up (to
        // cyan), green down (to blue), red up (to magenta) and green up (to white). The frame is
        // filled before color changes, so the first frame is pure red.
        if (step >= 0 && step <= 50) {
            for (int i = 0; i < 16; i++) frame[i] = color;
            color += 0x00000500;
            step++;
        }
        else if (step >= 51 && step <= 101) {
            for (int i = 0; i < 16; i++) frame[i] = color;
            color -= 0x00050000;
            step++;
        }
        else if (step >= 102 && step <= 152) {
            for (int i = 0; i < 16; i++) frame[i] = color;
            color += 0x00000005;
            step++;
        }
        else if (step >= 153 && step <= 203) {
            for (int i = 0; i < 16; i++) frame[i] = color;
            color -= 0x00000500;
            step++;
        }
        else if (step >= 204 && step <= 254) {
            for (int i = 0; i < 16; i++) frame[i] = color;
            color += 0x00050000;
            step++;
        }
        else if (step >= 255 && step <= 305) {
            for (int i = 0; i < 16; i++) frame[i] = color;
            color += 0x00000500;
            step++;
        }
        else if (step >= 306 && step <= 356) {
            for (int i = 0; i < 16; i++) frame[i] = color;
            // The last stage subtracts 5 from green and blue together, so white returns to red
            // after 51 frames. step wraps at 357, about 14.3 s at 40 ms, and the cycle restarts
            // from the constructor's colour.
            color -= 0x00000505;
            step++;
            if (step == 357) {
                step = 0;
            }
        }

        pushPixels(frame);
        scheduleNext(delayMs);
    }

    @Override
    public Runnable createStep() {
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
