/*
 * Scrolls stripes across a 16-pixel strip. Each stripe is six foreground pixels with two
 * background pixels on each side, and zero-valued gaps separate the stripes. Each frame rewrites
 * the 50-entry buffer, copies a 16-pixel window into pixels, pushes it and schedules the next
 * frame. offset alone moves the window.
 */
package animation;

// Dieses Muster nimmt wie die RainbowBands Pixelgruppen und scrollt diese mit einem Offset
public class StripeScroll extends StripAnimation{

   private int shift = 0;
    private int offset = 0;

    private Integer[] pixels = new Integer[16];
    private Integer[] buffer = new Integer[50];

    public StripeScroll(int color, int background){
        foreColor = color;
        backColor = background;
    }

    private void renderFrame(){
        // Entries 0 to 9 and 32 to 41 hold the same stripe, so the buffer repeats every 32
        // entries.
        buffer[0 + 9] = backColor;
        buffer[0 + 8] = backColor;
        buffer[0 + 7] = foreColor;
        buffer[0 + 6] = foreColor;
        buffer[0 + 5] = foreColor;
        buffer[0 + 4] = foreColor;
        buffer[0 + 3] = foreColor;
        buffer[0 + 2] = foreColor;
        buffer[0 + 1] = backColor;
        buffer[0 ] = backColor;
        for(int j = 10; j < 32; j++){
               buffer[j] = 0b00000000;
        }
        buffer[32 + 9] = backColor;
        buffer[32 + 8] = backColor;
        buffer[32 + 7] = foreColor;
        buffer[32 + 6] = foreColor;
        buffer[32 + 5] = foreColor;
        buffer[32 + 4] = foreColor;
        buffer[32 + 3] = foreColor;
        buffer[32 + 2] = foreColor;
        buffer[32 + 1] = backColor;
        buffer[32] = backColor;
        for(int j = 42; j < 50; j++){
            buffer[j] = 0b00000000;
        }

        for(int i = 0; i <pixels.length;i++){
            shift = offset;
            // The start runs 15 down to 0, then 31 down to 16. Because 31 follows 0 in the
            // 32-entry repeat, the scroll has no seam, and the highest index read is 46.
            if(offset > 15){
                shift = shift - 32;
            }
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
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        stop();
    }
    
}
