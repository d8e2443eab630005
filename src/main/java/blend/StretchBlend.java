/*
 * Writes each base sample twice into overlay, which doubles the length.
 */
package blend;

import java.nio.ShortBuffer;

public class StretchBlend implements BlendMode {

    @Override
    public void mix(ShortBuffer base, ShortBuffer overlay) {
        short tmp;

        // Each sample takes two writes, so only half of overlay's remaining space can be filled.
        final int samples_to_process = Math.min(base.remaining(), overlay.remaining() / 2);

        for (int i = 0; i < samples_to_process; i++)
        {
            tmp = base.get();
            overlay.put(tmp);
            overlay.put(tmp);
        }
    }

    @Override
    public int outputLength(int inputLength) {
        return inputLength * 2;
    }
}
