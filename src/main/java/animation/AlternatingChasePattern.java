package animation;

public class AlternatingChasePattern extends StripAnimation {
    private int offset;
    private Integer[] frame = new Integer[16];

    public AlternatingChasePattern(int foreColor) {
        this.foreColor = foreColor;
        // With offset 4, (4 + 0) % 2 == 0, so pixel 0 starts in the fore colour.
        offset = 4; // to get pixel 0 color of foreColor at start
    }

    private void advanceFrame() {
        // every second pixel takes the fore color; the offset shifts the pattern each frame
        int fore = dimColor(foreColor);
        int back = dimColor(backColor);
        for (int i = 0; i < frame.length; i++) {
            frame[i] = ((offset + i) % 2) == 0 ? fore: back;
        }
        // The offset stays in 1..16. Since 16 is even, wrapping keeps the alternation continuous
        // from frame to frame.
        offset--;
        if (offset <= 0) {
            offset += frame.length;
        }
        pushPixels(frame);
        scheduleNext(150);
    }

    @Override
    protected Runnable createStep() {
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
