/*
 * Draws a bright point that moves one pixel per frame around a 16-pixel strip, with a fading halo
 * on both sides. Each frame builds a 10-entry palette from foreColor at falling alpha values,
 * ending in backColor. It then colors every pixel by its distance from position. reset stops the
 * loop, returns position to 0 and pushes a still frame built the same way but from yellow.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

public class BouncingTrail extends StripAnimation {

    private int position = 0;

    private Integer[] pixels = new Integer[16];
    /**
     * The index is the distance from the head. Entry 0 is full color, entries 1 to 8 keep its RGB
     * with alpha stepping from 210 down to 15, and entry 9 is the background.
     */
    private Integer[] palette = new Integer[10];

    private void renderFrame(){
        int color = ColorUtils.applyBrightness(foreColor, 1f);

        palette[0] = color;
        palette[1] = Color.argb(210,Color.red(color),Color.green(color),Color.blue(color));

        palette[2] = Color.argb(183,Color.red(color),Color.green(color),Color.blue(color));

        palette[3] = Color.argb(156,Color.red(color),Color.green(color),Color.blue(color));

        palette[4] = Color.argb(129,Color.red(color),Color.green(color),Color.blue(color));
        palette[5] = Color.argb(102,Color.red(color),Color.green(color),Color.blue(color));
        palette[6] = Color.argb(75,Color.red(color),Color.green(color),Color.blue(color));
        palette[7] = Color.argb(48,Color.red(color),Color.green(color),Color.blue(color));
        palette[8] = Color.argb(15,Color.red(color),Color.green(color),Color.blue(color));
        palette[9] = backColor;

        for(int i = 0; i <pixels.length ; i++){
            int distance = Math.abs(i - position);

            // Distances past the palette end are mirrored back into it
            if(distance >= palette.length){
                // For example, a distance of 12 becomes 18 - 12 = 6 and a distance of 15 becomes
                // 3, so distances 10 to 15 land on entries 8 down to 3 and stay inside the array.
                distance = palette.length - (distance - palette.length) - 2;
            }

            pixels[i] = palette[distance];
        }
        position++;

        // Wraps after the last pixel, so position stays between 0 and 15.
        if(position >= pixels.length){
            position = position - pixels.length;
        }

        pushPixels(pixels);
        scheduleNext(50);
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        stop();
        position = 0;

        // Built from yellow rather than foreColor, so the reset frame does not follow the
        // configured foreground.
        palette[0] = Color. YELLOW;
        palette[1] = Color.argb(210,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));

        palette[2] = Color.argb(183,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));

        palette[3] = Color.argb(156,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));

        palette[4] = Color.argb(129,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));
        palette[5] = Color.argb(102,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));
        palette[6] = Color.argb(75,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));
        palette[7] = Color.argb(48,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));
        palette[8] = Color.argb(15,Color.red(Color.YELLOW),Color.green(Color.YELLOW),Color.blue(Color.YELLOW));
        palette[9] = backColor;

        for(int i = 0; i < pixels.length; i++){
            int distance = Math.abs(i - position);
            if (distance >= palette.length) {
                distance = palette.length - (distance - palette.length) - 2;
            }
            pixels[i] = palette[distance];
        }

        pushPixels(pixels);
    }
    
}
