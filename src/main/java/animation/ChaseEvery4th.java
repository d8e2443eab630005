/*
 * Lights every fourth pixel in the dimmed fore color and shifts the lit set one pixel toward
 * higher indices every 100 ms.
 */
package animation;

import android.graphics.Color;

public class ChaseEvery4th extends StripAnimation {

    private Integer[] pixels = new Integer[16];
    private int phase = 4;

    public ChaseEvery4th(int color) {
        this.foreColor = color;
    }

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        int fore = dimColor(foreColor);
        int back = dimColor(backColor);

        for (int i = 0; i < pixels.length; i++) {
            // With phase 4, pixels 0, 4, 8 and 12 are lit. After the decrement, phase 3 lights
            // pixels 1, 5, 9 and 13.
            if ((phase + i) % 4 == 0) {
                pixels[i] = fore;
            } else {
                pixels[i] = back;
            }
        }

        phase--;
        // Adding 16, a multiple of 4, keeps phase within 1 to 16 without changing which pixels are
        // lit.
        if (phase <= 0) {
            phase += pixels.length;
        }
        pushPixels(pixels);
        scheduleNext(100);
    }

    @Override
    public void reset() {
        stop();
        phase = 4;
        for (int i = 0; i < pixels.length; i++) {
            if ((phase + i) % 4 == 0) {
                pixels[i] = Color.RED;
            } else {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        pushPixels(pixels);
    }
}
