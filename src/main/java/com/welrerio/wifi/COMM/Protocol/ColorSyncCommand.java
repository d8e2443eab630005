/*
 * Builds a colour-sync packet per device from one packed colour, choosing the encoder by device
 * type, type group and protocol version. Only ChannelDevice instances get bytes. For any other
 * device the builder returns null, and that null is stored as the item's commandBytes.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import util.ColorUtils;
import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;
import aa.ChannelDevice;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorSyncCommand extends CommandPackage {
    public ColorSyncCommand(ArrayList<BaseDeviceInfo> devices, int color) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildColorSyncCommand(color, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildColorSyncCommand(int color, BaseDeviceInfo device) {
        int r = Color.red(color);
        int g = Color.green(color);
        int blue = Color.blue(color);
        int type = device.getDeviceType();
        // The checks run in order and the first match wins, so types 68, 84, 6 and 72 go to
        // buildDirectionCommand before any type-group test.
        if (device instanceof ChannelDevice) {
            if (!(type == 68 || type == 84 || type == 6 || type == 72)) {
                if (BaseDeviceInfo.isTypeR(type)) {
                    return CommandBuilder.buildSpeedAndColor(r, g, blue, false);
                }
                if (type == 37) {
                    return CommandBuilder.buildSpeedAndColor(r, g, blue, false);
                }
                if (!(type == 51 || type == 8)) {
                    if (type == 4) {
                        return CommandBuilder.buildEffectCommand(r, g, blue, 0, false);
                    }
                    if (BaseDeviceInfo.isTypeQ(type)) {
                        // The colour's brightness fraction is split into levels with ceilings of
                        // 128 and 127, so a brightness of 1.0 gives 128 and 127.
                        float brightness = ColorUtils.getBrightness(color);
                        return CommandBuilder.buildRgbCctCommand(Math.round(128.0f * brightness), Math.round(brightness * 127.0f), true, 0.3f, false);
                    } else if (BaseDeviceInfo.isTypeP(type)) {
                        return CommandBuilder.buildDimmableCommand(ColorUtils.getBrightness(color), true, 0.3f, false);
                    } else {
                        if (type == 161) {
                            return CommandBuilder.buildEffectCommand(r, g, blue, 0, false);
                        }
                        // Type 38 is checked before the version test, so it uses the indexed
                        // encoder whatever its version. The remaining version-5-plus devices get
                        // CommandPacketBuilder's colour encoder, and older ones get the direction
                        // encoder.
                        if (type == 38) {
                            return CommandPacketBuilder.buildIndexedColorCommand(195, color, 30);
                        } else if (device.isVersion5Plus()) {
                            return CommandPacketBuilder.buildColorCommand(color, 30);
                        } else {
                            return CommandBuilder.buildDirectionCommand(r, g, blue, 0, false);
                        }
                    }
                } else {
                    return CommandBuilder.buildEffectCommand(r, g, blue, 0, false);
                }
            } else {
                return CommandBuilder.buildDirectionCommand(r, g, blue, 0, false);
            }
        }
        return null;
    }
}
