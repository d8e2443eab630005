// Stand-in for an LED Wi-Fi controller (the device), not the device's firmware: the light state one
// stand-in device keeps, how the app's commands change it and the replies computed from it.
package standin;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Light state of one stand-in device. Fields are guarded by this object's monitor; tests may read
 * or preset them inside {@code synchronized (state)}.
 *
 * Raw commands follow the shape the app's own builders write: opcode, fields, a 0x0F/0xF0 marker,
 * then the sum checksum (DelayedPowerCommand, SceneCommandPackage, ActivityTabForDigitalLights,
 * CommandBuilder.sumChecksum). 0x3B and 0x38 have the fixed layouts of CommandPacketBuilder.
 */
public final class LedState {
    public static final int POWER_ON = 0x23;
    public static final int POWER_OFF = 0x24;
    /** Mode value the device types store when a static colour is set (Device/Type: commandFlag 97). */
    public static final int MODE_STATIC = 0x61;

    public int deviceType;
    public int ledVersion;
    public int power = POWER_OFF;
    public int mode = MODE_STATIC;
    public int speed = 1;
    /** Brightness of a new symphony strip's effect (42 mode speed brightness, ThreeChannelCommand). */
    public int brightness;
    public int red, green, blue, warmWhite, coolWhite;
    /** Music from the device's own microphone: on, sensitivity, run mode (0x3A) and up to 20 colours (0x59). */
    public boolean micOn;
    public int micSensitivity, musicMode;
    public int[] micColors = {0xFF0000, 0x00FF00, 0x0000FF};
    /** Wiring (channel order) set with 62 00 sort (CommandBuilder.buildSingleChannel); 0 is not set. */
    public int wiring;
    /** Device clock as an offset from this machine's clock, in milliseconds. */
    public long clockOffsetMillis;
    /** Power-on behaviour (E0 0B, read with E0 0C): 0 always on, 2 memory; memory switch. */
    public int powerOnMode;
    public boolean powerOnMemory;
    /** Strip layout of an addressable controller (62 .. write, 63 12 21 read): points, segments, IC, RGB order, music points and segments. */
    public int stripPoints, stripSegments, stripIc, stripSort, musicPoints, musicSegments;
    /** Every E0 setting frame as last written, by its second byte (CommandBuilder2). */
    public final java.util.Map<Integer, byte[]> settings = new java.util.HashMap<>();
    /** Six timer slots as the app wrote them (opcode 0x21); answered to the timer query. */
    public byte[] timers;
    /** Symphony scenes: ten slots of 10-byte image ids (null is empty) and the one playing (0x2B list, 0x57 play, 0x56 delete). */
    public final String[] scenes = new String[10];
    public int scene = -1;
    /** What a switch or digital-light device keeps besides (null for the lights). */
    public final SwitchAndDigitalLightState extra;

    public LedState(int deviceType, int ledVersion, int timerReplyLength) {
        this.deviceType = deviceType;
        this.ledVersion = ledVersion;
        // Timer replies are 88/58/94/100/106 bytes (DeviceQueries): opcode echo, 6 slots, 0x00, checksum
        this.timers = new byte[SwitchAndDigitalLightState.timerBytes(deviceType, timerReplyLength - 4)];
        this.extra = SwitchAndDigitalLightState.isSwitch(deviceType) || SwitchAndDigitalLightState.isDigitalLight(deviceType)
                ? new SwitchAndDigitalLightState() : null;
    }

    /** 116 bytes (SceneModeFragment.parseSceneList): 2B 00 playing-index, 12 zeros, ten 10-byte ids (0xFF when empty), checksum. */
    public synchronized byte[] sceneListReply() {
        byte[] r = new byte[116];
        r[0] = 0x2B;
        r[2] = (byte) scene;
        java.util.Arrays.fill(r, 15, 115, (byte) 0xFF);
        for (int i = 0; i < 10; i++) {
            if (scenes[i] != null) System.arraycopy(scenes[i].getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, r, 15 + i * 10, 10);
        }
        r[115] = checksum(r, 115);
        return r;
    }

    /** Low byte of the sum of the first {@code length} bytes (CommandBuilder.sumChecksum). */
    public static byte checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) sum += data[i];
        return (byte) sum;
    }

    public static boolean hasValidChecksum(byte[] data) {
        return data.length >= 2 && data[data.length - 1] == checksum(data, data.length - 1);
    }

    /**
     * Applies one raw command (the payload of a frame) and returns the reply, or null when the
     * command has none. Unknown commands change nothing.
     */
    public synchronized byte[] handle(byte[] cmd) {
        if (cmd.length == 0) return null;
        int op = cmd[0] & 0xFF;
        if (extra != null && (op == 0x81 || SwitchAndDigitalLightState.handles(deviceType, op))) {
            return op == 0x81 ? extra.stateReply(this) : extra.handle(this, cmd);
        }
        switch (op) {
            case 0x81: return stateReply();
            // modules of version 10 on ask with EA 81 8A 8B (CommandBuilder.buildStartCommand(true))
            case 0xEA: return cmd.length > 1 && (cmd[1] & 0xFF) == 0x81 ? extendedStateReply() : null;
            case 0x11: return clockReply();
            case 0x22: return timersReply();
            case 0x71: if (fields(cmd) >= 1) setPower(cmd[1] & 0xFF); return null;
            // Mode and speed are only stored and echoed in the state replies; the colour fields
            // stay as they are, so no built-in effect actually runs as it would on a controller.
            case 0x61: if (fields(cmd) >= 2) { mode = cmd[1] & 0xFF; speed = cmd[2] & 0xFF; } return null;
            case 0x31: setColour(cmd); return null;
            case 0x10: if (fields(cmd) >= 9) setClock(cmd); return null;
            // Timer slots are only stored and echoed back by timersReply; nothing here switches
            // power when a slot's time comes, as a controller running its timers would.
            case 0x21: System.arraycopy(cmd, 1, timers, 0, Math.min(fields(cmd), timers.length)); return null;
            case 0x38: if (cmd.length >= 4) { mode = cmd[1] & 0xFF; speed = cmd[2] & 0xFF; } return null;
            case 0x42: if (cmd.length >= 5) { mode = cmd[1] & 0xFF; speed = cmd[2] & 0xFF; brightness = cmd[3] & 0xFF; } return null;
            case 0x3B: if (cmd.length >= 13) framedCommand(cmd); return null;
            case 0x75: return micReply(cmd.length > 1 && cmd[1] == 1);
            case 0x73: if (fields(cmd) >= 2) { micOn = cmd[1] == 1; micSensitivity = cmd[2] & 0xFF; } return null;
            case 0x3A: if (cmd.length >= 3) musicMode = cmd[1] & 0xFF; return null;
            case 0x59: if (cmd.length >= 9) setMicColors(cmd); return null;
            case 0xE0: return cmd.length > 1 ? settingCommand(cmd) : null;
            case 0x62: if (cmd.length >= 11) setStripLayout(cmd); else if (fields(cmd) >= 2) wiring = cmd[2] & 0xFF; return null;
            case 0x63: return cmd.length >= 3 && cmd[1] == 0x12 && cmd[2] == 0x21 ? stripLayoutReply() : null;
            case 0x2B: return sceneListReply();
            // Only the index of the playing scene is kept; no scene actually plays, so the colour
            // fields do not change.
            case 0x57: if (cmd.length >= 5 && cmd[1] != -1) scene = cmd[1]; return null;
            case 0x56: if (cmd.length >= 15 && cmd[1] >= 0 && cmd[1] < 10) scenes[cmd[1]] = null; return null;
            default: return null;
        }
    }

    // 62 points(2) segments(2) ic sort musicPoints musicSegments marker checksum (CommandBuilder.buildTimeSettings)
    private void setStripLayout(byte[] cmd) {
        stripPoints = ((cmd[1] & 0xFF) << 8) | (cmd[2] & 0xFF);
        stripSegments = ((cmd[3] & 0xFF) << 8) | (cmd[4] & 0xFF);
        stripIc = cmd[5] & 0xFF;
        stripSort = cmd[6] & 0xFF;
        musicPoints = cmd[7] & 0xFF;
        musicSegments = cmd[8] & 0xFF;
    }

    /** 11 bytes read by NewSymphonyActivity / SymphonySettingForA3: 00 63 points(2) segments(2) ic sort musicPoints musicSegments checksum. */
    public synchronized byte[] stripLayoutReply() {
        byte[] r = {0x00, 0x63, (byte) (stripPoints >> 8), (byte) stripPoints, (byte) (stripSegments >> 8), (byte) stripSegments,
                (byte) stripIc, (byte) stripSort, (byte) musicPoints, (byte) musicSegments, 0};
        r[10] = checksum(r, 10);
        return r;
    }

    // E0 0B mode memory ... sets the power-on behaviour; E0 0C asks for it (11 bytes: E0 0C mode memory 00.. checksum)
    private byte[] settingCommand(byte[] cmd) {
        int kind = cmd[1] & 0xFF;
        if (kind == 0x0C) {
            byte[] r = new byte[11];
            r[0] = (byte) 0xE0;
            r[1] = 0x0C;
            r[2] = (byte) powerOnMode;
            r[3] = (byte) (powerOnMemory ? 1 : 0);
            r[10] = checksum(r, 10);
            return r;
        }
        // Power-on mode and memory are only stored and echoed back in the E0 0C reply; no power
        // cycle is modelled, so they never change power.
        if (kind == 0x0B && cmd.length >= 4) {
            powerOnMode = cmd[2];
            powerOnMemory = cmd[3] == 1;
        }
        settings.put(kind, cmd.clone());
        return null;
    }

    // fields sit between the opcode and the trailing marker and checksum
    private static int fields(byte[] cmd) {
        return Math.max(0, cmd.length - 3);
    }

    private void setPower(int value) {
        if (value == POWER_ON || value == POWER_OFF) power = value;
        // 0x25 toggles (CommandPackagePowerOverDuraion.PowerType_PowerSwitch)
        else if (value == 0x25) power = power == POWER_ON ? POWER_OFF : POWER_ON;
    }

    // 31 R G B W [CW channels] marker checksum (CommandBuilder.rgbcw); in the shorter form byte 5 is a
    // 00/0F/F0 marker (buildEffectCommand, buildDirectionCommand), not cool white
    private void setColour(byte[] cmd) {
        int n = fields(cmd);
        if (n < 3) return;
        red = cmd[1] & 0xFF;
        green = cmd[2] & 0xFF;
        blue = cmd[3] & 0xFF;
        if (n >= 4) warmWhite = cmd[4] & 0xFF;
        if (n >= 6) coolWhite = cmd[5] & 0xFF;
        mode = MODE_STATIC;
    }

    // 10 | century yy month day hour minute second weekday 00 | marker checksum
    private void setClock(byte[] cmd) {
        try {
            LocalDateTime set = LocalDateTime.of((cmd[1] & 0xFF) * 100 + (cmd[2] & 0xFF), cmd[3], cmd[4], cmd[5], cmd[6], cmd[7]);
            clockOffsetMillis = Duration.between(LocalDateTime.now(), set).toMillis();
        } catch (java.time.DateTimeException e) {
            // an impossible date leaves the clock as it was
        }
    }

    // 3B code hue<<7|sat(2) value byte5 byte6 packed(3) extra(2) checksum (CommandPacketBuilder.buildFramedCommand)
    private void framedCommand(byte[] cmd) {
        int code = cmd[1] & 0xFF;
        if (code == 0x23 || code == 0x24 || code == 0x25) {
            setPower(code);
        } else if (code == 0xA1) {
            int hs = ((cmd[2] & 0xFF) << 8) | (cmd[3] & 0xFF);
            setHsv(hs >> 7, (hs & 0x7F) / 100f, (cmd[4] & 0xFF) / 100f);
            mode = MODE_STATIC;
        } else if (code == 0xB1) {
            // white: byte 5 the temperature 0 (warm) to 100 (cold), byte 6 the brightness 0 to 100 (CommandBuilder.white)
            int temperature = Math.min(100, cmd[5] & 0xFF), level = Math.min(100, cmd[6] & 0xFF);
            warmWhite = Math.round(level * (100 - temperature) * 255 / 10000f);
            coolWhite = Math.round(level * temperature * 255 / 10000f);
            mode = MODE_STATIC;
        }
    }

    // hue in degrees, saturation and value 0..1, as CommandPacketBuilder takes them from Color.colorToHSV
    private void setHsv(int hue, float sat, float value) {
        float c = value * sat;
        float x = c * (1 - Math.abs((hue / 60f) % 2 - 1));
        float[] rgb = hue < 60 ? new float[]{c, x, 0} : hue < 120 ? new float[]{x, c, 0} : hue < 180 ? new float[]{0, c, x}
                : hue < 240 ? new float[]{0, x, c} : hue < 300 ? new float[]{x, 0, c} : new float[]{c, 0, x};
        float m = value - c;
        red = Math.round((rgb[0] + m) * 255);
        green = Math.round((rgb[1] + m) * 255);
        blue = Math.round((rgb[2] + m) * 255);
    }

    public LocalDateTime clock() {
        return LocalDateTime.now().plus(Duration.ofMillis(clockOffsetMillis));
    }

    /**
     * 14 bytes read by CommandBuilder.ResponseParser.parseAnyDeviceState / parseDeviceState:
     * 81 type power mode wiring speed R G B W version CW 00 checksum. Power at index 2 as in the
     * default DeviceState raw data; type and version feed DeviceState effectIndex / effectSpeed;
     * the wiring at index 4 is read as DeviceState extraCount.
     */
    public synchronized byte[] stateReply() {
        byte[] r = {(byte) 0x81, (byte) deviceType, (byte) power, (byte) mode, (byte) wiring, (byte) speed,
                (byte) red, (byte) green, (byte) blue, (byte) warmWhite, (byte) ledVersion, (byte) coolWhite, 0, 0};
        r[13] = checksum(r, 13);
        return r;
    }

    /**
     * 18 bytes read by DeviceState2.updateFromBytes and DeviceState2StandardLamp.fromState, the colour
     * as the lamp device types read it (RGBDeviceInfo, RGBCWBothDeviceInfo.getRgbColor): EA 81 00
     * type_hi type_lo version power mode speed R G, hue (9 bits) and saturation % (low 7 bits) in the
     * next two bytes, value %, cool share of the white %, white total %, 00, checksum.
     */
    public synchronized byte[] extendedStateReply() {
        float[] hsv = java.awt.Color.RGBtoHSB(red, green, blue, null);
        int hue = Math.round(hsv[0] * 360) % 360, white = warmWhite + coolWhite;
        byte[] r = {(byte) 0xEA, (byte) 0x81, 0, (byte) (deviceType >> 8), (byte) deviceType, (byte) ledVersion, (byte) power,
                (byte) mode, (byte) speed, (byte) red, (byte) green, (byte) (hue >> 1), (byte) ((hue & 1) << 7 | Math.round(hsv[1] * 100)),
                (byte) Math.round(hsv[2] * 100), (byte) (white == 0 ? 0 : coolWhite * 100 / white), (byte) (white * 100 / 255), 0, 0};
        r[17] = checksum(r, 17);
        return r;
    }

    // 59 len_hi len_lo | R G B per colour | count_hi count_lo 01 ... checksum (CommandBuilder.buildPixelColors)
    private void setMicColors(byte[] cmd) {
        int count = Math.min((cmd.length - 9) / 3, 20);
        micColors = new int[count];
        for (int i = 0; i < count; i++) {
            micColors[i] = ((cmd[3 + i * 3] & 0xFF) << 16) | ((cmd[4 + i * 3] & 0xFF) << 8) | (cmd[5 + i * 3] & 0xFF);
        }
    }

    /**
     * Reply to 75 (CommandBuilder.flagQueryCommand), read by MicFragment.parseState: 75 on sensitivity
     * at index 3, and in the long form (66 bytes) the run mode at 4 and 20 colour slots (black when
     * unused) from 5; the short form is 5 bytes.
     */
    public synchronized byte[] micReply(boolean longForm) {
        byte[] r = new byte[longForm ? 66 : 5];
        r[0] = 0x75;
        r[1] = (byte) (micOn ? 1 : 0);
        r[3] = (byte) micSensitivity;
        if (longForm) {
            r[4] = (byte) musicMode;
            for (int i = 0; i < micColors.length && i < 20; i++) {
                r[5 + i * 3] = (byte) (micColors[i] >> 16);
                r[6 + i * 3] = (byte) (micColors[i] >> 8);
                r[7 + i * 3] = (byte) micColors[i];
            }
        }
        r[r.length - 1] = checksum(r, r.length - 1);
        return r;
    }

    /** 12 bytes read by ResponseParser.parseTime: 0F 11 century yy month day hour minute second weekday 00 checksum. */
    public synchronized byte[] clockReply() {
        LocalDateTime t = clock();
        // weekday 1 = Monday .. 7 = Sunday
        int weekday = t.getDayOfWeek().getValue();
        byte[] r = {0x0F, 0x11, (byte) (t.getYear() / 100), (byte) (t.getYear() % 100), (byte) t.getMonthValue(),
                (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond(), (byte) weekday, 0, 0};
        r[11] = checksum(r, 11);
        return r;
    }

    /** Read by ResponseParser.parseTimers*: 0F 22, the six slots, 00, checksum. */
    public synchronized byte[] timersReply() {
        byte[] r = new byte[timers.length + 4];
        r[0] = 0x0F;
        r[1] = 0x22;
        System.arraycopy(timers, 0, r, 2, timers.length);
        r[r.length - 1] = checksum(r, r.length - 1);
        return r;
    }

    @Override
    public synchronized String toString() {
        return "power=" + (power == POWER_ON ? "on" : "off") + " mode=" + mode + " speed=" + speed + " rgb="
                + red + "," + green + "," + blue + " ww=" + warmWhite + " cw=" + coolWhite + " clock=" + clock();
    }
}
