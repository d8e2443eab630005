/*
 * Builds a white-balance command for each device and picks the encoder by device type and, for
 * type 37, by wiring mode. Some types get two-channel warm/cold values. Others get an RGB colour
 * derived from a Kelvin value. Type P gets a single dimming level. The constructor loops over the
 * devices, and buildColorTempCommand returns the bytes for one device.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import app.device.query.CommandBuilder;

import util.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorTempCommandPackage extends CommandPackage {
    public ColorTempCommandPackage(ArrayList<BaseDeviceInfo> devices, int colorTemp, int brightness) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            // The constructor's colorTemp arrives here as warmWhite and brightness as coldWhite,
            // so every branch below reads the caller's brightness through coldWhite.
            item.commandBytes = buildColorTempCommand(colorTemp, brightness, device);
            this._deviceCommandItems.add(item);
        }
    }

    /**
     * In the RGB branches (types 68/84, type 37 with wiring modes 1–3, and types 51, 8, 4 and
     * 161), only coldWhite is used. It is mapped through mapRange with the 0..255 and 2000..9000
     * bounds, turned into a colour by kelvinToColor, and sent as red, green and blue. warmWhite is
     * ignored on those paths.
     */
    private byte[] buildColorTempCommand(int warmWhite, int coldWhite, BaseDeviceInfo device) {
        int deviceType = device.getDeviceType();

        if (deviceType == 68 || deviceType == 84) {
            int comWhite = (int) ColorUtils.mapRange(0.0f, 255.0f, 2000.0f, 9000.0f, coldWhite);
            int defaultNormal = ColorUtils.kelvinToColor(comWhite);
            return CommandBuilder.buildDirectionCommand(Color.red(defaultNormal), Color.green(defaultNormal), Color.blue(defaultNormal), 0, false);
        } else if (BaseDeviceInfo.isTypeR(deviceType)) {
            return CommandBuilder.buildRhythmCommand(warmWhite, coldWhite, false);
        } else {
            if (deviceType == 37) {
                // Wiring mode 6 sends the sum of both inputs on both channels, for example 100 +
                // 155 gives 255 and 255. Mode 7 sends them separately. Modes 1, 2 and 3 take the
                // Kelvin-to-RGB path. Any other mode falls back to the two-channel rhythm command.
                if (device.getWiringMode() == 6) {
                    int total = warmWhite + coldWhite;
                    return CommandBuilder.buildRhythmCommand(total, total, false);
                } else if (device.getWiringMode() == 7) {
                    return CommandBuilder.buildRhythmCommand(warmWhite, coldWhite, false);
                } else {
                    if (device.getWiringMode() == 1 || device.getWiringMode() == 3 || device.getWiringMode() == 2) {
                        int kelvin = (int) ColorUtils.mapRange(0.0f, 255.0f, 2000.0f, 9000.0f, coldWhite);
                        int defaultNormal = ColorUtils.kelvinToColor(kelvin);
                        return CommandBuilder.buildSpeedAndColor(Color.red(defaultNormal), Color.green(defaultNormal), Color.blue(defaultNormal), false);
                    } else {
                        device.getWiringMode();
                        return CommandBuilder.buildRhythmCommand(warmWhite, coldWhite, false);
                    }
                }
            } else if (deviceType == 51 || deviceType == 8) {
                int kelvin = (int) ColorUtils.mapRange(0.0f, 255.0f, 2000.0f, 9000.0f, coldWhite);
                int defaultNormal = ColorUtils.kelvinToColor(kelvin);
                return CommandBuilder.buildEffectCommand(Color.red(defaultNormal), Color.green(defaultNormal), Color.blue(defaultNormal), 0, false);
            } else if (deviceType == 4) {
                int kelvin = (int) ColorUtils.mapRange(0.0f, 255.0f, 2000.0f, 9000.0f, coldWhite);
                int defaultNormal = ColorUtils.kelvinToColor(kelvin);
                return CommandBuilder.buildEffectCommand(Color.red(defaultNormal), Color.green(defaultNormal), Color.blue(defaultNormal), 0, false);
            } else if (BaseDeviceInfo.isTypeQ(deviceType)) {
                return CommandBuilder.buildRgbCctCommand(warmWhite, coldWhite, true, 0.3f, false);
            } else {
                if (BaseDeviceInfo.isTypeP(deviceType)) {
                    // Type P receives one level: the sum of both inputs divided by 255, so 128 +
                    // 127 gives 1.0 and 64 + 0 gives about 0.25. The sum is not capped, so inputs
                    // above 255 in total give a level over 1.0.
                    return CommandBuilder.buildDimmableCommand(((float) (warmWhite + coldWhite)) / 255.0f, true, 0.3f, false);
                } else if (deviceType == 161) {
                    int kelvin = (int) ColorUtils.mapRange(0.0f, 255.0f, 2000.0f, 9000.0f, coldWhite);
                    int defaultNormal = ColorUtils.kelvinToColor(kelvin);
                    return CommandBuilder.buildEffectCommand(Color.red(defaultNormal), Color.green(defaultNormal), Color.blue(defaultNormal), 0, false);
                } else if (deviceType == 9 || deviceType == 28) {
                    return CommandBuilder.buildCctMix(warmWhite, coldWhite, 0.3f);
                } else {
                    return CommandBuilder.buildRgbCctCommand(warmWhite, coldWhite, true, 0.3f, false);
                }
            }
        }
    }
}
