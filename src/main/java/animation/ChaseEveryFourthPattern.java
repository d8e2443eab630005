/*
 * Lights every fourth pixel in dimmed foreColor over dimmed backColor and shifts the lit set one
 * place every 70 ms. reset stops the animation, rewinds offset to 4 and pushes a fixed red-on-zero
 * frame.
 */
package animation;

import android.graphics.Color;

public class ChaseEveryFourthPattern extends StripAnimation {

    private int offset;
    private Integer[] frame = new Integer[16];

    public ChaseEveryFourthPattern() {
        offset = 4;
    }

    private void advanceFrame() {
        int delayMs = 70;
        int fore = dimColor(foreColor);
        int back = dimColor(backColor);
        for (int i = 0; i < frame.length; i++) {
            frame[i] = ((offset + i) % 4) == 0 ? fore : back;
        }
        // offset counts down from 4 to 1, then goes from 0 up to 16 and keeps falling. A lower
        // offset moves the lights toward higher indices: offset 4 lights pixels 0, 4, 8 and 12,
        // and offset 3 lights 1, 5, 9 and 13.
        offset--;
        if (offset <= 0) {
            offset += frame.length;
        }
        pushPixels(frame);
        scheduleNext(delayMs);
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public Runnable createStep() {
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        stop();
        offset = 4;
        for (int i = 0; i < frame.length; i++) {
            frame[i] = ((offset + i) % 4) == 0 ? Color.RED : 0;
        }
        pushPixels(frame);
    }
}
