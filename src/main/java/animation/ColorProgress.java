/*
 * Moves a single foreColor dot across the unfilled part of a 16-pixel strip while the filled part
 * at the end grows by one pixel per pass. index steps once per frame. When index reaches the first
 * filled pixel, it returns to 0 and count grows. Once all 16 pixels are filled, count goes back to
 * 0.
 */
package animation;

// A simple pixelchaser animation that let the foreground and background light chase each other
// as the foreground "Eats" more pixels in the background
public class ColorProgress extends StripAnimation {
    private int count = 0;
    private int index = 0;
    private Integer[] pixels = new Integer[16];

    public ColorProgress(int color) {
        foreColor = color;
    }

    private void renderFrame() {
        int dot = dimColor(foreColor);
        int bg = dimColor(backColor);

        for (int i = 0; i < pixels.length - count; i++) {
            if (i == index) {
                pixels[i] = dot;
            } else {
                pixels[i] = bg;
            }
        }

        for (int i = 0; i < count; i++) {
            pixels[pixels.length - 1 - i] = dot;
        }

        pushPixels(pixels);

        // Because index advances after pushPixels, the frame just shown was drawn with the old
        // index.
        index++;
        if (index == pixels.length - count) {
            index = 0;
            count++;
            if (count == pixels.length) {
                count = 0;
            }
        }

        scheduleNext(40);
    }

    @Override
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        stop();
        count = 0;
        index = 0;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i == 0 ? 0xFF00FFFF : 0x00000000;
        }
        pushPixels(pixels);
    }
}
