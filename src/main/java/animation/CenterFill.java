/*
 * Fills the strip from pixel 0 up to pixel 15, empties it back, then does the same from pixel 15
 * down to pixel 0, one frame every 70 ms, using the dimmed fore and back colors. stage selects the
 * direction, and level is the highest lit offset. Each stage hands level over at its final value,
 * so the next stage starts from it.
 */
package animation;

public class CenterFill extends StripAnimation {

    private Integer[] pixels = new Integer[16];
    private int stage = 0;
    private int level = 0;

    public CenterFill(int color, int background) {
        this.foreColor = color;
        this.backColor = background;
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
                    if (i <= level) {
                        pixels[i] = fore;
                    } else {
                        pixels[i] = back;
                    }
                }
                level++;
                // After all 16 pixels are lit, level is pulled back to 15, so stage 1 first
                // redraws the full strip and the full frame shows twice.
                if (level == 16) {
                    level--;
                    stage++;
                }
                break;
            case 1:
                for (int i = 0; i < 16; i++) {
                    if (i <= level) {
                        pixels[i] = fore;
                    } else {
                        pixels[i] = back;
                    }
                }
                level--;
                // The stage ends after drawing only pixel 0 lit. level is restored to 0, so stage
                // 2 starts with just pixel 15 lit.
                if (level == -1) {
                    level++;
                    stage++;
                }
                break;
            case 2:
                for (int i = 0; i < 16; i++) {
                    if (i <= level) {
                        // Mirrored index: offset i counts from pixel 15 toward pixel 0.
                        pixels[15 - i] = fore;
                    } else {
                        pixels[15 - i] = back;
                    }
                }
                level++;
                if (level == 16) {
                    level--;
                    stage++;
                }
                break;
            case 3:
                for (int i = 0; i < 16; i++) {
                    if (i <= level) {
                        pixels[15 - i] = fore;
                    } else {
                        pixels[15 - i] = back;
                    }
                }
                level--;
                if (level == -1) {
                    level++;
                    stage = 0;
                }
                break;
        }
        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    public void reset() {
        // Only stops; stage and level keep their values, so start resumes mid-sweep.
        stop();
    }
}
