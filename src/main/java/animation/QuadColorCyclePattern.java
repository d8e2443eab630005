/*
 * Flashes the strip red, green and blue in turn. Each solid colour is shown for one 100 ms frame
 * and then three frames built from dimColor(Color.TRANSPARENT). step counts 0..11 and picks which
 * frame is built.
 */
package animation;

import android.graphics.Color;

public class QuadColorCyclePattern extends StripAnimation {

    private int step;
    private Integer[] frame = new Integer[16];

    public QuadColorCyclePattern() {
        step = 0;
    }

    private void advanceFrame() {
        int delayMs = 100;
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
        else {
            // Every step other than 0, 4 and 8 lands here, so each colour is followed by three of
            // these frames.
            for (int i = 0; i < 16; i++) {
                frame[i] = dimColor(Color.TRANSPARENT);
            }
        }
        // Wrapping at 12 gives three colours × four steps, a 1.2 s cycle. reset only stops, so
        // step resumes where it was.
        step++;
        if (step == 12) {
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
