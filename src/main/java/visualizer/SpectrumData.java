/*
 * Keeps the array reference, offset and length without copying, so later writes to the caller's
 * array show up in the sample.
 */
package visualizer;

/**
 * One spectrum sample for the renderer: {@code length} magnitudes (0..127) of {@code data}
 * starting at {@code offset}.
 */
public class SpectrumData {
    public final byte[] data;
    public final int offset;
    public final int length;

    public SpectrumData(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
