/*
 * Converts an ARGB colour to HSV and packs it into a 13-byte frame that starts with 59 and ends
 * with a sum checksum. buildFramedCommand holds the layout, and both colour helpers feed it.
 * buildTripletCommand makes a separate 5-byte frame that starts with 56.
 */
package app.device.query;

import android.graphics.Color;

import util.HexUtils;

public class CommandPacketBuilder {

    public static byte[] buildColorCommand(int color, int packedValue) {
        float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
        Color.colorToHSV(color, hsv);
        // Hue stays in degrees (0 to 360) and is rounded. Saturation and value are scaled from
        // 0..1 to whole percentages (0 to 100).
        return buildFramedCommand(161, Math.round(hsv[0]), Math.round(hsv[1] * 100.0F), Math.round(hsv[2] * 100.0F), 0, 0, packedValue, 0);
    }

    public static byte[] buildIndexedColorCommand(int command, int color, int packedValue) {
        float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
        Color.colorToHSV(color, hsv);
        return buildFramedCommand(command, Math.round(hsv[0]), Math.round(hsv[1] * 100.0F), Math.round(hsv[2] * 100.0F), 0, 0, packedValue, 0);
    }

    public static byte[] buildFramedCommand(int command, int hue, int saturation, int brightness, int byte5, int byte6, int packedValue, int extraValue) {
        byte[] frame = new byte[13];
        frame[0] = 59;
        frame[1] = (byte)command;
        // Hue and saturation are packed into two bytes
        byte[] hueSaturation = HexUtils.intToBytes(hue << 7 | saturation);
        frame[2] = hueSaturation[0];
        frame[3] = hueSaturation[1];
        frame[4] = (byte)brightness;
        frame[5] = (byte)byte5;
        frame[6] = (byte)byte6;
        // 24-bit value, high byte first
        frame[7] = (byte)((16711680 & packedValue) >> 16);
        frame[8] = (byte)((65280 & packedValue) >> 8);
        frame[9] = (byte)(packedValue & 255);
        byte[] extraBytes = HexUtils.intToBytes(extraValue);
        frame[10] = extraBytes[0];
        frame[11] = extraBytes[1];
        // The checksum covers bytes 0 to 11.
        frame[12] = CommandBuilder.sumChecksum(frame, frame.length - 1);
        return frame;
    }

    public static byte[] buildTripletCommand(int first, int second, int third) {
        byte[] frame = new byte[5];
        frame[0] = 56;
        frame[1] = (byte)first;
        frame[2] = (byte)second;
        frame[3] = (byte)third;
        frame[4] = CommandBuilder.sumChecksum(frame, frame.length - 1);
        return frame;
    }
}
