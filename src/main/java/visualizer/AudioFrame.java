package visualizer;

/**
 * The spectrum sample as the older microphone screen submits it.
 */
public class AudioFrame extends SpectrumData {

    public AudioFrame(byte[] data, int offset, int length) {
        super(data, offset, length);
    }
}
