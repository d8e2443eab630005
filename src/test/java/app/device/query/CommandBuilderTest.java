/*
 * Checks the byte layout of commands built by CommandBuilder, CommandPacketBuilder and FrameCodec
 * against literal arrays. Each trailing checksum is verified through sumChecksum. The last test
 * feeds built commands to a LedState device model and parses its replies back with ResponseParser
 * into device state, clock and timers, so builders and parsers are tested against each other.
 */
package app.device.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Model.TimerDetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import standin.LedState;

@RunWith(RobolectricTestRunner.class)
public class CommandBuilderTest {

    /**
     * The cast keeps the low 8 bits, so expected bytes can be written as 0x00 to 0xFF; 0xFF
     * becomes byte -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * The last byte must equal sumChecksum over all bytes before it.
     */
    private static void assertChecksum(byte[] command) {
        assertEquals(CommandBuilder.sumChecksum(command, command.length - 1), command[command.length - 1]);
    }

    @Test
    public void rawCommandsCarryOpcodeFieldsMarkerAndChecksum() {
        // Checksum by hand: 0x71 + 0x23 + 0x0F = 0xA3.
        assertArrayEquals(bytes(0x71, 0x23, 0x0F, 0xA3), CommandBuilder.buildSwitchCommand(true, false));
        // Flipping both flags changes both bytes. Checksum: 0x71 + 0x24 + 0xF0 = 0x185, which
        // keeps only its low byte, 0x85.
        assertArrayEquals(bytes(0x71, 0x24, 0xF0, 0x85), CommandBuilder.buildSwitchCommand(false, true));
        // RGBW, RGBCW (both groups lit) and warm/cold white alone
        assertArrayEquals(bytes(0x31, 0xFF, 0x00, 0x80, 0x10, 0x00, 0x0F, 0xCF), CommandBuilder.buildEffectCommand(255, 0, 128, 16, false));
        byte[] rgbcw = CommandBuilder.buildPlaybackCommand(1, 2, 3, 4, 5, false);
        // Only the first eight bytes are compared literally; the line below checks the trailing
        // checksum.
        assertArrayEquals(bytes(0x31, 1, 2, 3, 4, 5, 0xFF, 0x0F), java.util.Arrays.copyOf(rgbcw, 8));
        assertChecksum(rgbcw);
        // With the flag false, byte 6 is 0x0F, as it is in the effect command above.
        assertEquals((byte) 0x0F, CommandBuilder.buildRhythmCommand(10, 20, false)[6]);
        // built-in mode at a speed, and the 0x38 mode/speed triplet of the newer modules
        assertArrayEquals(bytes(0x61, 0x25, 0x05, 0x0F, 0x9A), CommandBuilder.buildEffectMode(0x25, 5, false));
        // The third argument, 16, appears as 0x10. Checksum: 0x38 + 0x25 + 0x05 + 0x10 = 0x72.
        assertArrayEquals(bytes(0x38, 0x25, 0x05, 0x10, 0x72), CommandPacketBuilder.buildTripletCommand(0x25, 5, 16));
    }

    @Test
    public void framedCommandsOfNewerModules() {
        byte[] white = CommandBuilder.buildBrightnessCct(30, 80, 0.5f, false);
        assertEquals(13, white.length);
        assertEquals((byte) 0x3B, white[0]);
        assertEquals((byte) 0xB1, white[1]);
        assertEquals(30, white[5]);
        assertEquals(80, white[6]);
        // The float 0.5 is carried as the whole number 50, scaled by 100.
        assertEquals(50, white[9]);
        assertChecksum(white);
        byte[] power = CommandPacketBuilder.buildFramedCommand(0x23, 0, 0, 0, 0, 0, 0, 0);
        // Opcode 0x23 sits at index 1 of the framed command.
        assertEquals((byte) 0x23, power[1]);
        assertChecksum(power);
        // a frame for module version 7 and later: B0 B1 B2 B3, command 1, version, sequence, length
        byte[] frame = protocol.FrameCodec.wrap(power, 1, (byte) 5, 1);
        assertArrayEquals(bytes(0xB0, 0xB1, 0xB2, 0xB3, 0, 1, 1, 5, 0, 13), java.util.Arrays.copyOf(frame, 10));
        // The frame's own checksum covers the whole frame, header included.
        assertChecksum(frame);
    }

    @Test
    public void clockAndTimerCommands() {
        // previousDayIndex(Calendar.SUNDAY), where SUNDAY is 1, must give 7 at index 8. The six
        // time values pass through unchanged at indexes 2 to 7.
        byte[] clock = CommandBuilder.buildSceneCommand(24, 3, 5, 10, 20, 30, CommandBuilder.previousDayIndex(Calendar.SUNDAY), false);
        assertArrayEquals(bytes(0x10, 0x14, 24, 3, 5, 10, 20, 30, 7, 0x00, 0x0F), java.util.Arrays.copyOf(clock, 11));
        assertChecksum(clock);

        TimerDetailItem timer = new TimerDetailItem();
        timer.enabled = true;
        timer.hour = 7;
        timer.minute = 30;
        ArrayList<TimerDetailItem> timers = new ArrayList<>();
        timers.add(timer);
        byte[] set = CommandBuilder.buildTimerSchedule(timers, false);
        // 87 bytes: one opcode byte, six 14-byte timer slots and two trailing bytes, the last
        // being the checksum.
        assertEquals(1 + 6 * 14 + 2, set.length);
        assertEquals((byte) 0x21, set[0]);
        assertEquals((byte) 0xF0, set[1]);
        // The filled, enabled slot starts with 0xF0; the unfilled second slot, at index 1 + 14,
        // starts with 0x0F.
        assertEquals((byte) 0x0F, set[1 + 14]);
        assertChecksum(set);
    }

    @Test
    public void repliesOfTheStandInDeviceAreParsed() {
        // The first two constructor values come back below as effect index and speed.
        LedState device = new LedState(0x07, 6, 88);
        device.handle(CommandBuilder.buildSwitchCommand(true, false));
        device.handle(CommandBuilder.buildPlaybackCommand(10, 20, 30, 40, 50, false));

        DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(device.stateReply(), false);
        assertTrue(state.isOn());
        assertEquals(0x07, state.getEffectIndex());
        assertEquals(6, state.getEffectSpeed());
        // & 0xFF reads the signed byte fields as 0 to 255.
        assertEquals(10, state.red & 0xFF);
        assertEquals(30, state.blue & 0xFF);
        // cct 40 and brightness 50 are the fourth and fifth playback values; green, 20, is not
        // checked.
        assertEquals(40, state.cctValue & 0xFF);
        assertEquals(50, state.brightness & 0xFF);

        device.handle(CommandBuilder.buildSceneCommand(24, 3, 5, 10, 20, 30, 2, false));
        Calendar clock = CommandBuilder.ResponseParser.parseTime(device.clockReply());
        // The year byte 24 is read back as 2024. Month byte 3 becomes Calendar.MARCH, whose value
        // is 2, because Calendar months count from 0.
        assertEquals(2024, clock.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, clock.get(Calendar.MONTH));

        TimerDetailItem timer = new TimerDetailItem();
        timer.enabled = true;
        timer.hour = 7;
        timer.minute = 30;
        ArrayList<TimerDetailItem> timers = new ArrayList<>();
        timers.add(timer);
        device.handle(CommandBuilder.buildTimerSchedule(timers, false));
        // The timer written above must come back with the same flag and time.
        ArrayList<TimerDetailItem> read = CommandBuilder.ResponseParser.parseTimersV88(device.timersReply());
        assertTrue(read.get(0).enabled);
        assertEquals(7, read.get(0).hour);
        assertEquals(30, read.get(0).minute);
    }
}
