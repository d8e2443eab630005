/*
 * Blinks all 16 pixels: one frame of dimmed foreColor, then three frames of dimmed backColor. Each
 * step pushes the frame and calls scheduleNext with 300, so the cycle repeats.
 */
package animation;

public class AlternatingColorPattern extends StripAnimation {

    private int step = 0;
    private Integer[] frame = new Integer[16];

    private void advanceFrame() {
        if (step == 0) {
            for (int i = 0; i < 16; i++) {
                frame[i] = dimColor(foreColor);
            }
        } else {
            for (int i = 0; i < 16; i++) {
                frame[i] = dimColor(backColor);
            }
        }

        // step runs 0 to 3 and only 0 shows foreColor, so the fore colour is lit one frame in
        // four.
        step++;
        if (step == 4) {
            step = 0;
        }

        pushPixels(frame);
        scheduleNext(300);
    }

    @Override
    public Runnable createStep() {
        // Simple command: push frame and schedule the next
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
