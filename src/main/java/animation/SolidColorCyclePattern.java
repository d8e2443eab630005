/*
 * Holds the whole strip on each of seven solid colours in turn: red, green, blue, yellow, magenta,
 * cyan and white. step counts frames 0..27. Every step pushes the frame and calls scheduleNext
 * with 100.
 */
package animation;

import android.graphics.Color;

public class SolidColorCyclePattern extends StripAnimation {

    private int step;
    private Integer[] frame = new Integer[16];

    public SolidColorCyclePattern() {
        step = 0;
    }

    private void advanceFrame() {
        int delayMs = 100;
        // Only multiples of 4 write the frame. Other steps match no branch and push the frame
        // unchanged, so each colour stays for four pushes, 400 ms.
        if (step == 0) {
            for (int i = 0; i < 16; i++) {
                frame[i] = Color.RED;
            }
        }
        else if (step == 4) {
            for (int i = 0; i < 16; i++) {
                frame[i] = Color.GREEN;
            }
        }
        else if (step == 8) {
            for (int i = 0; i < 16; i++) {
                frame[i] = Color.BLUE;
            }
        }
        else if (step == 12) {
            for (int i = 0; i < 16; i++) {
                frame[i] = Color.YELLOW;
            }
        }
        else if (step == 16) {
            for (int i = 0; i < 16; i++) {
                frame[i] = Color.MAGENTA;
            }
        }
        else if (step == 20) {
            for (int i = 0; i < 16; i++) {
                frame[i] = Color.CYAN;
            }
        }
        else if (step == 24) {
            for (int i = 0; i < 16; i++) {
                frame[i] = Color.WHITE;
            }
        }

        // Wrapping at 28 covers seven colours × 4 steps, 2.8 s per cycle. reset only stops, so
        // step keeps its value.
        step++;
        if (step == 28) {
            step = 0;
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
