/*
 * Cycles all 16 pixels from red through yellow, green, cyan, blue and magenta back to red by
 * moving one colour channel 5 per frame. step (0..305) chooses which channel moves, and color
 * carries the running value between frames. Each frame is filled before the change, pushed, and
 * followed by scheduleNext with 40.
 */
package animation;

import android.graphics.Color;

public class ColorRampPattern extends StripAnimation {

    private int step;
    private int color;
    private Integer[] frame = new Integer[16];

    public ColorRampPattern() {
        step = 0;
        color = Color.RED;
    }

    private void advanceFrame() {
        int delayMs = 40;
        // Each stage spans 51 steps, and 51 × 5 = 255, so a channel travels the full 0..255 range
        // in one stage.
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
            // Blue falls from magenta back to red. step wraps at 306, so one cycle is 306 frames,
            // about 12.2 s.
            for (int i = 0; i < 16; i++) frame[i] = color;
            color -= 0x00000005;
            step++;
            if (step == 306) {
                step = 0;
            }
        }

        pushPixels(frame);
        scheduleNext(delayMs);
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
