/*
 * Steps a 16-pixel strip through seven solid colors. step advances once per frame and its value
 * picks the fill.
 */
package animation;

import android.graphics.Color;

// Shows each solid color for one frame, followed by three dimmed black frames
public class SolidColorCycle extends StripAnimation {

    private int step = 0;
    private Integer[] pixels = new Integer[16];

    private void renderFrame(){
        if(step == 0){for(int i=0;i<pixels.length;i++){pixels[i]= Color.RED;};}
        else if(step == 4){for(int i=0;i<pixels.length;i++){pixels[i]= Color.GREEN;};}
        else if(step == 8){for(int i=0;i<pixels.length;i++){pixels[i]= Color.BLUE;};}
        else if(step == 12){for(int i=0;i<pixels.length;i++){pixels[i]= Color.YELLOW;};}
        else if(step == 16){for(int i=0;i<pixels.length;i++){pixels[i]= Color.MAGENTA;};}
        else if(step == 20){for(int i=0;i<pixels.length;i++){pixels[i]= Color.CYAN;};}
        else if(step == 24){for(int i=0;i<pixels.length;i++){pixels[i]= Color.WHITE;};}
        else {for(int i = 0; i < pixels.length; i++){pixels[i]= dimColor(0);};}
        
        // step wraps at 28, giving 7 colors times 4 frames. For example, step 9 lies between blue
        // at 8 and yellow at 12, so it draws the dimmed frame.
        step = step + 1;
        if(step ==28){
            step = 0;
        }
        pushPixels(pixels);
        scheduleNext(100);
    }

    @Override
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        // Only stops the loop; step is not cleared, so the color position is kept.
        stop();
    }
}
