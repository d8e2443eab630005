/*
 * Scrolls a 16-pixel window over a color ramp that is rebuilt in gradient on every frame. offset
 * is the state that moves the window. The step field is shared as the ramp loop counter and as the
 * window shift.
 */
package animation;

import android.graphics.Color;

public class GradientScroll extends StripAnimation{

    private int step = 0;
    private int offset = 0;

    private Integer[] buffer = new Integer[16];
    private Integer[] gradient = new Integer[357];

    private void renderFrame(){
        gradient[0] = Color.RED;

        // Builds a red -> yellow -> white ramp, then holds and falls back to red
        for(step = 0;step<254;step++){
            if(step >=0 && step <=50){
                gradient[step + 1] = gradient[step];
            }
            else if(step >= 51 && step <= 101){
                // Adding 1280 raises the green byte by 5, so 51 steps take red to yellow. The next
                // stage adds 5 to blue, reaching white.
                gradient[step + 1] = gradient[step] + 1280;
            }
            else if(step >= 102 && step <= 152){
                gradient[step + 1] = gradient[step] + 5;
            }
            else if(step >= 153 && step <= 203){
                gradient[step + 1] = gradient[step];
            }
            else if(step >= 204){
                gradient[step + 1] = Color.RED;
            }
        }
        // Copies a 16 pixel window of the ramp, moving one position per frame
        for(int i = 0; i <buffer.length;i++){
            // The window start runs 187 down to 0, then 203 down to 188. The highest index read is
            // 218 of the 255 entries written.
            step = offset;
            if(offset > 187){
                step = step - 204;
            }
            buffer[i] = gradient[187-step+ i];
        }
        offset = offset + 1;
        if(offset == 204){
            offset = 0;
        }
        pushPixels(buffer);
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
