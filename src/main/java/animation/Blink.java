/*
 * Alternates the whole 16-pixel strip between the dimmed back color and the dimmed fore color. It
 * posts one frame every 300 ms, so a full on-off cycle takes 600 ms.
 */
package animation;

public class Blink extends StripAnimation {

    @Override
    public int getType() {
        return 8;
    }

    private Integer[] pixels = new Integer[16];
    private boolean flip = false;

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        int fore = dimColor(foreColor);
        int back = dimColor(backColor);

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = flip ? fore : back;
        }

        // Toggled only after the fill, so the first frame after reset shows the back color and the
        // next one the fore color.
        flip = !flip;

        pushPixels(pixels);
        scheduleNext(300);
    }

    @Override
    public boolean isLooping() {
        return true;
    }

    @Override
    public boolean isClamped() {
        return false;
    }

    @Override
    public void reset() {
        stop();
        flip = false;
        for (int c = 0; c < pixels.length; c++) {
            pixels[c] = 0xff007fff;
        }
        pushPixels(pixels);
    }
}
