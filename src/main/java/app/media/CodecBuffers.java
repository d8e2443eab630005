/*
 * Picks MediaCodec buffer access by SDK level. On API 21 and later each call asks the codec by
 * index. Below that, arrays fetched in the constructor are indexed, and refreshOutputBuffers
 * re-fetches the output array, as older codecs require after reporting that their output buffers
 * changed.
 */
package app.media;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Manages encoder/decoder input and output buffers. This class hides the complexity
 * of having different APIs for different SDK versions.
 */
public class CodecBuffers {

    private final MediaCodec codec;

    // These buffers are only used for SDK < 21
    private ByteBuffer[] outputBuffers;
    private final ByteBuffer[] inputBuffers;

    public CodecBuffers(MediaCodec codec) {
        this.codec = codec;
        if (Build.VERSION.SDK_INT < 21) {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        } else {
            // On API 21 and later both arrays stay null and are never read.
            inputBuffers = outputBuffers = null;
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return codec.getInputBuffer(index);
        } else {
            ByteBuffer buffer = inputBuffers[index];
            ((Buffer) buffer).clear();
            return buffer;
        }
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return codec.getOutputBuffer(index);
        } else {
            return outputBuffers[index];
        }
    }

    public void refreshOutputBuffers() {
        if (Build.VERSION.SDK_INT < 21) {
            outputBuffers = codec.getOutputBuffers();
        }
    }
}
