/*
 * Copies base samples unchanged into overlay, so the output length equals the input length.
 */
package blend;

import java.nio.ShortBuffer;

public class CopyBlend implements BlendMode {

    @Override
    public void mix(ShortBuffer base, ShortBuffer overlay) {
        overlay.put(base);
    }

    @Override
    public int outputLength(int inputLength) {
        return inputLength;
    }
}
