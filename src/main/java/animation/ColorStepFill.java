/*
 * Wipes each of seven colors across the strip from pixel 0 to pixel 15 over the previous color,
 * one pixel every 70 ms. Each color takes 16 frames and the full sequence 112.
 */
package animation;

import android.graphics.Color;

public class ColorStepFill extends StripAnimation {
    private Integer[] pixels = new Integer[16];

    private int colorIndex = 0;
    private int column = 0;
    private int color = 0;
    private int lastColor = 0;

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        switch (colorIndex) {
            case 0: color = Color.WHITE; break;
            case 1: color = Color.RED; break;
            case 2: color = Color.GREEN; break;
            case 3: color = Color.BLUE; break;
            case 4: color = Color.YELLOW; break;
            case 5: color = Color.MAGENTA; break;
            case 6: color = Color.CYAN; break;
        }
        for (int c = 0; c < pixels.length; c++) {
            if (c <= column) {
                pixels[c] = color;
            } else {
                pixels[c] = lastColor;
            }
        }

        column++;
        // Once the wipe has covered all 16 pixels, the finished color becomes the background for
        // the next wipe.
        if (column == 16) {
            column = 0;
            lastColor = color;
            colorIndex++;
        }

        // Keeps colorIndex within 0 to 6, the cases the switch handles.
        if (colorIndex == 7) colorIndex = 0;

        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    public void reset() {
        stop();
    }
}
