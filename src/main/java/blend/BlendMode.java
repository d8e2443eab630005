/*
 * Mixes 16-bit sample buffers from base into overlay; outputLength maps an input sample count to
 * an output count.
 */
package blend;

import java.nio.ShortBuffer;

public interface BlendMode {
    BlendMode overlay = new OverlayBlend();

    BlendMode stretch = new StretchBlend();

    BlendMode copy = new CopyBlend();

    void mix(ShortBuffer base, ShortBuffer overlay);

    int outputLength(int i);
}
