/*
 * Scrolls a row of color bands across a 16-pixel strip. Each band is eight pixels wide, with
 * sixteen background pixels between bands. Every frame refills the 216-entry buffer in nine
 * 24-entry blocks, then copies a 16-pixel window. The window start falls by one each frame, which
 * moves the bands toward higher pixel numbers. offset is the only state that changes from frame to
 * frame.
 */
package animation;

import android.graphics.Color;
import util.ColorUtils;

public class RainbowBands extends StripAnimation {

    private int shift = 0;
    private int offset = 0;

    private int white = 0;
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    private int yellow = 0;
    private int cyan = 0;
    private int magenta = 0;
    private int current = 0;

    private Integer[] pixels = new Integer[16];
    private Integer[] buffer = new Integer[24 * 9];

    private void renderFrame(){
        white = (ColorUtils.applyBrightness(Color.WHITE, 1.0f));
        red = (ColorUtils.applyBrightness(Color.RED, 1.0f));
        green = (ColorUtils.applyBrightness(Color.GREEN, 1.0f));
        blue = (ColorUtils.applyBrightness(Color.BLUE, 1.0f));
        yellow = (ColorUtils.applyBrightness(Color.YELLOW, 1.0f));
        cyan = (ColorUtils.applyBrightness(Color.CYAN, 1.0f));
        magenta = (ColorUtils.applyBrightness(Color.MAGENTA, 1.0f));


        // Each of the 9 blocks holds 8 colored pixels followed by 16 background pixels
        for(int i = 0; i < 9;i++){
            switch (i){
                case 0: current = white; break;
                case 1: current = red; break;
                case 2: current = green; break;
                case 3: current = blue; break;
                case 4: current = yellow; break;
                case 5: current = cyan; break;
                case 6: current = magenta; break;
                case 7: current = white; break;
                // Block 8 has no case of its own, so it gets red.
                default: current = red;
            }
                buffer[i * 24 + 7] = current;
                buffer[i * 24 + 6] = current;
                buffer[i * 24 + 5] = current;
                buffer[i * 24 + 4] = current;
                buffer[i * 24 + 3] = current;
                buffer[i * 24 + 2] = current;
                buffer[i * 24 + 1] = current;
                buffer[i * 24] = current;
            for(int j = 8; j < 24; j++){
                // backColor is written as is, unlike the band colors, which pass through
                // applyBrightness.
                buffer[i * 24 + j] = backColor;
            }
        }
        

        for(int i = 0; i <pixels.length;i++){
            shift = offset;
            if(offset > 135){
                shift = shift - 152;
            }
            // The start runs 135 down to 0, then 151 down to 136. At offset 0, pixels 0 to 8 show
            // background from block 5 and pixels 9 to 15 show the first seven magenta entries of
            // block 6.
            pixels[i] = buffer[135-shift+ i];
        }
        offset = offset + 1;
        if(offset == 152){
            offset = 0;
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
