/*
 * Draws a head in foreColor followed by a seven-step fade and eight background pixels, and rotates
 * that pattern one pixel per frame around the 16-pixel strip. Each frame refills a 16-entry
 * palette and writes palette entry i to pixel (index + i), wrapped at 16. index alone decides
 * where the pattern sits.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

//Dieses Muster erzeugt mir ein Rauch Muster das mit der Farbe variieren kann
public class FadeTrail extends StripAnimation {

    private int index = 0;
    private Integer[] pixels = new Integer[16];
    private Integer[] palette = new Integer[16];

    public FadeTrail(int color) {
        this.foreColor = color;
    }

    private void renderFrame() {
        int base = ColorUtils.applyBrightness(foreColor, 1f);
        int tail = dimColor(backColor);

        for(int i = 8; i < pixels.length; i++){
            palette[i] = tail;
        }

        palette[7] = base;
        // Alpha scales in eighths using integer division. For example, an alpha of 255 gives 255 *
        // 7 / 8 = 223 here and 31 at entry 0.
        palette[6] = Color.argb(Color.alpha(base)*7/8,Color.red(base),Color.green(base),Color.blue(base));
        palette[5] = Color.argb(Color.alpha(base)*6/8,Color.red(base),Color.green(base),Color.blue(base));
        palette[4] = Color.argb(Color.alpha(base)*5/8,Color.red(base),Color.green(base),Color.blue(base));
        palette[3] = Color.argb(Color.alpha(base)*4/8,Color.red(base),Color.green(base),Color.blue(base));
        palette[2] = Color.argb(Color.alpha(base)*3/8,Color.red(base),Color.green(base),Color.blue(base));
        palette[1] = Color.argb(Color.alpha(base)*2/8,Color.red(base),Color.green(base),Color.blue(base));
        palette[0] = Color.argb(Color.alpha(base)*1/8,Color.red(base),Color.green(base),Color.blue(base));

        for(int i = 0; i < pixels.length; i++){
            int fadeIndex = (index + i);
            if(fadeIndex >= pixels.length){
                fadeIndex = fadeIndex - pixels.length;
            }

            // With index 10, entry 7 (the full-color head) lands on pixel 17 - 16 = 1, and entries
            // 0 to 6 fade out on pixels 10 to 15 and 0.
            pixels[fadeIndex] = palette[i % palette.length];
        }
        index = index + 1;
        if(index >= pixels.length){
            index = index - pixels.length;
        }

        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
