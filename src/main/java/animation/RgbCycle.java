/*
 * Fills the whole strip red, then green, then blue, holding each color for four 100 ms frames.
 */
package animation;

import android.graphics.Color;

public class RgbCycle extends StripAnimation {
    private Integer[] pixels = new Integer[16];

    private int phase = 0;

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        // Only phases 0, 4 and 8 repaint. The other phases push the unchanged array again, holding
        // each color for 400 ms of the 1200 ms cycle.
        if (phase == 0) {
            for (int c = 0;  c < pixels.length; c++) {
                pixels[c] = Color.RED;
            }
        } else if (phase == 4) {
            for (int c = 0;  c < pixels.length; c++) {
                pixels[c] = Color.GREEN;
            }
        } else if (phase == 8) {
            for (int c = 0;  c < pixels.length; c++) {
                pixels[c] = Color.BLUE;
            }
        }

        phase++;
        if (phase == 12) phase = 0;

        pushPixels(pixels);
        scheduleNext(100);
    }

    @Override
    public void reset() {
        stop();
    }
}
