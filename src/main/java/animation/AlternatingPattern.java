/*
 * Animates 16 pixels as pairs of dimmed foreground pixels alternating with pairs of dimmed
 * background pixels, shifting by one pixel per step. step refills the buffer, pushes it and
 * schedules itself again.
 */
package animation;

public class AlternatingPattern extends StripAnimation {

    private int phase = 4;
    private Integer[] buffer = new Integer[16];

    public AlternatingPattern(int foreColor, int backColor){
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    private void step() {

        int dimForeColor = dimColor(foreColor);
        int dimBackColor = dimColor(backColor);

        for (int i = 0; i< buffer.length; i++){

            // Two of every four pixels get the foreground. With phase 4, pixels 0 and 1 match.
            // With phase 3, pixels 1 and 2 match, so each decrement moves the pairs one pixel
            // right.
            if ((i+phase)%4 == 0 || (phase+i)%4 == 1)
                buffer[i] = dimForeColor;
            else
                buffer[i] = dimBackColor;
        }

        phase--;
        if (phase <= 0)
            phase += buffer.length;

        pushPixels(buffer);
        scheduleNext(150);
    }


    @Override
    protected Runnable createStep() {
        return this::step;
    }

    @Override
    public void reset() {
        stop();
    }
}
