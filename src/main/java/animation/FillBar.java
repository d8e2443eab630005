/*
 * Bounces a single dimmed fore-color pixel from pixel 0 to pixel 15 and back over the dimmed back
 * color, one step every 70 ms. stage gives the direction.
 */
package animation;

public class FillBar extends StripAnimation {

    private Integer[] pixels = new Integer[16];
    private int stage = 0;
    private int position = 0;

    public FillBar(int color) {
        this.foreColor = color;
    }

    @Override
    protected Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        int fore = dimColor(foreColor);
        int back = dimColor(backColor);

        switch (stage) {
            case 0:
                for (int i = 0; i < 16; i++) {
                    if (i == position) {
                        pixels[i] = fore;
                    } else {
                        pixels[i] = back;
                    }
                }
                position++;
                // position reaches 16 here, so the first frame of stage 1 lights no pixel.
                // Likewise stage 1 ends at -1, and stage 0 then draws one blank frame before pixel
                // 0.
                if (position == 16) {
                    stage++;
                }
                break;
            case 1:
                for (int i = 0; i < 16; i++) {
                    if (i == position) {
                        pixels[i] = fore;
                    } else {
                        pixels[i] = back;
                    }
                }
                position--;
                if (position == -1) {
                    stage--;
                }
                break;
        }
        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    public void reset() {
        // Only stops, so position and stage carry over to the next start.
        stop();
    }
}
