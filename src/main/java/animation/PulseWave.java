/*
 * Builds a 50-entry buffer with two copies of a 16-entry brightness peak and 18 dimmed background
 * entries between them. It then shows a 16-pixel window that slides one entry per frame. offset is
 * the only state kept between frames, and it runs through 33 values.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

// This Animation generates a color gradient from the foreground color that peaks in the middle and scrolls it wave-like over the strip
public class PulseWave extends StripAnimation {

    private int offset = 0;
    private int shift = 0;

    private Integer[] pixels = new Integer[16];
    /**
     * Entries 0 to 15 and 34 to 49 hold the peak; entries 16 to 33 hold the background.
     */
    private Integer[] buffer = new Integer[50];

    public PulseWave(int color){
        foreColor = color;
    }

    private void renderFrame(){
        int base = ColorUtils.applyBrightness(foreColor, 1f);
        int dim = dimColor(backColor);

        for(int i = 0; i < 2; i ++) {
            // Alpha rises from 1/16 to 7/8 of the base alpha, peaks at entry 8 with base itself,
            // then falls back to 1/8. For alpha 255 the first entries are 15, 31 and 63.
            buffer[i * 34] = Color.argb(Color.alpha(base) / 16, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 1] = Color.argb(Color.alpha(base) / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 2] = Color.argb(Color.alpha(base) * 2 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 3] = Color.argb(Color.alpha(base) * 3 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 4] = Color.argb(Color.alpha(base) * 4 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 5] = Color.argb(Color.alpha(base) * 5 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 6] = Color.argb(Color.alpha(base) * 6 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 7] = Color.argb(Color.alpha(base) * 7 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 8] = base;
            buffer[i * 34 + 9] = Color.argb(Color.alpha(base) * 7 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 10] = Color.argb(Color.alpha(base) * 6 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 11] = Color.argb(Color.alpha(base) * 5 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 12] = Color.argb(Color.alpha(base) * 4 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 13] = Color.argb(Color.alpha(base) * 3 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 14] = Color.argb(Color.alpha(base) * 2 / 8, Color.red(base), Color.green(base), Color.blue(base));
            buffer[i * 34 + 15] = Color.argb(Color.alpha(base) / 8, Color.red(base), Color.green(base), Color.blue(base));
        }

        for(int i = 16; i < 34; i++){
            buffer[i] = dim;
        }

        // The window start runs 13 down to 0, then 32 down to 14, so the highest index read is 47.
        // At offset 0, pixels 0 to 2 show the fading end of the first peak and the rest is
        // background.
        for(int i = 0; i <pixels.length;i++){
            shift = offset;
            if(offset > 13){
                shift = shift - 33;
            }
            pixels[i] = buffer[13-shift+ i];
        }
        offset = offset + 1;
        if(offset == 33){
            offset = 0;
        }
        pushPixels(pixels);
        scheduleNext(50);
    }

    @Override
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        stop();
        // Pushes the pixels left by the last rendered frame again, without clearing them or
        // restarting offset.
        pushPixels(pixels);
    }
    
}
