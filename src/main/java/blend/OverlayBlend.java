/*
 * Combines each consecutive pair of base samples into one overlay sample, which halves the length,
 * and stops when either buffer runs out.
 */
package blend;

import java.nio.ShortBuffer;

public class OverlayBlend implements BlendMode {

    // Mixes each pair of samples read from base into one sample written to overlay
    @Override
    public void mix(ShortBuffer base, ShortBuffer overlay) {
        final int pairs_to_process = Math.min(base.remaining() / 2, overlay.remaining());

        for (int i = 0; i < pairs_to_process; i++) {
            int s1 = base.get() + 32768;
            int s2 = base.get() + 32768;
            // Samples are shifted to 0 to 65535; the product branch fits in an int, the other
            // needs the long cast, and two 65535 inputs give 65538, hence the clamp.
            int out = s1 < 32768 || s2 < 32768 ? s1 * s2 / 32768 : (s1 + s2) * 2 - (int) ((long) s1 * s2 / 32768) - 65535;
            if (out > 65535)
                out = 65535;

            overlay.put((short)(out - 32768));
        }
    }

    @Override
    public int outputLength(int inputLength) {
        return inputLength / 2;
    }
}
