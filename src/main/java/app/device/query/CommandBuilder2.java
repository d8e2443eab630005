package app.device.query;

public class CommandBuilder2 {

    public static byte[] buildSyncCommand() {
        // -32 is 0xE0, the first byte of every frame here except the timer one.
        return new byte[]{(byte) -32, (byte) 14, (byte) 1};
    }

    public static byte[] buildTimerOffCommand() {
        return new byte[]{(byte) -22, (byte) -127, (byte) -118, (byte) -117};
    }

    public static byte[] buildSwitchCommand(int value, boolean enabled) {
        // Each int is cut to its low 8 bits, so values above 127 are sent as negative bytes.
        return new byte[]{(byte) -32, (byte) 11, (byte) value, enabled ? (byte) 1 : (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    }

    public static byte[] buildSceneCommand(int value, int b2, int b3, int b4, int b5) {
        return new byte[]{(byte) -32, (byte) 21, (byte) 0, (byte) 0, (byte) value, (byte) b2, (byte) b3, (byte) b4, (byte) b5};
    }

    public static byte[] buildColorCommand(Integer value, Integer value2, Integer dimming, Integer cold, Integer warm) {
        // byteValue keeps the low 8 bits; a null argument throws NullPointerException.
        return new byte[]{(byte) -32, (byte) 19, (byte) 0, value.byteValue(), value2.byteValue(), dimming.byteValue(), cold.byteValue(), warm.byteValue()};
    }

    public static byte[] buildModeCommand(byte b) {
        return new byte[]{(byte) -32, (byte) 22, (byte) 0, b};
    }

    // The names the callers use for the commands above.

    /** Leaves the colour calibration preview. */
    public static byte[] buildExitPreview() {
        return buildSyncCommand();
    }

    /** The power-on ("electrify") behaviour of the device. */
    public static byte[] buildPowerOnStateCommand(int mode, boolean memoryOn) {
        return buildSwitchCommand(mode, memoryOn);
    }

    /** Shows one channel level mix while calibrating. */
    public static byte[] buildPreviewColor(Integer value, Integer value2, Integer dimming, Integer cold, Integer warm) {
        return buildColorCommand(value, value2, dimming, cold, warm);
    }

    /** The order of the five output channels. */
    public static byte[] buildChannelOrder(int first, int second, int third, int fourth, int fifth) {
        return buildSceneCommand(first, second, third, fourth, fifth);
    }

    /** The LED chip (wiring) of a controller. */
    public static byte[] buildSymphonyCommand(byte type) {
        return buildModeCommand(type);
    }
}
