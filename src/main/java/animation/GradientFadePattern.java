/*
 * Sweeps a blend from foreColor to backColor around the strip, treating the 16 pixels as a loop.
 * Each step rebuilds a nine-stop gradient from the two colours. Every pixel takes the stop at its
 * distance from offset, so foreColor sits at offset and backColor sits 8 pixels away. offset then
 * moves up one, and the frame is pushed with scheduleNext(40).
 */
package animation;

import android.graphics.Color;

public class GradientFadePattern extends StripAnimation {

    /**
     * offset is the pixel showing pure foreColor. It wraps at 16, so one lap takes 16 frames, 640
     * ms.
     */
    private int offset = 0;
    /**
     * Stop 0 is foreColor and stop 8 is backColor. Each stop in between moves one eighth of the
     * way on every channel, including alpha.
     */
    private Integer[] gradient = new Integer[9];
    private Integer[] frame = new Integer[16];

    public GradientFadePattern(int foreColor, int backColor) {
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    /**
     * Because the gradient is rebuilt on every step, a new foreColor or backColor shows from the
     * next frame.
     */
    private void advanceFrame() {
        int delayMs = 40;
        gradient[0] = Color.argb(Color.alpha(foreColor), Color.red(foreColor), Color.green(foreColor), Color.blue(foreColor));
        // The channel difference is divided by 8 before it is multiplied, and Java integer
        // division truncates toward zero. Stop 7 can therefore sit farther from stop 8 than the
        // other gaps: red going from 255 to 0 gives 31 per step, so stop 7 is 38 and stop 8 is 0.
        gradient[1] = Color.argb(Color.alpha(foreColor) - (Color.alpha(foreColor) - Color.alpha(backColor)) / 8 * 1,
                Color.red(foreColor) - (Color.red(foreColor) - Color.red(backColor)) / 8 * 1,
                Color.green(foreColor) - (Color.green(foreColor) - Color.green(backColor)) / 8 * 1,
                Color.blue(foreColor) - (Color.blue(foreColor) - Color.blue(backColor)) / 8 * 1);
        gradient[2] = Color.argb(Color.alpha(foreColor) - (Color.alpha(foreColor) - Color.alpha(backColor)) / 8 * 2,
                Color.red(foreColor) - (Color.red(foreColor) - Color.red(backColor)) / 8 * 2,
                Color.green(foreColor) - (Color.green(foreColor) - Color.green(backColor)) / 8 * 2,
                Color.blue(foreColor) - (Color.blue(foreColor) - Color.blue(backColor)) / 8 * 2);
        gradient[3] = Color.argb(Color.alpha(foreColor) - (Color.alpha(foreColor) - Color.alpha(backColor)) / 8 * 3,
                Color.red(foreColor) - (Color.red(foreColor) - Color.red(backColor)) / 8 * 3,
                Color.green(foreColor) - (Color.green(foreColor) - Color.green(backColor)) / 8 * 3,
                Color.blue(foreColor) - (Color.blue(foreColor) - Color.blue(backColor)) / 8 * 3);
        gradient[4] = Color.argb(Color.alpha(foreColor) - (Color.alpha(foreColor) - Color.alpha(backColor)) / 8 * 4,
                Color.red(foreColor) - (Color.red(foreColor) - Color.red(backColor)) / 8 * 4,
                Color.green(foreColor) - (Color.green(foreColor) - Color.green(backColor)) / 8 * 4,
                Color.blue(foreColor) - (Color.blue(foreColor) - Color.blue(backColor)) / 8 * 4);
        gradient[5] = Color.argb(Color.alpha(foreColor) - (Color.alpha(foreColor) - Color.alpha(backColor)) / 8 * 5,
                Color.red(foreColor) - (Color.red(foreColor) - Color.red(backColor)) / 8 * 5,
                Color.green(foreColor) - (Color.green(foreColor) - Color.green(backColor)) / 8 * 5,
                Color.blue(foreColor) - (Color.blue(foreColor) - Color.blue(backColor)) / 8 * 5);
        gradient[6] = Color.argb(Color.alpha(foreColor) - (Color.alpha(foreColor) - Color.alpha(backColor)) / 8 * 6,
                Color.red(foreColor) - (Color.red(foreColor) - Color.red(backColor)) / 8 * 6,
                Color.green(foreColor) - (Color.green(foreColor) - Color.green(backColor)) / 8 * 6,
                Color.blue(foreColor) - (Color.blue(foreColor) - Color.blue(backColor)) / 8 * 6);
        gradient[7] = Color.argb(Color.alpha(foreColor) - (Color.alpha(foreColor) - Color.alpha(backColor)) / 8 * 7,
                Color.red(foreColor) - (Color.red(foreColor) - Color.red(backColor)) / 8 * 7,
                Color.green(foreColor) - (Color.green(foreColor) - Color.green(backColor)) / 8 * 7,
                Color.blue(foreColor) - (Color.blue(foreColor) - Color.blue(backColor)) / 8 * 7);
        // The last stop copies backColor exactly, so the far end is not affected by that
        // truncation.
        gradient[8] = Color.argb(Color.alpha(backColor), Color.red(backColor), Color.green(backColor), Color.blue(backColor));

        // each pixel takes the gradient step at its distance from the offset, mirrored past the end
        int index;
        for (int i = 0; i < frame.length; i++) {
            index = Math.abs(i - offset);
            // Distances 9 to 15 fold to 16 - d, which is the distance the other way round a
            // 16-pixel ring. For example, offset 3 and pixel 14 give d = 11, which folds to 5.
            if (index >= gradient.length) {
                index = gradient.length - (index - gradient.length) - 2;
            }
            frame[i] = gradient[index];
        }
        offset++;
        if (offset >= frame.length) {
            offset -= frame.length;
        }
        pushPixels(frame);
        scheduleNext(delayMs);
    }

    @Override
    public Runnable createStep() {
        return this::advanceFrame;
    }

    @Override
    public void reset() {
        stop();
    }
}
