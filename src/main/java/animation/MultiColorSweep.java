/*
 * Cycles a 16-pixel strip through three 8-frame phases. First a color fills in from both ends,
 * then the next color spreads out from the middle over it, then the middle clears outward to the
 * dimmed background. phase and step track progress inside a phase. colorIndex picks the color,
 * advances twice per three-phase round and wraps from 8 back to 1.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

public class MultiColorSweep extends StripAnimation{

    private int phase = 0;
    private int step = 0;

    private int colorIndex = 1;

    /**
     * Entries 0 and 7 are both white. After colorIndex wraps from 8 to 1, phase 1 therefore still
     * finds the white just filled at colors[colorIndex - 1].
     */
    private Integer[] colors = new Integer[8];
    private Integer[] pixels = new Integer[16];

    private void renderFrame() {
        colors[0] = ColorUtils.applyBrightness(Color.WHITE, 1f);
        colors[1] = ColorUtils.applyBrightness(Color.RED, 1f);
        colors[2] = ColorUtils.applyBrightness(Color.GREEN, 1f);
        colors[3] = ColorUtils.applyBrightness(Color.BLUE, 1f);
        colors[4] = ColorUtils.applyBrightness(Color.YELLOW, 1f);
        colors[5] = ColorUtils.applyBrightness(Color.CYAN, 1f);
        colors[6] = ColorUtils.applyBrightness(Color.MAGENTA, 1f);
        colors[7] = ColorUtils.applyBrightness(Color.WHITE, 1f);

        int dim = dimColor(backColor);

        // Phase 0: fill from both ends inward
        if(phase == 0){
            for(int i = 0; i < 8; i++){
                // At step 0 only pixels 0 and 15 take the color; at step 7 all sixteen do.
                if(i <= step){
                    pixels[i] = colors[colorIndex];
                    pixels[15- i] = colors[colorIndex];
                }
                else{
                    pixels[i] = dim;
                    pixels[15- i] = dim;
                }
            }
            step++;

            if(step == 8){
                step = 0;
                phase++;
                colorIndex++;
            }
        }
        // Phase 1: the next color spreads from the middle over the previous one
        else if(phase == 1){
            for(int i = 0; i < 8; i++){
                if(i <= step){
                    // Pixels 7 and 8 are the middle pair, and by step 7 the color reaches pixels 0
                    // and 15.
                    pixels[7-i] = colors[colorIndex];
                    pixels[i+8] = colors[colorIndex];
                }
                else{
                    pixels[7-i] = colors[colorIndex-1];
                    pixels[i+8] = colors[colorIndex-1];
                }
            }
            step++;

            if(step == 8){
                step = 0;
                phase++;
            }
        }
        // Phase 2: clear from the middle outward
        else if(phase == 2){
            for(int i = 0; i < 8; i++){
                if(i <= step){
                    pixels[7-i] = dim;
                    pixels[i+8] = dim;
                }
                else{
                    pixels[7-i] = colors[colorIndex];
                    pixels[i+8] = colors[colorIndex];
                }
            }
            step++;

            if(step == 8){
                step = 0;
                phase = 0;
                colorIndex++;
            }
        }
       


        // Only the end of phase 0 or phase 2 can raise colorIndex to 8. This check puts it back to
        // 1 so the next frame indexes inside colors.
        if(colorIndex == colors.length){
            colorIndex = 1;
        }

        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    protected Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
