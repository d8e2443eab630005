/*
 * Lights two pixels eight places apart and moves them one step per frame around the 16-pixel
 * strip, with every other pixel set to the dimmed background. position is the only state kept
 * between frames.
 */
package animation;

// Zwei gegenüberliegende Pixel laufen über den Streifen
public class ChaseDot extends StripAnimation {


    private int position = 0;
    private Integer[] pixels = new Integer[16];

    private void renderFrame(){
        int green = dimColor(foreColor);
        int black = dimColor(backColor);

        int offset = position + 8;
        // Wraps the partner pixel, e.g. position 11 gives 19 - 16 = 3.
        if(offset >= pixels.length){
            offset = offset - pixels.length;
        }

        for(int i = 0; i< pixels.length;i++){
            pixels[i]= (i == position || i == offset) ? green : black;
        }

        position++;
        if(position >= pixels.length){
            position = position - pixels.length;
        }

        pushPixels(pixels);
        scheduleNext(70);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public void reset() {
        stop();
        position = 0;
        for(int i = 0; i < pixels.length; i++){
            // The reset frame lights only pixel 8, in opaque green, with all others zero,
            // regardless of the set colors.
            pixels[i] = i == 8 ? 0xFF00FF00 : 0x00000000;
        }
        pushPixels(pixels);
    }

   
    
}
