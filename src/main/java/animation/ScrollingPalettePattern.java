/*
 * Scrolls an eight-colour window of a hue ring in from both ends of the strip. Pixels 0..7 take
 * the window in order, and pixels 15..8 mirror them. scroll counts 0..41, and the derived offset
 * moves the window start back by one entry each 40 ms step.
 */
package animation;

import android.graphics.Color;

import util.ColorUtils;

public class ScrollingPalettePattern extends StripAnimation {

    private int offset;
    private int scroll;
    /**
     * Entries 0 to 42 step from red through yellow, green, cyan, blue and magenta back to red,
     * with named colours at every seventh index, so 42 entries make one full loop. Entries 43 and
     * up repeat entries 1 onward, so a window that starts near the end of the loop stays inside
     * the array and continues the loop.
     */
    private Integer[] palette = new Integer[50];
    private Integer[] frame = new Integer[16];

    public ScrollingPalettePattern() {
        scroll = 0;
        offset = 0;
    }

    private void advanceFrame() {
        int delayMs = 40;
        // The palette is rebuilt at brightness 1 on every step.
        palette[0] = ColorUtils.applyBrightness(Color.RED, 1f);
        palette[1] = ColorUtils.applyBrightness(0xffff2000, 1f);
        palette[2] = ColorUtils.applyBrightness(0xffff4000, 1f);
        palette[3] = ColorUtils.applyBrightness(0xffff6000, 1f);
        palette[4] = ColorUtils.applyBrightness(0xffff8000, 1f);
        palette[5] = ColorUtils.applyBrightness(0xffffa000, 1f);
        palette[6] = ColorUtils.applyBrightness(0xffffc000, 1f);
        palette[7] = ColorUtils.applyBrightness(Color.YELLOW, 1f);
        palette[8] = ColorUtils.applyBrightness(0xffc0ff00, 1f);
        palette[9] = ColorUtils.applyBrightness(0xffa0ff00, 1f);
        palette[10] = ColorUtils.applyBrightness(0xff80ff00, 1f);
        palette[11] = ColorUtils.applyBrightness(0xff60ff00, 1f);
        palette[12] = ColorUtils.applyBrightness(0xff40ff00, 1f);
        palette[13] = ColorUtils.applyBrightness(0xff20ff00, 1f);
        palette[14] = ColorUtils.applyBrightness(Color.GREEN, 1f);
        palette[15] = ColorUtils.applyBrightness(0xff00ff20, 1f);
        palette[16] = ColorUtils.applyBrightness(0xff00ff40, 1f);
        palette[17] = ColorUtils.applyBrightness(0xff00ff60, 1f);
        palette[18] = ColorUtils.applyBrightness(0xff00ff80, 1f);
        palette[19] = ColorUtils.applyBrightness(0xff00ffa0, 1f);
        palette[20] = ColorUtils.applyBrightness(0xff00ffc0, 1f);
        palette[21] = ColorUtils.applyBrightness(Color.CYAN, 1f);
        palette[22] = ColorUtils.applyBrightness(0xff00c0ff, 1f);
        palette[23] = ColorUtils.applyBrightness(0xff00a0ff, 1f);
        palette[24] = ColorUtils.applyBrightness(0xff0080ff, 1f);
        palette[25] = ColorUtils.applyBrightness(0xff0060ff, 1f);
        palette[26] = ColorUtils.applyBrightness(0xff0040ff, 1f);
        palette[27] = ColorUtils.applyBrightness(0xff0020ff, 1f);
        palette[28] = ColorUtils.applyBrightness(Color.BLUE, 1f);
        palette[29] = ColorUtils.applyBrightness(0xff2000ff, 1f);
        palette[30] = ColorUtils.applyBrightness(0xff4000ff, 1f);
        palette[31] = ColorUtils.applyBrightness(0xff6000ff, 1f);
        palette[32] = ColorUtils.applyBrightness(0xff8000ff, 1f);
        palette[33] = ColorUtils.applyBrightness(0xffa000ff, 1f);
        palette[34] = ColorUtils.applyBrightness(0xffc000ff, 1f);
        palette[35] = ColorUtils.applyBrightness(Color.MAGENTA, 1f);
        palette[36] = ColorUtils.applyBrightness(0xffff00c0, 1f);
        palette[37] = ColorUtils.applyBrightness(0xffff00a0, 1f);
        palette[38] = ColorUtils.applyBrightness(0xffff0080, 1f);
        palette[39] = ColorUtils.applyBrightness(0xffff0060, 1f);
        palette[40] = ColorUtils.applyBrightness(0xffff0040, 1f);
        palette[41] = ColorUtils.applyBrightness(0xffff0020, 1f);
        palette[42] = ColorUtils.applyBrightness(Color.RED, 1f);
        palette[43] = ColorUtils.applyBrightness(0xffff2000, 1f);
        palette[44] = ColorUtils.applyBrightness(0xffff4000, 1f);
        palette[45] = ColorUtils.applyBrightness(0xffff6000, 1f);
        palette[46] = ColorUtils.applyBrightness(0xffff8000, 1f);
        palette[47] = ColorUtils.applyBrightness(0xffffa000, 1f);
        palette[48] = ColorUtils.applyBrightness(0xffffc000, 1f);
        palette[49] = ColorUtils.applyBrightness(Color.YELLOW, 1f);

        // both halves of the strip show the same palette window, mirrored around the centre
        for (int i = 0; i < 8; i++) {
            // scroll 0..33 gives offset 0..33, and scroll 34..41 gives -8..-1. The window start,
            // 33 - offset, therefore runs 33, 32, … 0, then 41, 40, … 34. This equals (33 -
            // scroll) mod 42, and the highest index it reaches is 48.
            offset = (scroll > 33) ? scroll - 42 : scroll;
            // The jump of the start from 0 to 41 is seamless, because entries 41..48 continue the
            // ring just as entries -1..6 would.
            frame[i] = palette[offset * -1 + 33 + i];
            frame[15 - i] = palette[offset * -1 + 33 + i];
        }
        // Lowering the start by one each frame gives pixel i the colour pixel i-1 had before, so
        // colours move from the ends toward the centre. One full loop takes 42 frames, 1.68 s.
        scroll++;
        if (scroll == 42) {
            scroll = 0;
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
