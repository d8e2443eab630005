/*
 * Scrolls alternating blocks of eight foreground and eight background pixels along a 16-pixel
 * strip. Each frame rebuilds the 64-entry buffer, copies a 16-pixel window into pixels, pushes it
 * and schedules the next frame. offset is what moves the window.
 */
package animation;

// Alternating blocks of foreground and background color scroll over the strip
public class BlockScroll extends StripAnimation{

    private int shift = 0;
    /**
     * Starts at 2, so the first window begins at buffer index 13.
     */
    private int offset = 2;

    private int color = 0;

    /**
     * Flips after every block, and with eight blocks it ends each frame where it began, so block 0
     * always gets foreColor.
     */
    private int phase = 0;

    private Integer[] pixels = new Integer[16];
    private Integer[] buffer = new Integer[64];

    public BlockScroll(int color, int background){
        foreColor = color;
        backColor = background;
    }

    private void renderFrame(){
        for(int block = 0; block < 8; block++){

            color = (phase == 0) ? foreColor : backColor;

            buffer[block * 8 +7] = color;
            buffer[block * 8 +6] = color;
            buffer[block * 8 +5] = color;
            buffer[block * 8 +4] = color;
            buffer[block * 8 +3] = color;
            buffer[block * 8 +2] = color;
            buffer[block * 8 +1] = color;
            buffer[block * 8] = color;

            phase ++;
            if(phase == 2){
                phase = 0;
            }
        }

        for(int i = 0; i <pixels.length;i++){
            shift = offset;
            if(offset > 15){
                shift = shift - 32;
            }
            // The window start runs 15 down to 0, then 31 down to 16. The pattern repeats every 16
            // entries, so the jump from 0 to 31 has no seam, and the highest index read is 46.
            pixels[i] = buffer[15-shift+ i];
        }
        offset = offset + 1;
        if(offset == 32){
            offset = 0;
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
