/*
 * Builds colour packets for one device or for many and pairs each device with its bytes in
 * _deviceCommandItems. The packed-colour constructors split the colour into red, green and blue
 * plus an HSB brightness, then pick an encoder from the device type number. The level constructors
 * skip the type dispatch and always call buildCustomColor, and their flag chooses between an RGB
 * form and a two-level form.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import util.ColorUtils;
import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA3;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorCommand extends CommandPackage {
    public ColorCommand(ArrayList<BaseDeviceInfo> devices, int color) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildColorCommand(color, d);
            this._deviceCommandItems.add(item);
        }
    }

    /**
     * Every device gets the same bytes here. With isRgb, whiteLevel is read as a packed colour and
     * split into its red, green and blue channels. Otherwise coldLevel and warmLevel fill the
     * first two slots and the third slot is 0.
     */
    public ColorCommand(ArrayList<BaseDeviceInfo> devices, boolean isRgb, int whiteLevel, int coldLevel, int warmLevel, int brightness) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            if (isRgb) {
                item.commandBytes = CommandBuilder.buildCustomColor(true, Color.red(whiteLevel), Color.green(whiteLevel), Color.blue(whiteLevel), brightness);
            } else {
                item.commandBytes = CommandBuilder.buildCustomColor(false, coldLevel, warmLevel, 0, brightness);
            }
            this._deviceCommandItems.add(item);
        }
    }

    public ColorCommand(BaseDeviceInfo device, int color) {
        this._deviceCommandItems = new ArrayList<>();
        CommandItem item = new CommandItem();
        item.device = device;
        item.commandBytes = buildColorCommand(color, device);
        this._deviceCommandItems.add(item);
    }

    /**
     * With isColor, the red argument is read as a packed colour and split into channels. Otherwise
     * green and blue are sent as the two levels, with 0 in the third slot.
     */
    public ColorCommand(BaseDeviceInfo device, boolean isColor, int red, int green, int blue, int intensity) {
        this._deviceCommandItems = new ArrayList<>();
        CommandItem item = new CommandItem();
        item.device = device;
        if (isColor) {
            item.commandBytes = CommandBuilder.buildCustomColor(true, Color.red(red), Color.green(red), Color.blue(red), intensity);
        } else {
            item.commandBytes = CommandBuilder.buildCustomColor(false, green, blue, 0, intensity);
        }
        this._deviceCommandItems.add(item);
    }

    private byte[] buildColorCommand(int color, BaseDeviceInfo device) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int number = device.getDeviceType();
        // hsb is the colour's brightness as a fraction. v scales it to 0..255 with rounding, so a
        // brightness of 0.5 gives round(127.5) = 128.
        float hsb = ColorUtils.getBrightness(color);
        int v = Math.round(255.0f * hsb);
        // The branches are tested in order and the first match wins, with 68 and 84 checked before
        // any of the type-group tests.
        if (number == 68 || number == 84) {
            return CommandBuilder.buildEffectAltCommand(r, g, b, 0, false);
        } else if (number == 4) {
            device.getWhiteLevel();
            return CommandBuilder.buildSingleChannel(r, g, b, v, false);
        } else {
            if (BaseDeviceInfo.isTypeR(number)) {
                return CommandBuilder.buildChaseCommand(r, g, b, false);
            }
            if (number == 37) {
                return CommandBuilder.buildChaseCommand(r, g, b, false);
            }
            if (number == 51 || number == 8) {
                return CommandBuilder.buildSingleChannel(r, g, b, 0, false);
            }
            if (BaseDeviceInfo.isTypeQ(number)) {
                // The brightness is split into two levels with ceilings of 128 and 127, and at 0.5
                // both round to 64.
                return CommandBuilder.buildCctWithBrightness(Math.round(128.0f * hsb), Math.round(hsb * 127.0f), 0.1f, false);
            } else if (number == 161) {
                return CommandBuilder.buildSingleChannel(r, g, b, 0, false);
            } else {
                if (BaseDeviceInfo.isTypeP(number)) {
                    return CommandBuilder.buildBrightnessColor(hsb, 0.1f, false);
                }
                if (number == 9 || number == 28) {
                    // A brightness of 0.5 gives c = 64 and w = 64. The first argument is then 64 *
                    // 100 / 128 = 50 and the second is (int) 50.0 = 50. The total == 0 test avoids
                    // a division by zero for black, where both levels round to 0.
                    int c = Math.round(128.0f * hsb);
                    int w = Math.round(127.0f * hsb);
                    int total = c + w;
                    return CommandBuilder.buildBrightnessCct(total == 0 ? 0 : (w * 100) / total, (int) (100.0f * hsb), 0.1f, false);
                } else if (!(DeviceUiFactory.createDevice(number, null) instanceof Ctrl_Mini_RGB_Symphony_new_0xA3)) {
                    return CommandBuilder.buildSegmentCommand(r, g, b, v, (byte) 1, false);
                } else {
                    return CommandBuilder.buildCustomColor(true, r, g, b, 10);
                }
            }
        }
    }
}
