/*
 * Copies the csd-0 buffer of a MediaFormat and strips a three- or four-byte start code. It then
 * checks that the next NAL header byte marks an SPS, returning a slice that begins just after that
 * byte, or throwing if it does not.
 */
package app.media;

import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AvcSpsExtractor {

    private final static byte[] startCode4 = new byte[] {
            0, 0, 0, 1
    };
    private static final byte[] startCode3 = new byte[] {
            0, 0, 1
    };

    /**
     * Extracts the SPS data from the format's csd-0 buffer,
     * skipping its start code and NAL header byte.
     *
     * @param format format holding the csd-0 buffer
     * @return sps
     */
    public static ByteBuffer extractSps(MediaFormat format) {
        // A read-only duplicate has its own position, so copying from it leaves the format's
        // buffer untouched.
        ByteBuffer csd = format.getByteBuffer("csd-0").asReadOnlyBuffer();
        ByteBuffer copy = ByteBuffer.allocate(csd.limit()).order(csd.order());
        copy.put(csd);
        ((Buffer) copy).flip();
        skipStartCode(copy);
        byte nalHeader = copy.get();
        // All three values share nal_unit_type 7 (SPS) in their low five bits and differ only in
        // nal_ref_idc.
        if (nalHeader == 0x67 || nalHeader == 0x27 || nalHeader == 0x47) {
            return copy.slice();
        } else {
            throw new IllegalStateException("Got non SPS NAL data.");
        }
    }

    private static void skipStartCode(ByteBuffer buffer) {
        byte[] startCode = new byte[3];
        buffer.get(startCode);
        // The three-byte code is tried first. If it does not match, one more byte is read to test
        // 0,0,0,1; anything else throws.
        if (!Arrays.equals(startCode, startCode3)) {
            startCode = Arrays.copyOf(startCode, 4);
            startCode[3] = buffer.get();
            if (!Arrays.equals(startCode, startCode4)) {
                throw new IllegalStateException("AVC NAL start code not found in csd.");
            }
        }
    }

}
