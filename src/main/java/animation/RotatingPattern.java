/*
 * Moves two marker groups, fore-back-0-back-fore, across 16 pixels by sliding a window back over a
 * 50-entry sequence. position counts 0..31 between steps. phase is only a scratch value inside the
 * loop.
 */
package animation;

public class RotatingPattern extends StripAnimation {

    private int phase = 0;
    private int position = 0;
    private Integer[] output = new Integer[16];
    private Integer[] sequence = new Integer[50];

    public RotatingPattern(int foreColor, int backColor){
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    private void step() {

        sequence[4]=foreColor;
        sequence[3]=backColor;
        // The literal 0 sits in the middle of each marker group, at indices 2 and 34.
        sequence[2]=0;
        sequence[1]=backColor;
        sequence[0]=foreColor;
        for (int i = 5;i<32;i++) {
            sequence[i] = backColor;
        }
        sequence[32]=foreColor;
        sequence[33]=backColor;
        sequence[34]=0;
        sequence[35]=backColor;
        sequence[36]=foreColor;
        for (int i = 37;i<50;i++) {
            sequence[i] = backColor;
        }
        for (int i = 0; i<16; i++){
            // positions past the middle wrap to a negative offset
            phase = (position > 15) ? position - 32 : position;
            // Position 0 reads sequence[15..30] and position 15 reads [0..15]. Position 16 becomes
            // phase -16 and reads [31..46], which brings in the second group; the largest index
            // used is 46.
            output[i] = (Integer) sequence[15-phase+i];
        }
        position++;
        if (position == 32) {
            position = 0;
        }
        pushPixels(output);
        scheduleNext(150);
    }

    @Override
    public Runnable createStep() {
        return this::step;
    }

    @Override
    public void reset() {
        stop();
    }


}
