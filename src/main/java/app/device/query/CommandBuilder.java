/*
 * Builds every LED command as a byte array and decodes the device replies back into state, timer,
 * cycle and clock objects. Short commands go through withChecksum, which takes int values and
 * keeps the low byte of each. Variable-length commands fill an array and call finish, which writes
 * the checksum into the last slot. Many public methods are one-line aliases, so several names
 * yield identical bytes. Some commands are handed to CommandPacketBuilder.buildFramedCommand
 * instead. The timer and cycle writers and the nested parsers share one entry layout, so a change
 * on one side must be mirrored on the other.
 */
package app.device.query;

import android.graphics.Color;
import android.util.SparseArray;

import app.christmas.SymphonyHelper;
import app.music.CycleItem;

import com.welrerio.wifi.ActivitySettingSwitch;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceState2;
import com.welrerio.wifi.Model.SymphonyICTypeItem;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.flutter.bean.PlantLightPickerParams;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The raw (unframed) LED command set and the parsers of the device's replies. Every command ends
 * in the low byte of the sum of the bytes before it. Commands that can travel through the cloud
 * relay carry a flag byte before the checksum: 0x0F when sent on the LAN, 0xF0 through the relay.
 */
public class CommandBuilder {
    /**
     * Flag byte for LAN sends. The same number also marks an inactive or empty entry in the timer
     * and cycle lists.
     */
    private static final int LOCAL = 0x0F;
    /**
     * Flag byte for relay sends. writeTimer and buildPresetTimers also write it for an enabled
     * entry, and the parsers treat only this exact value as enabled.
     */
    private static final int REMOTE = 0xF0;

    /** Slots in a timer list and in a cycle list. */
    private static final int TIMER_SLOTS = 6;
    /**
     * Both counts are fixed. The writers always emit every slot, and the parsers never read more
     * than this many, whatever the list size or reply length.
     */
    private static final int CYCLE_SLOTS = 4;

    /**
     * Holds only static builders and is never instantiated.
     */
    private CommandBuilder() {
    }

    /** Low byte of the sum of the first {@code length} bytes. */
    public static byte sumChecksum(byte[] data, int length) {
        // Java bytes are signed, but keeping only the low eight bits of the sum gives the same
        // result as adding unsigned bytes. For example, 81 8A 8B adds to -362 as signed bytes,
        // which masks to 0x96, the low byte of the unsigned sum 406.
        int sum = 0;
        for (int i = 0; i < length; i++) {
            // Int overflow cannot matter because only the low byte is kept. length must not exceed
            // data.length.
            sum += data[i];
        }
        return (byte) (sum & 0xFF);
    }

    private static int flag(boolean remote) {
        return remote ? REMOTE : LOCAL;
    }

    /** The given byte values followed by their checksum. */
    private static byte[] withChecksum(int... values) {
        // Allocates one slot more than the values, for the checksum. Values above 255 or below 0
        // keep only their low byte after the cast, so callers can pass a shifted int such as beads
        // >> 8.
        byte[] bytes = new byte[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        // Sums the already-cast bytes, so the checksum matches what is actually sent.
        bytes[values.length] = sumChecksum(bytes, values.length);
        return bytes;
    }

    private static byte[] finish(byte[] bytes) {
        // The last slot must be left for the checksum. Whatever it holds is excluded from the sum
        // and then overwritten.
        bytes[bytes.length - 1] = sumChecksum(bytes, bytes.length - 1);
        return bytes;
    }

    // ---- state and queries -------------------------------------------------------------------

    /** State query, answered by a 14-byte state starting with 0x81. */
    public static byte[] buildSyncCommand() {
        // Three fixed bytes plus checksum 0x96. With no flag byte, it is identical on the LAN and
        // through the relay.
        return withChecksum(0x81, 0x8A, 0x8B);
    }

    /** State query; modules with the extended protocol take it behind 0xEA and answer EA 81 .... */
    public static byte[] buildStartCommand(boolean extended) {
        if (extended) {
            // The same query behind the 0xEA prefix: four bytes plus checksum.
            return withChecksum(0xEA, 0x81, 0x8A, 0x8B);
        }
        return buildSyncCommand();
    }

    /**
     * buildStatusQuery, flagStateCommand and buildFavoriteCommand return exactly the bytes of
     * buildStartCommand.
     */
    public static byte[] buildStatusQuery(boolean extended) {
        return buildStartCommand(extended);
    }

    public static byte[] flagStateCommand(boolean extended) {
        return buildStartCommand(extended);
    }

    public static byte[] buildFavoriteCommand(boolean extended) {
        return buildStartCommand(extended);
    }

    /**
     * Always the plain form, without the 0xEA prefix.
     */
    public static byte[] queryStateCommand() {
        return buildSyncCommand();
    }

    public static byte[] buildColorCodes() {
        return buildSyncCommand();
    }

    /** Clock query, answered by 12 bytes (see {@link ResponseParser#parseTime}). */
    public static byte[] queryTimeCommand(boolean remote) {
        // Four bytes plus checksum. With the LAN flag the checksum is 0x55 (0x11 + 0x1A + 0x1B +
        // 0x0F = 85), so the LAN and relay forms differ in the last two bytes.
        return withChecksum(0x11, 0x1A, 0x1B, flag(remote));
    }

    public static byte[] buildClockQuery(boolean remote) {
        return queryTimeCommand(remote);
    }

    public static byte[] buildClockQueryCommand(boolean remote) {
        return queryTimeCommand(remote);
    }

    /**
     * Timer list query; the reply length depends on the device type (58, 88, 94, 100 or 106
     * bytes).
     */
    public static byte[] queryTimersCommand(boolean remote) {
        // Unlike the state query, the timer, delay, cycle and electrify queries all carry the flag
        // byte.
        return withChecksum(0x22, 0x2A, 0x2B, flag(remote));
    }

    /** Delay list query of a switch (the list TimerCommand writes with 0x72), answered by 100 bytes. */
    public static byte[] queryExtendedTimersCommand(boolean remote) {
        return withChecksum(0x74, 0x7A, 0x7B, flag(remote));
    }

    public static byte[] buildTimerQuery(boolean remote) {
        return queryTimersCommand(remote);
    }

    /**
     * Returns the delay list query, byte for byte.
     */
    public static byte[] buildRemoteToggle(boolean remote) {
        return queryExtendedTimersCommand(remote);
    }

    /**
     * Returns the timer list query, byte for byte.
     */
    public static byte[] buildNightMode(boolean remote) {
        return queryTimersCommand(remote);
    }

    /** Cycle (switch period) list query, answered by 56 bytes. */
    public static byte[] queryCyclesCommand(boolean remote) {
        return withChecksum(0x46, 0x4A, 0x4B, flag(remote));
    }

    /**
     * Returns the cycle list query, byte for byte.
     */
    public static byte[] buildMusicToggle(boolean remote) {
        return queryCyclesCommand(remote);
    }

    /** Power-on ("electrify") state query of a switch, answered by 7 bytes. */
    public static byte[] queryElectrifyStateCommand(boolean remote) {
        return withChecksum(0x55, 0x5A, 0x5B, flag(remote));
    }

    /**
     * This one-argument overload is the electrify query; the two-argument overload sends power on
     * or off.
     */
    public static byte[] buildSwitchCommand(boolean remote) {
        return queryElectrifyStateCommand(remote);
    }

    /**
     * Sound/microphone settings query: the long form (66-byte reply) for devices that keep the
     * full settings, the short form (5 bytes) otherwise. The opcode is not given by the app's code;
     * it is one no other command uses (0x72 sets the switch delays, see TimerCommand, and 0x73 the
     * microphone, see DelayedPowerCommand).
     */
    public static byte[] flagQueryCommand(boolean remote, boolean longForm) {
        // Three bytes plus checksum. The second byte alone selects the long (0x01) or short (0x00)
        // reply.
        return withChecksum(0x75, longForm ? 0x01 : 0x00, flag(remote));
    }

    public static byte[] buildSceneToggle(boolean remote, boolean longForm) {
        return flagQueryCommand(remote, longForm);
    }

    /** Settings query of an addressable ("symphony") controller, answered by 9 to 13 bytes. */
    public static byte[] buildTimerEnable(boolean remote) {
        return withChecksum(0x63, 0x12, 0x21, flag(remote));
    }

    public static byte[] rawQueryCommand() {
        // Always the LAN form.
        return buildTimerEnable(false);
    }

    /** Scene list query of an addressable controller, answered by 116 bytes. */
    public static byte[] buildLockCommand(boolean remote) {
        return withChecksum(0x2B, 0x2C, 0x2D, flag(remote));
    }

    /** The module's identify string; the module answers with a text line about itself. */
    public static byte[] buildDefaultConfig() {
        // Sent as plain ASCII text with no checksum or flag, unlike every other command here.
        return "HF-A11ASSISTHREAD".getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] getDeviceLogCommand() {
        return buildDefaultConfig();
    }

    // ---- clock and power ---------------------------------------------------------------------

    /** Sets the device clock; the year is given as an offset from 2000, dayOfWeek 1 (Monday) to 7. */
    public static byte[] buildSceneCommand(int year, int month, int day, int hour, int minute, int second, int dayOfWeek, boolean remote) {
        // Every argument is cut to one byte, so the year must already be the offset from 2000; a
        // full year would lose its upper bits. The 0x00 before the flag is fixed.
        return withChecksum(0x10, 0x14, year, month, day, hour, minute, second, dayOfWeek, 0x00, flag(remote));
    }

    /** Turns a {@link Calendar#DAY_OF_WEEK} (Sunday 1) into the device's day, Monday 1 to Sunday 7. */
    public static int previousDayIndex(int calendarDayOfWeek) {
        // Calendar counts from Sunday 1 to Saturday 7. Sunday becomes 7 and every other day moves
        // down one, so Monday 2 gives 1 and Saturday 7 gives 6.
        return calendarDayOfWeek == Calendar.SUNDAY ? 7 : calendarDayOfWeek - 1;
    }

    /** Power on (0x23) or off (0x24). */
    public static byte[] buildSwitchCommand(boolean on, boolean remote) {
        // Three bytes plus checksum: 0x71, the on/off code and the flag.
        return withChecksum(0x71, on ? 0x23 : 0x24, flag(remote));
    }

    public static byte[] buildPower(boolean on, boolean remote) {
        return buildSwitchCommand(on, remote);
    }

    public static byte[] buildModeSwitch(boolean on, boolean remote) {
        return buildSwitchCommand(on, remote);
    }

    /**
     * Timed power command (0x23 on, 0x24 off) after the given delay in seconds, the frame of
     * CommandPackagePowerOverDuraion's PowerType constructor; its only caller passes the delay.
     */
    public static byte[] buildWhiteCommand(boolean on, float delaySeconds, boolean remote) {
        // Only the on/off code and the rounded delay vary in the frame; a delay of 2.6 s is sent
        // as 3.
        return CommandPacketBuilder.buildFramedCommand(on ? 0x23 : 0x24, 0, 0, 0, 0, 0, Math.round(delaySeconds), 0);
    }

    /**
     * Blink: bright time, dark time and transition time in seconds (sent in 10 ms units) and the
     * number of blinks.
     */
    public static byte[] buildSceneAdjust(float brightSeconds, float darkSeconds, float transitionSeconds, int count) {
        // Times are turned into hundredths of a second before rounding, so 0.5 s becomes 50 and
        // 1.25 s becomes 125.
        return CommandPacketBuilder.buildFramedCommand(0x26, 0, 0, 100, count,
                Math.round(transitionSeconds * 100.0f), Math.round(brightSeconds * 100.0f), Math.round(darkSeconds * 100.0f));
    }

    public static byte[] buildWhiteCommand(int brightSeconds, int darkSeconds, float transitionSeconds, int count) {
        // The int seconds widen to float and pass through unchanged.
        return buildSceneAdjust(brightSeconds, darkSeconds, transitionSeconds, count);
    }

    // ---- colour (0x31) -----------------------------------------------------------------------

    /** RGBW colour of the controllers: red, green, blue, white. */
    public static byte[] buildEffectCommand(int r, int g, int b, int w, boolean remote) {
        // Byte 5 is always 0x00 here, unlike the bulb variant, which uses it to choose colour or
        // white.
        return withChecksum(0x31, r, g, b, w, 0x00, flag(remote));
    }

    public static byte[] buildSingleChannel(int r, int g, int b, int w, boolean remote) {
        return buildEffectCommand(r, g, b, w, remote);
    }

    /**
     * Always the LAN form.
     */
    public static byte[] buildRgbwCommand(int r, int g, int b, int w) {
        return buildEffectCommand(r, g, b, w, false);
    }

    /**
     * RGBW colour of the bulbs, which show colour or white: byte 5 is 0x0F for white alone, 0xF0
     * for colour.
     */
    public static byte[] buildDirectionCommand(int r, int g, int b, int w, boolean remote) {
        // White-only needs all three colour levels at zero and a positive white level. Everything
        // else, including all four levels at zero, is sent as colour (0xF0).
        boolean whiteOnly = r == 0 && g == 0 && b == 0 && w > 0;
        return withChecksum(0x31, r, g, b, w, whiteOnly ? 0x0F : 0xF0, flag(remote));
    }

    public static byte[] buildEffectAltCommand(int r, int g, int b, int w, boolean remote) {
        return buildDirectionCommand(r, g, b, w, remote);
    }

    /** RGBCW colour: r, g, b, warm, cold and which group to light (0xF0 colour, 0x0F white, 0xFF both). */
    private static byte[] rgbcw(int r, int g, int b, int warm, int cold, int channels, boolean remote) {
        // Seven value bytes, the flag and the checksum: nine bytes in all.
        return withChecksum(0x31, r, g, b, warm, cold, channels, flag(remote));
    }

    public static byte[] buildChaseCommand(int r, int g, int b, boolean remote) {
        // Warm and cold are zeroed, so only the colour group is lit.
        return rgbcw(r, g, b, 0, 0, 0xF0, remote);
    }

    public static byte[] buildSpeedAndColor(int r, int g, int b, boolean remote) {
        return buildChaseCommand(r, g, b, remote);
    }

    public static byte[] buildRhythmCommand(int warm, int cold, boolean remote) {
        // The colour levels are zeroed, and 0x0F lights only the white group.
        return rgbcw(0, 0, 0, warm, cold, 0x0F, remote);
    }

    public static byte[] buildPlaybackCommand(int r, int g, int b, int warm, int cold, boolean remote) {
        // 0xFF lights both groups at once.
        return rgbcw(r, g, b, warm, cold, 0xFF, remote);
    }

    // ---- white, colour temperature and dimming (framed 0xB1) --------------------------------

    /** White: colour temperature 0 (warm) to 100 (cold), brightness 0 to 100, transition in seconds. */
    private static byte[] white(int temperature, int brightness, float transitionSeconds) {
        // Temperature and brightness are clamped to 0..100 here, so callers may pass values
        // outside that range. The transition is sent in hundredths of a second, so 0.3 s becomes
        // 30.
        return CommandPacketBuilder.buildFramedCommand(0xB1, 0, 0, 0, clampPercent(temperature), clampPercent(brightness), Math.round(transitionSeconds * 100.0f), 0);
    }

    private static int clampPercent(int value) {
        // For example, -5 becomes 0 and 140 becomes 100.
        return Math.max(0, Math.min(100, value));
    }

    /** Warm and cold levels 0 to 255 turned into temperature and brightness. */
    public static byte[] buildRgbCctCommand(int warm, int cold, boolean on, float transitionSeconds, boolean remote) {
        // Temperature is the cold share of the total, and brightness is the total as a fraction of
        // 255. For example, warm 100 and cold 155 give total 255, temperature 15500 / 255 = 60 by
        // integer division, and brightness 100.
        int total = warm + cold;
        // A zero total would divide by zero, so it maps to temperature 0.
        int temperature = total == 0 ? 0 : cold * 100 / total;
        // Off forces brightness 0 and leaves the temperature as computed. Totals above 255 (both
        // levels at 255 give 200) are cut to 100 by white.
        int brightness = on ? Math.round(total * 100.0f / 255.0f) : 0;
        return white(temperature, brightness, transitionSeconds);
    }

    public static byte[] buildCctWithBrightness(int warm, int cold, float transitionSeconds, boolean remote) {
        return buildRgbCctCommand(warm, cold, true, transitionSeconds, remote);
    }

    public static byte[] buildCctMix(int warm, int cold, float transitionSeconds) {
        return buildRgbCctCommand(warm, cold, true, transitionSeconds, false);
    }

    public static byte[] buildBrightnessCct(int temperature, int brightness, float transitionSeconds, boolean remote) {
        return white(temperature, brightness, transitionSeconds);
    }

    /** Dimmer level 0 to 1. */
    public static byte[] buildDimmableCommand(float level, boolean on, float transitionSeconds, boolean remote) {
        // The level is a fraction, so 0.5 becomes 50; the temperature is fixed at 0.
        return white(0, on ? Math.round(level * 100.0f) : 0, transitionSeconds);
    }

    public static byte[] buildBrightnessColor(float level, float transitionSeconds, boolean remote) {
        return buildDimmableCommand(level, true, transitionSeconds, remote);
    }

    /** Warm white at a level 0 to 255. */
    public static byte[] buildWarmWhite(int level, float transitionSeconds) {
        // Integer scaling from 0..255 to 0..100: 128 gives 12800 / 255 = 50, and 255 gives 100.
        return white(0, level * 100 / 255, transitionSeconds);
    }

    public static byte[] buildBrightnessOnly(int level, float transitionSeconds) {
        return buildWarmWhite(level, transitionSeconds);
    }

    public static byte[] buildSoundMode(int level) {
        // Uses a fixed 0.3 s transition, sent as 30.
        return buildWarmWhite(level, 0.3f);
    }

    /** Colour of the newer modules as hue, saturation and value (0 to 255), for one segment. */
    public static byte[] buildSegmentCommand(int r, int g, int b, int value, byte segment, boolean remote) {
        float[] hsv = new float[3];
        // Android fills hsv with a hue of 0..360 and a saturation and value of 0..1. Only hue and
        // saturation are used; brightness comes from the value argument instead.
        Color.RGBToHSV(r, g, b, hsv);
        // Saturation becomes a percentage, and value is scaled from 0..255 to 0..100 by integer
        // division. For example, pure red at value 255 gives hue 0, saturation 100 and brightness
        // 100.
        return CommandPacketBuilder.buildFramedCommand(0xA1, Math.round(hsv[0]), Math.round(hsv[1] * 100.0f), value * 100 / 255, segment, 0, 0, 0);
    }

    /** Candle effect: colour (or, with rgb false, white levels in r and g), brightness, flicker. */
    public static byte[] buildCustomColor(boolean rgb, int r, int g, int b, int brightness, int amplitude, int speed) {
        // Always sent with the LAN flag: eight value bytes, the flag and the checksum.
        return withChecksum(0x39, rgb ? 0xF0 : 0x0F, r, g, b, brightness, amplitude, speed, LOCAL);
    }

    public static byte[] buildCustomColor(boolean rgb, int r, int g, int b, int brightness) {
        // Amplitude and speed default to 0.
        return buildCustomColor(rgb, r, g, b, brightness, 0, 0);
    }

    // ---- modes -------------------------------------------------------------------------------

    /** Built-in effect {@code mode} at a speed. */
    public static byte[] buildEffectMode(int mode, int speed, boolean remote) {
        return withChecksum(0x61, mode, speed, flag(remote));
    }

    public static byte[] buildBuiltInMode(int mode, byte speed, boolean remote) {
        // The mask turns a negative byte into 0..255 before it is widened, so (byte) 0xC8 is
        // passed as 200 rather than -56.
        return buildEffectMode(mode, speed & 0xFF, remote);
    }

    /** Start (or stop) play mode {@code playMode}. */
    public static byte[] buildChannelSwitch(int playMode, boolean start) {
        // No flag byte: the opcode, the play mode, 0x23 to start or 0x24 to stop, and the
        // checksum.
        return withChecksum(0x3C, playMode, start ? 0x23 : 0x24);
    }

    public static byte[] buildRunMode(int runMode) {
        // Two bytes plus checksum, with no flag.
        return withChecksum(0x3A, runMode);
    }

    /** Digital light: temperature unit, 1 Fahrenheit, 0 Celsius. */
    public static byte[] buildSpeedCommand(int unit) {
        return withChecksum(0x3D, unit);
    }

    /** Digital light: location as millionths of a degree, four bytes each, high byte first. */
    public static byte[] buildGpsCoordinates(double latitude, double longitude) {
        // Degrees become millionths: 12.5 becomes 12500000, which is 0x00BEBC20 and is sent as 00
        // BE BC 20. Negative values keep their two's-complement bytes, because the unsigned shifts
        // and the byte cast keep the low eight bits of each part.
        int lat = (int) Math.round(latitude * 1000000.0d);
        int lon = (int) Math.round(longitude * 1000000.0d);
        return withChecksum(0x3E, lat >>> 24, lat >>> 16, lat >>> 8, lat, lon >>> 24, lon >>> 16, lon >>> 8, lon);
    }

    /** Plant light: for each of the four channels its on flag and red and blue levels. */
    public static byte[] buildPlantLightCommand(PlantLightPickerParams params) {
        // The four items are read in fixed order and each is dereferenced without a check, so all
        // four must be non-null.
        PlantLightPickerParams.PlantLightItemBean[] items = {params.getItem0(), params.getItem1(), params.getItem2(), params.getItem3()};
        // The opcode, three bytes per item and the checksum: 14 bytes.
        byte[] bytes = new byte[2 + items.length * 3];
        bytes[0] = 0x3F;
        int p = 1;
        for (PlantLightPickerParams.PlantLightItemBean item : items) {
            // The red and blue levels keep only their low byte.
            bytes[p++] = (byte) (item.isOpen() ? 1 : 0);
            bytes[p++] = (byte) item.getRedLightValue();
            bytes[p++] = (byte) item.getBlueLightValue();
        }
        return finish(bytes);
    }

    // ---- addressable ("symphony") controllers -------------------------------------------------

    /** Colour order (wiring sort) of a controller. */
    public static byte[] buildSingleChannel(int sort) {
        // Always sent with the LAN flag; the 0x00 sits before the sort value.
        return withChecksum(0x62, 0x00, sort, LOCAL);
    }

    public static byte[] buildSpeedLevel(int sort) {
        return buildSingleChannel(sort);
    }

    /** Number of beads of the older addressable controller. */
    public static byte[] buildDelayCommand(int beads) {
        // The bead count goes high byte first: 300 (0x012C) is sent as 01 2C. Counts above 65535
        // lose their upper bits.
        return withChecksum(0x63, beads >> 8, beads, LOCAL);
    }

    /** Points, segments, LED chip and value of an addressable controller. */
    public static byte[] buildSymphonyIcConfig(int points, SymphonyICTypeItem icType, int value) {
        // A null chip sends type 0. This command always carries the 0xF0 flag.
        return withChecksum(0x62, points >> 8, points, icType == null ? 0 : icType.type, value, REMOTE);
    }

    /** Points and segments, chip, colour order and the music points and segments. */
    public static byte[] buildTimeSettings(int points, int segments, int icType, int sort, int musicPoints, int musicSegments) {
        // Points and segments take two bytes each, high byte first; the chip, sort and music
        // values take one byte each.
        return withChecksum(0x62, points >> 8, points, segments >> 8, segments, icType, sort, musicPoints, musicSegments, REMOTE);
    }

    /** Colour list (up to 32 slots) with its type and index. */
    public static byte[] buildSegmentColors(int[] colors, int type, int index, boolean remote) {
        // At most 32 colours are sent; the rest of the array is dropped.
        int count = Math.min(colors.length, 32);
        // The opcode, three bytes per colour, then the type, index, flag and checksum, so two
        // colours give 11 bytes.
        byte[] bytes = new byte[1 + count * 3 + 4];
        bytes[0] = 0x51;
        int p = 1;
        for (int i = 0; i < count; i++) {
            // Colours are packed ARGB ints, and alpha is not sent.
            bytes[p++] = (byte) Color.red(colors[i]);
            bytes[p++] = (byte) Color.green(colors[i]);
            bytes[p++] = (byte) Color.blue(colors[i]);
        }
        bytes[p++] = (byte) type;
        bytes[p++] = (byte) index;
        bytes[p] = (byte) flag(remote);
        return finish(bytes);
    }

    /**
     * One colour per pixel, static: 0x59, length, RGB per point, point count, mode, speed,
     * direction, checksum.
     */
    public static byte[] buildPixelColors(int[] colors) {
        // The length field counts the whole frame, checksum included: opcode 1, length 2, RGB 3
        // per point, count 2, then mode, speed, direction and checksum. Ten pixels give 39 bytes,
        // with length bytes 00 27.
        int length = colors.length * 3 + 9;
        byte[] bytes = new byte[length];
        bytes[0] = 0x59;
        bytes[1] = (byte) (length >> 8);
        bytes[2] = (byte) length;
        int p = 3;
        for (int color : colors) {
            bytes[p++] = (byte) Color.red(color);
            bytes[p++] = (byte) Color.green(color);
            bytes[p++] = (byte) Color.blue(color);
        }
        // The point count, high byte first.
        bytes[p++] = (byte) (colors.length >> 8);
        bytes[p++] = (byte) colors.length;
        // Mode 1, speed 0 and direction 0 are fixed.
        bytes[p++] = 1;
        bytes[p++] = 0;
        bytes[p] = 0;
        return finish(bytes);
    }

    // ---- timers and cycles -------------------------------------------------------------------

    /**
     * A timer list: opcode, six entries of {@code entrySize} bytes (missing ones are empty),
     * flag, checksum.
     */
    private static byte[] timers(int opcode, List<TimerDetailItem> items, int entrySize, boolean remote) {
        // The opcode, six entries, the flag and the checksum. With 9-byte entries the command is
        // 57 bytes; with 16-byte entries it is 99.
        byte[] bytes = new byte[1 + TIMER_SLOTS * entrySize + 2];
        bytes[0] = (byte) opcode;
        for (int i = 0; i < TIMER_SLOTS; i++) {
            // A null or short list leaves the remaining slots empty, and entries past the sixth
            // are never sent.
            TimerDetailItem item = items != null && i < items.size() ? items.get(i) : null;
            if (item != null) {
                writeTimer(bytes, 1 + i * entrySize, entrySize, item);
            } else {
                // An empty slot writes only the inactive marker; the rest of its bytes stay 0 from
                // the array allocation.
                bytes[1 + i * entrySize] = (byte) LOCAL;
            }
        }
        bytes[bytes.length - 2] = (byte) flag(remote);
        return finish(bytes);
    }

    /**
     * Entry of 9 bytes: active, hour, minute, second, days, param1, param2, duration (2). Entries
     * of 14 to 17 bytes: active, year, month, day, hour, minute, second, days, param1 to param5,
     * then duration (1 byte for 14, else 2) and, for 16 and 17, reserved1 and reserved2.
     * Active is 0xF0, inactive 0x0F.
     */
    private static void writeTimer(byte[] out, int at, int size, TimerDetailItem item) {
        // Every entry starts with the active marker. The remaining layout depends on size alone,
        // so size must be 9, 14, 15, 16 or 17.
        out[at] = (byte) (item.enabled ? REMOTE : LOCAL);
        if (size == 9) {
            out[at + 1] = (byte) item.hour;
            out[at + 2] = (byte) item.minute;
            out[at + 3] = (byte) item.second;
            out[at + 4] = item.repeatDays;
            out[at + 5] = item.param1;
            out[at + 6] = item.param2;
            // Duration takes two bytes, high byte first, so 600 becomes 02 58.
            out[at + 7] = (byte) (item.duration >> 8);
            out[at + 8] = (byte) item.duration;
            return;
        }
        out[at + 1] = (byte) item.year;
        out[at + 2] = (byte) item.month;
        out[at + 3] = (byte) item.day;
        out[at + 4] = (byte) item.hour;
        out[at + 5] = (byte) item.minute;
        out[at + 6] = (byte) item.second;
        out[at + 7] = item.repeatDays;
        out[at + 8] = item.param1;
        out[at + 9] = item.param2;
        out[at + 10] = item.param3;
        out[at + 11] = item.param4;
        out[at + 12] = item.param5;
        if (size == 14) {
            // 14-byte entries keep only the low byte of the duration.
            out[at + 13] = (byte) item.duration;
            return;
        }
        // 15-byte entries stop after the two duration bytes; only sizes 16 and 17 add the reserved
        // bytes.
        out[at + 13] = (byte) (item.duration >> 8);
        out[at + 14] = (byte) item.duration;
        if (size >= 16) {
            out[at + 15] = item.reserved1;
        }
        if (size >= 17) {
            out[at + 16] = item.reserved2;
        }
    }

    /** Switch timers and delays in the 16-byte entry format the switch screens read (100-byte replies), sent with the given opcode. */
    public static byte[] buildTimerGroup(List<TimerDetailItem> items, byte opcode, boolean remote) {
        // The mask removes the sign of a byte opcode before it is passed on. The entry size here
        // is always 16.
        return timers(opcode & 0xFF, items, 16, remote);
    }

    public static byte[] buildTimerSchedule(List<TimerDetailItem> items, boolean remote) {
        // The 0x21 variants share the opcode and differ only in entry size, which matches the
        // parser of the same size: 9 for V58, 14 for V88, 15 for V94, 16 for V100 and 17 for V106.
        return timers(0x21, items, 14, remote);
    }

    public static byte[] buildTimerShort(List<TimerDetailItem> items, boolean remote) {
        return timers(0x21, items, 9, remote);
    }

    public static byte[] buildTimerLong(List<TimerDetailItem> items, boolean remote) {
        return timers(0x21, items, 15, remote);
    }

    public static byte[] buildTimerExtended(List<TimerDetailItem> items, boolean remote) {
        return timers(0x21, items, 16, remote);
    }

    public static byte[] buildTimerScheduleExtended(List<TimerDetailItem> items) {
        // Always sent with the LAN flag.
        return timers(0x21, items, 17, false);
    }

    /**
     * Cycle list: 0x45, four entries of 13 bytes (enabled, year, month, day, hour, minute,
     * second, action, period hour and minute, after-action, its hour and minute), flag, checksum.
     */
    public static byte[] buildPresetTimers(List<CycleItem> items) {
        // The opcode, four 13-byte entries, the flag and the checksum: 55 bytes.
        byte[] bytes = new byte[1 + CYCLE_SLOTS * 13 + 2];
        bytes[0] = 0x45;
        for (int i = 0; i < CYCLE_SLOTS; i++) {
            int at = 1 + i * 13;
            // A null or short list leaves the remaining slots empty, and items past the fourth are
            // never sent.
            CycleItem item = items != null && i < items.size() ? items.get(i) : null;
            if (item == null) {
                // An empty cycle writes only the inactive marker; its other twelve bytes stay 0.
                bytes[at] = (byte) LOCAL;
                continue;
            }
            bytes[at] = (byte) (item.enabled ? REMOTE : LOCAL);
            bytes[at + 1] = (byte) item.year;
            bytes[at + 2] = (byte) item.month;
            bytes[at + 3] = (byte) item.day;
            bytes[at + 4] = (byte) item.hour;
            bytes[at + 5] = (byte) item.minute;
            bytes[at + 6] = (byte) item.second;
            bytes[at + 7] = (byte) item.action;
            bytes[at + 8] = (byte) item.periodHour;
            bytes[at + 9] = (byte) item.periodMinute;
            bytes[at + 10] = (byte) item.afterAction;
            bytes[at + 11] = (byte) item.afterHour;
            bytes[at + 12] = (byte) item.afterMinute;
        }
        // The flag is always the LAN value.
        bytes[bytes.length - 2] = (byte) LOCAL;
        return finish(bytes);
    }

    /**
     * Parsers of the device replies. A reply starts with a 0x0F marker and the opcode of the query
     * (state replies with 0x81, or EA 81), and ends in the checksum. Every parser returns null
     * for a missing or too short reply.
     */
    public static class ResponseParser {

        /** A state reply of either form. */
        public static DeviceState parseAnyDeviceState(byte[] bytes, boolean remote) {
            // Two bytes are needed to tell the two reply forms apart.
            if (bytes == null || bytes.length < 2) {
                return null;
            }
            // The bytes are masked because 0xEA and 0x81 are negative as Java bytes.
            if ((bytes[0] & 0xFF) == 0xEA && (bytes[1] & 0xFF) == 0x81) {
                // An extended reply shorter than 17 bytes gives null rather than falling back to
                // the plain parser.
                if (bytes.length < 17) {
                    return null;
                }
                // The source type records only whether the reply came over the relay.
                DeviceState2 state = new DeviceState2(remote ? DeviceState.StateDataFromType.RemoteRequest : DeviceState.StateDataFromType.LocalRequest);
                state.updateFromBytes(bytes);
                return state;
            }
            // Anything not starting with EA 81 goes to the plain parser, which rejects it unless
            // byte 0 is 0x81.
            return parseDeviceState(bytes, remote);
        }

        /**
         * 14 bytes: 0x81, device type, power (0x23 on), mode, sub-mode, speed, red, green, blue,
         * warm, LED version, cold, colour mode / wiring, checksum.
         */
        public static DeviceState parseDeviceState(byte[] bytes, boolean remote) {
            // Bytes past the fourteenth are accepted and ignored, and the checksum is not
            // verified.
            if (bytes == null || bytes.length < 14 || (bytes[0] & 0xFF) != 0x81) {
                return null;
            }
            DeviceState state = new DeviceState(remote ? DeviceState.StateDataFromType.RemoteRequest : DeviceState.StateDataFromType.LocalRequest);
            state.setRawData(bytes);
            state.setEffectIndex(bytes[1] & 0xFF);
            // Only 0x23 means on; any other power code reads as off.
            state.setOn(bytes[2] == 0x23);
            state.commandFlag = bytes[3];
            state.modeFlag = bytes[4];
            // Byte 4 is stored twice, signed in modeFlag and unsigned in extraCount; byte 12 is
            // stored the same way in coolWhite and wiring.
            state.extraCount = bytes[4] & 0xFF;
            state.extraByte = bytes[5];
            // The colour and white levels are kept as signed bytes, so they must be masked with
            // 0xFF to read values from 128 to 255.
            state.red = bytes[6];
            state.green = bytes[7];
            state.blue = bytes[8];
            state.cctValue = bytes[9];
            state.setEffectSpeed(bytes[10] & 0xFF);
            state.brightness = bytes[11];
            state.coolWhite = bytes[12];
            state.wiring = bytes[12] & 0xFF;
            return state;
        }

        /** 12 bytes: 0x0F, 0x11, 0x14, year - 2000, month, day, hour, minute, second, weekday, 0, checksum. */
        public static Calendar parseTime(byte[] bytes) {
            // The weekday byte is never read, since Calendar works the weekday out from the date
            // fields.
            if (bytes == null || bytes.length < 12) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            // clear() empties every field first, including milliseconds, so only the fields set
            // next hold values.
            calendar.clear();
            // The year byte is an offset from 2000. The month is 1-based on the wire but 0-based
            // in Calendar, so a month byte of 1 becomes Calendar.JANUARY.
            calendar.set((bytes[3] & 0xFF) + 2000, (bytes[4] & 0xFF) - 1, bytes[5] & 0xFF, bytes[6] & 0xFF, bytes[7] & 0xFF, bytes[8] & 0xFF);
            return calendar;
        }

        public static Calendar parseClock(byte[] bytes) {
            return parseTime(bytes);
        }

        /** Entries after the two header bytes, in the format of {@link #writeTimer}. */
        private static ArrayList<TimerDetailItem> parseTimers(byte[] bytes, int entrySize) {
            // One full entry after the two header bytes is enough. A non-positive entry size,
            // which the length-derived overload can produce, gives null.
            if (bytes == null || entrySize <= 0 || bytes.length < 2 + entrySize) {
                return null;
            }
            ArrayList<TimerDetailItem> items = new ArrayList<>();
            // The trailing flag and checksum never make up a whole entry, so the division drops
            // them: 58 bytes with size 9 give 56 / 9 = 6 entries.
            int count = Math.min(TIMER_SLOTS, (bytes.length - 2) / entrySize);
            for (int i = 0; i < count; i++) {
                items.add(readTimer(bytes, 2 + i * entrySize, entrySize));
            }
            return items;
        }

        private static TimerDetailItem readTimer(byte[] in, int at, int size) {
            TimerDetailItem item = new TimerDetailItem();
            // Only the exact 0xF0 marker counts as enabled, and active always mirrors enabled.
            item.enabled = (in[at] & 0xFF) == REMOTE;
            item.active = item.enabled;
            if (size == 9) {
                item.hour = in[at + 1] & 0xFF;
                item.minute = in[at + 2] & 0xFF;
                item.second = in[at + 3] & 0xFF;
                item.repeatDays = in[at + 4];
                item.param1 = in[at + 5];
                item.param2 = in[at + 6];
                // The two duration bytes, high byte first, are rebuilt as an unsigned value.
                item.duration = ((in[at + 7] & 0xFF) << 8) | (in[at + 8] & 0xFF);
                return item;
            }
            item.year = in[at + 1] & 0xFF;
            item.month = in[at + 2] & 0xFF;
            item.day = in[at + 3] & 0xFF;
            item.hour = in[at + 4] & 0xFF;
            item.minute = in[at + 5] & 0xFF;
            item.second = in[at + 6] & 0xFF;
            item.repeatDays = in[at + 7];
            item.param1 = in[at + 8];
            item.param2 = in[at + 9];
            item.param3 = in[at + 10];
            item.param4 = in[at + 11];
            item.param5 = in[at + 12];
            if (size == 14) {
                // 14-byte entries carry one unsigned duration byte.
                item.duration = in[at + 13] & 0xFF;
                return item;
            }
            item.duration = ((in[at + 13] & 0xFF) << 8) | (in[at + 14] & 0xFF);
            if (size >= 16) {
                item.reserved1 = in[at + 15];
            }
            if (size >= 17) {
                item.reserved2 = in[at + 16];
            }
            return item;
        }

        /** Any timer reply: the entry size follows from the length (header 2, six entries, flag, checksum). */
        public static ArrayList<TimerDetailItem> parseTimers(byte[] bytes) {
            if (bytes == null) {
                return null;
            }
            // The entry size is the length minus the header, flag and checksum, divided by six: 58
            // gives 9, 88 gives 14, 94 gives 15, 100 gives 16 and 106 gives 17. A reply shorter
            // than 10 bytes gives a size of 0 or less and so null.
            return parseTimers(bytes, (bytes.length - 4) / TIMER_SLOTS);
        }

        public static ArrayList<TimerDetailItem> parseTimersV58(byte[] bytes) {
            return parseTimers(bytes, 9);
        }

        public static ArrayList<TimerDetailItem> parseTimerListShort(byte[] bytes) {
            return parseTimersV58(bytes);
        }

        public static ArrayList<TimerDetailItem> parseTimersV88(byte[] bytes) {
            return parseTimers(bytes, 14);
        }

        public static ArrayList<TimerDetailItem> parseTimersV94(byte[] bytes) {
            return parseTimers(bytes, 15);
        }

        public static ArrayList<TimerDetailItem> parseTimersV100(byte[] bytes) {
            return parseTimers(bytes, 16);
        }

        public static ArrayList<TimerDetailItem> parseTimerGroup(byte[] bytes) {
            return parseTimers(bytes);
        }

        public static ArrayList<TimerDetailItem> parseTimersV106(byte[] bytes) {
            return parseTimers(bytes, 17);
        }

        /** 56 bytes: header 2, four 13-byte cycle entries (see buildPresetTimers), flag, checksum. */
        public static ArrayList<CycleItem> parseCycles(byte[] bytes) {
            // At least one full 13-byte entry after the header is required.
            if (bytes == null || bytes.length < 2 + 13) {
                return null;
            }
            ArrayList<CycleItem> items = new ArrayList<>();
            // 56 bytes give 54 / 13 = 4 entries; the division drops the flag and checksum.
            int count = Math.min(CYCLE_SLOTS, (bytes.length - 2) / 13);
            for (int i = 0; i < count; i++) {
                int at = 2 + i * 13;
                CycleItem item = new CycleItem();
                // Only 0xF0 counts as enabled, matching buildPresetTimers.
                item.enabled = (bytes[at] & 0xFF) == REMOTE;
                item.year = bytes[at + 1] & 0xFF;
                item.month = bytes[at + 2] & 0xFF;
                item.day = bytes[at + 3] & 0xFF;
                item.hour = bytes[at + 4] & 0xFF;
                item.minute = bytes[at + 5] & 0xFF;
                item.second = bytes[at + 6] & 0xFF;
                item.action = bytes[at + 7] & 0xFF;
                item.periodHour = bytes[at + 8] & 0xFF;
                item.periodMinute = bytes[at + 9] & 0xFF;
                item.afterAction = bytes[at + 10] & 0xFF;
                item.afterHour = bytes[at + 11] & 0xFF;
                item.afterMinute = bytes[at + 12] & 0xFF;
                items.add(item);
            }
            return items;
        }

        public static ArrayList<CycleItem> parseTimerPresets(byte[] bytes) {
            return parseCycles(bytes);
        }

        /**
         * 7 bytes: header 2, the power-on state of channels 1 to 4, checksum; keyed by channel.
         * Unknown codes are left out.
         */
        public static SparseArray<ActivitySettingSwitch.ElectrifyState> parseElectrifyStates(byte[] bytes) {
            // Byte n + 1 holds channel n's code, so bytes 2 to 5 cover channels 1 to 4.
            if (bytes == null || bytes.length < 7) {
                return null;
            }
            SparseArray<ActivitySettingSwitch.ElectrifyState> states = new SparseArray<>();
            // Channels are keyed from 1, not 0.
            for (int channel = 1; channel <= 4; channel++) {
                ActivitySettingSwitch.ElectrifyState state = ActivitySettingSwitch.ElectrifyState.fromValue(bytes[1 + channel] & 0xFF);
                if (state != null) {
                    states.put(channel, state);
                }
            }
            return states;
        }

        /** The LED chip of an addressable controller's settings reply (byte 3), from the full chip list. */
        public static SymphonyICTypeItem parseSymphonyItem(byte[] bytes) {
            if (bytes == null || bytes.length < 4) {
                return null;
            }
            // Byte 3 is masked to 0..255 before the lookup in the list that
            // SymphonyHelper.getFullIcTypes(2) returns. Whatever findByType gives for an unknown
            // type is returned unchanged.
            return SymphonyICTypeItem.findByType(bytes[3] & 0xFF, SymphonyHelper.getFullIcTypes(2));
        }
    }
}
