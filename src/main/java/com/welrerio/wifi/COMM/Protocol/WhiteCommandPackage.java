/*
 * Builds a single-channel white command for each device from one white level, usually 0..255. The
 * encoder is chosen by device class and type. CctControlDevice types map to rhythm, direction,
 * effect, dimming, warm-white, sound-mode or framed commands. A ChannelDevice always gets a fixed
 * 2800 K colour.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import aa.CctControlDevice;
import aa.ChannelDevice;

import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;

import util.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class WhiteCommandPackage extends CommandPackage {
    public WhiteCommandPackage(ArrayList<BaseDeviceInfo> devices, int white) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            item.commandBytes = buildWhiteCommand(white, device);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildWhiteCommand(int comWhite, BaseDeviceInfo controlDevice) {
        int deviceType = controlDevice.getDeviceType();
        // Only CctControlDevice and ChannelDevice produce bytes; any other device gets null, but
        // its item is still added to the list.
        if (controlDevice instanceof CctControlDevice) {
            if (deviceType == 68 || deviceType == 84) {
                return CommandBuilder.buildDirectionCommand(0, 0, 0, comWhite, false);
            }
            if (BaseDeviceInfo.isTypeR(deviceType)) {
                return CommandBuilder.buildRhythmCommand(comWhite, 0, false);
            }
            if (deviceType == 37) {
                if (controlDevice.getWiringMode() == 6) {
                    // With wiring mode 6 the level goes to both channels; other wiring modes of
                    // type 37 put it on the first channel only.
                    return CommandBuilder.buildRhythmCommand(comWhite, comWhite, false);
                }
                return CommandBuilder.buildRhythmCommand(comWhite, 0, false);
            } else if (deviceType == 4) {
                return CommandBuilder.buildEffectCommand(0, 0, 0, comWhite, false);
            } else {
                if (BaseDeviceInfo.isTypeQ(deviceType)) {
                    return CommandBuilder.buildRgbCctCommand(comWhite, 0, true, 0.3f, false);
                }
                if (BaseDeviceInfo.isTypeP(deviceType)) {
                    // The level becomes a fraction, so 255 gives 1.0 and 128 gives about 0.5.
                    return CommandBuilder.buildDimmableCommand(((float) comWhite) / 255.0f, true, 0.3f, false);
                }
                if (deviceType == 161) {
                    // Type 161 ignores comWhite and always shows the colour kelvinToColor gives
                    // for 2800 K.
                    int defaultNormal = ColorUtils.kelvinToColor(2800);
                    return CommandBuilder.buildEffectCommand(Color.red(defaultNormal), Color.green(defaultNormal), Color.blue(defaultNormal), 0, false);
                } else if (deviceType == 6 || deviceType == 72) {
                    byte[] command = CommandBuilder.buildDirectionCommand(0, 0, 0, comWhite, false);
                    // Byte 5 is overwritten with 0x0F after the command is built, so the checksum
                    // in byte 7 must be recomputed over the bytes before the last one; this
                    // assumes an 8-byte command.
                    command[5] = 0xf;
                    command[7] = CommandBuilder.sumChecksum(command, command.length - 1);
                    return command;
                } else if (deviceType == 9 || deviceType == 28) {
                    return CommandBuilder.buildWarmWhite(comWhite, 0.3f);
                } else {
                    if (deviceType == 162 || deviceType == 163) {
                        return CommandBuilder.buildSoundMode(comWhite);
                    }
                    if (deviceType == 38) {
                        // The level is converted to an integer percentage, so 255 gives 100 and
                        // 128 gives 50. Type 38 uses opcode 0xC4, and the fallback below uses
                        // 0xB1.
                        return CommandPacketBuilder.buildFramedCommand(0xc4, 0, 0, 0, 0, (comWhite * 100) / 255, 0x1e, 0);
                    }
                    return CommandPacketBuilder.buildFramedCommand(0xb1, 0, 0, 0, 0, (comWhite * 100) / 255, 0x1e, 0);
                }
            }
        } else if (controlDevice instanceof ChannelDevice) {
            int defaultNormal = ColorUtils.kelvinToColor(2800);
            return CommandBuilder.buildEffectCommand(Color.red(defaultNormal), Color.green(defaultNormal), Color.blue(defaultNormal), 0, false);
        } else {
            return null;
        }
    }
}
