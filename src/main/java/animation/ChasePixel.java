/*
 * Walks a dot from pixel 0 toward the end of the strip. Each time the dot reaches the filled tail,
 * the tail grows by one pixel. After 16 + 15 + ... + 1 = 136 frames the strip is full and the
 * cycle starts over.
 */
package animation;

// "Chase Dot" variation with 1 foreground dot
public class ChasePixel extends StripAnimation {

    private int count = 0;
    private int index = 0;
    private Integer[] pixels = new Integer[16];

    private void renderFrame() {
        int dot = dimColor(foreColor);
        int bg = dimColor(backColor);

        // Only the part before the filled tail is redrawn, so the dot never overwrites the tail.
        // The last count pixels keep the dot color.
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
    public int getType() {
        return 2;
    }

    // If animation needs a step - give me it here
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
