/*
 * Shows a nine-colour ramp, from background to full foreground, that rotates one pixel per step
 * around a 16-pixel strip. The palette is rebuilt from foreColor on every step. offset is the only
 * state kept between steps.
 */
package animation;

import android.graphics.Color;

import util.ColorUtils;

public class ColorFadePattern extends StripAnimation {

    private int offset = 0;
    private Integer[] buffer = new Integer[16];
    private Integer[] palette = new Integer[9];

    private void step() {

        int color = ColorUtils.applyBrightness(foreColor,1.0f);
        // palette[1..8] share the foreground RGB with alpha rising by 27 from 48 to 210, then full
        // colour in palette[8]; palette[0] is the background.
        palette[8] = color;
        palette[7] = Color.argb(210, Color.red(color), Color.green(color), Color.blue(color));
        palette[6] = Color.argb(183, Color.red(color), Color.green(color), Color.blue(color));
        palette[5] = Color.argb(156, Color.red(color), Color.green(color), Color.blue(color));
        palette[4] = Color.argb(129, Color.red(color), Color.green(color), Color.blue(color));
        palette[3] = Color.argb(102, Color.red(color), Color.green(color), Color.blue(color));
        palette[2] = Color.argb(75, Color.red(color), Color.green(color), Color.blue(color));
        palette[1] = Color.argb(48, Color.red(color), Color.green(color), Color.blue(color));
        palette[0] = backColor;


        for (int i=0;i<buffer.length;i++) {
            // Wraps the target pixel into 0..15. For example, with offset 3, i=13 lands on pixel 0
            // and takes palette[13 % 9] = palette[4].
            int position = offset+i;
            if (position >= buffer.length)
                position -= buffer.length;
            // Because i % 9 restarts at 9, the 16 pixels hold one full ramp followed by its first
            // seven entries.
            buffer[position]=palette[i%palette.length];
        }

        // offset cycles 0..15, so the pattern comes back to its start after 16 steps.
        offset++;
        if (offset >= buffer.length)
            offset -= buffer.length;

        pushPixels(buffer);
        scheduleNext(70);
    }

    @Override
    public int getType(){
        return 4;
    }

    @Override
    public Runnable createStep() {
        return this::step;
    }

    @Override
    public void reset() {
        stop();
        // Builds the ramp from Color.RED instead of foreColor and pushes one unshifted frame. No
        // next step is scheduled, so this frame stays until the animation is started again.
        offset = 0;

        palette[8] = Color.RED;
        palette[7] = Color.argb(210, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        palette[6] = Color.argb(183, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        palette[5] = Color.argb(156, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        palette[4] = Color.argb(129, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        palette[3] = Color.argb(102, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        palette[2] = Color.argb(75, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        palette[1] = Color.argb(48, Color.red(Color.RED), Color.green(Color.RED), Color.blue(Color.RED));
        palette[0] = backColor;


        for (int i=0;i<buffer.length;i++) {
            buffer[i] = palette[i%palette.length];
        }

        pushPixels(buffer);
    }
}
