/*
 * Builds one brightness packet per device and picks the encoder from the device's type number and,
 * for type 37, from its wiring mode. The encoders come from CommandBuilder and
 * CommandPacketBuilder. The list constructor walks the devices in order and stores each device
 * with its bytes as a CommandItem in a fresh _deviceCommandItems list, so the items keep the input
 * order. The percentage constructor only scales the level and then delegates to the list
 * constructor. An empty device list leaves the item list empty.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class BrightnessCommand extends CommandPackage {
    /** The brightness {@code percentage} per cent of {@code value}. */
    public BrightnessCommand(ArrayList<BaseDeviceInfo> devices, int value, int percentage) {
        // The arithmetic is integer and multiplies before it divides, so the fraction is
        // truncated: value 255 at 33 per cent gives 8415 / 100 = 84.
        this(devices, value * percentage / 100);
    }

    /**
     * Every device gets the same progress level, and only the encoding differs from device to
     * device.
     */
    public BrightnessCommand(ArrayList<BaseDeviceInfo> devices, int progress) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildBrightnessCommand(progress, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildBrightnessCommand(int progress, BaseDeviceInfo device) {
        BaseDeviceInfo baseDeviceInfo = device;
        int number = baseDeviceInfo.getDeviceType();
        // Types 68 and 84 are tested first, so they reach buildDirectionCommand even if a later
        // check would also match them.
        if (!(number == 68 || number == 84)) {
            // The checks run top to bottom and the first match wins, so moving a branch can change
            // which encoder a type gets.
            if (BaseDeviceInfo.isTypeR(number)) {
                return CommandBuilder.buildRhythmCommand(0, progress, false);
            }
            if (number == 51 || number == 8) {
                return CommandBuilder.buildEffectCommand(progress, progress, progress, 0, false);
            }
            if (number == 37) {
                // Type 37 is split by wiring mode. Mode 6 uses the playback encoder. Mode 7, and
                // any mode other than 1, 2 or 3, uses the rhythm encoder. Modes 1, 2 and 3 use
                // buildSpeedAndColor with progress in all three slots.
                if (baseDeviceInfo.getWiringMode() == 6) {
                    return CommandBuilder.buildPlaybackCommand(progress, progress, progress, progress, progress, false);
                } else if (baseDeviceInfo.getWiringMode() == 7) {
                    return CommandBuilder.buildRhythmCommand(0, progress, false);
                } else if (baseDeviceInfo.getWiringMode() != 1 && baseDeviceInfo.getWiringMode() != 3 && baseDeviceInfo.getWiringMode() != 2) {
                    baseDeviceInfo.getWiringMode();
                    return CommandBuilder.buildRhythmCommand(0, progress, false);
                } else {
                    return CommandBuilder.buildSpeedAndColor(progress, progress, progress, false);
                }
            } else if (number == 4) {
                return CommandBuilder.buildEffectCommand(progress, progress, progress, 0, false);
            } else {
                if (BaseDeviceInfo.isTypeQ(number)) {
                    return CommandBuilder.buildRgbCctCommand(0, progress, true, 0.3f, false);
                }
                if (BaseDeviceInfo.isTypeP(number)) {
                    // This encoder takes a fraction, so progress is divided by 255: progress 128
                    // gives about 0.502 and 255 gives 1.0.
                    return CommandBuilder.buildDimmableCommand(((float) progress) / 255.0f, true, 0.3f, false);
                }
                if (number == 161) {
                    return CommandBuilder.buildEffectCommand(progress, progress, progress, 0, false);
                }
                if (number == 7) {
                    return CommandBuilder.buildRhythmCommand(0, progress, false);
                }
                if (number == 6 || number == 72) {
                    return CommandBuilder.buildEffectCommand(progress, progress, progress, 0, false);
                }
                if (number == 9 || number == 28) {
                    return CommandBuilder.buildBrightnessOnly(progress, 0.3f);
                }
                if (number == 32) {
                    // Type 32 gets a grey with progress in all three channels, and
                    // CommandPacketBuilder encodes it rather than CommandBuilder.
                    return CommandPacketBuilder.buildColorCommand(Color.rgb(progress, progress, progress), 30);
                }
                // Any type not matched above falls back to the effect encoder with progress in the
                // three colour slots.
                return CommandBuilder.buildEffectCommand(progress, progress, progress, 0, false);
            }
        } else {
            return CommandBuilder.buildDirectionCommand(progress, progress, progress, 0, false);
        }
    }
}
