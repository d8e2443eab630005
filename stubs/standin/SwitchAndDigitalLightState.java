// Stand-in for an LED Wi-Fi controller (the device), not the device's firmware: what the switch
// devices (types 0x0B, 0x93 to 0x97) and the digital light (0xD1) keep beyond a light's state,
// how the app's commands change it and the replies computed from it.
package standin;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;

/**
 * Raw commands, in the shapes the app's builders write (CommandBuilder, FourParamCommand,
 * ActivityTabForDigitalLights, ActivitySettingDigitalLights):
 * switch: 3C channel 23|24 (channel power), 31 c1 c2 c3 c4 00 0F (power-on states), 55 .. (their
 * query, 7-byte reply), 72 .. (delay list, queried by 74 .., 100-byte reply), 45 .. (cycle list,
 * queried by 46 .., 56-byte reply); timers as LedState keeps them, in 100-byte replies.
 * digital light: 31 brightness volume FF|F0 0F (volume only with FF), 3D unit (1 °F, 0 °C),
 * 3E latitude longitude (millionths of a degree, 4 bytes each), 82 FF 81 (location query, 26-byte
 * reply: 82, latitude and longitude as 12-character texts, checksum); timers in 58-byte replies.
 * Fields are guarded by the owning LedState's monitor.
 */
public final class SwitchAndDigitalLightState {
    public static final int ON = 0x23;
    public static final int OFF = 0x24;

    /** Power of channels 1 to 4 (0x23 on, 0x24 off). */
    public final int[] channels = {OFF, OFF, OFF, OFF};
    /** Power-on state of channels 1 to 4: 0x0F always on, 0xFF always off, 0xF0 keep. */
    public final int[] powerOnStates = {0xF0, 0xF0, 0xF0, 0xF0};
    /** Six 16-byte delay slots and four 13-byte cycle slots as the app wrote them. */
    public final byte[] delays = new byte[96];
    public final byte[] cycles = new byte[52];

    public int brightness = 128;
    public int volume = 64;
    /** Degrees Celsius, relative humidity in percent. */
    public int temperature = 21;
    public int humidity = 45;
    /** 1 Fahrenheit, 0 Celsius. */
    public int unit;
    public double latitude = 52.52;
    public double longitude = 13.405;

    public static boolean isSwitch(int type) {
        return type == 0x0B || (type >= 0x93 && type <= 0x97);
    }

    public static boolean isDigitalLight(int type) {
        return type == 0xD1;
    }

    /**
     * Bytes of six timer slots in the entry size TimerCommandPackage writes for the type: 16 for the
     * switches and the types it gives extended entries, 9 for the digital light, 15 for 0xA1, 17 for 0x18.
     */
    static int timerBytes(int type, int otherwise) {
        if (isSwitch(type) || java.util.List.of(0x07, 0x0E, 0x10, 0x1A, 0x1D, 0x1E, 0x25, 0x29, 0x35, 0x3B).contains(type)) return 96;
        return isDigitalLight(type) ? 54 : type == 0xA1 ? 90 : type == 0x18 ? 102 : otherwise;
    }

    /** Whether this state answers the command rather than the light's. */
    static boolean handles(int type, int op) {
        if (isSwitch(type)) return op == 0x3C || op == 0x31 || op == 0x55 || op == 0x72 || op == 0x74 || op == 0x45 || op == 0x46;
        if (isDigitalLight(type)) return op == 0x31 || op == 0x3D || op == 0x3E || op == 0x82;
        return false;
    }

    byte[] handle(LedState light, byte[] cmd) {
        int op = cmd[0] & 0xFF;
        switch (op) {
            case 0x3C:
                if (cmd.length >= 4 && cmd[1] >= 1 && cmd[1] <= 4) {
                    channels[cmd[1] - 1] = cmd[2] & 0xFF;
                    if (cmd[1] == 1) light.power = channels[0];
                }
                return null;
            case 0x31:
                if (isDigitalLight(light.deviceType)) {
                    if (cmd.length >= 6) {
                        brightness = cmd[1] & 0xFF;
                        if ((cmd[3] & 0xFF) == 0xFF) volume = cmd[2] & 0xFF;
                    }
                } else if (cmd.length >= 8) {
                    for (int i = 0; i < 4; i++) powerOnStates[i] = cmd[1 + i] & 0xFF;
                }
                return null;
            case 0x55:
                return reply(0x55, new byte[]{(byte) powerOnStates[0], (byte) powerOnStates[1], (byte) powerOnStates[2], (byte) powerOnStates[3]}, false);
            case 0x72:
                System.arraycopy(cmd, 1, delays, 0, Math.min(Math.max(0, cmd.length - 3), delays.length));
                return null;
            case 0x74:
                return reply(0x74, delays, true);
            case 0x45:
                System.arraycopy(cmd, 1, cycles, 0, Math.min(Math.max(0, cmd.length - 3), cycles.length));
                return null;
            case 0x46:
                return reply(0x46, cycles, true);
            case 0x3D:
                if (cmd.length >= 3) unit = cmd[1] & 0xFF;
                return null;
            case 0x3E:
                if (cmd.length >= 10) {
                    latitude = int32(cmd, 1) / 1000000.0;
                    longitude = int32(cmd, 5) / 1000000.0;
                }
                return null;
            case 0x82: {
                byte[] r = new byte[26];
                r[0] = (byte) 0x82;
                System.arraycopy(text12(latitude), 0, r, 1, 12);
                System.arraycopy(text12(longitude), 0, r, 13, 12);
                r[25] = LedState.checksum(r, 25);
                return r;
            }
            default:
                return null;
        }
    }

    /** 0F op, the fields, [00 when flagged], checksum. */
    private static byte[] reply(int op, byte[] fields, boolean flag) {
        byte[] r = new byte[2 + fields.length + (flag ? 1 : 0) + 1];
        r[0] = 0x0F;
        r[1] = (byte) op;
        System.arraycopy(fields, 0, r, 2, fields.length);
        r[r.length - 1] = LedState.checksum(r, r.length - 1);
        return r;
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    private static byte[] text12(double value) {
        byte[] t = Arrays.copyOf(String.format(java.util.Locale.ROOT, "%.6f", value).getBytes(StandardCharsets.US_ASCII), 12);
        for (int i = 0; i < t.length; i++) if (t[i] == 0) t[i] = ' ';
        return t;
    }

    /**
     * 14-byte state (CommandBuilder.ResponseParser.parseDeviceState). Switch: 81 type power(ch1)
     * mode ch1 ch2 ch3 ch4 .. version ... Digital light: 81 type power mode hour minute volume
     * brightness temperature humidity version 00 unit checksum.
     */
    byte[] stateReply(LedState light) {
        byte[] r = new byte[14];
        r[0] = (byte) 0x81;
        r[1] = (byte) light.deviceType;
        r[2] = (byte) light.power;
        r[3] = (byte) light.mode;
        r[10] = (byte) light.ledVersion;
        if (isSwitch(light.deviceType)) {
            r[2] = (byte) channels[0];
            for (int i = 0; i < 4; i++) r[4 + i] = (byte) channels[i];
        } else {
            LocalDateTime t = light.clock();
            r[4] = (byte) t.getHour();
            r[5] = (byte) t.getMinute();
            r[6] = (byte) volume;
            r[7] = (byte) brightness;
            r[8] = (byte) temperature;
            r[9] = (byte) humidity;
            r[12] = (byte) unit;
        }
        r[13] = LedState.checksum(r, 13);
        return r;
    }
}
