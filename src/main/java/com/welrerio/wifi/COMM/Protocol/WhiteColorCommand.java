/*
 * Builds a white-colour packet per device from a packed colour and a brightness, picking the
 * encoder by device type. Only types 68, 84, 4, 6, 8, 37, 51, 72 and the isTypeR group get bytes.
 * Any other type gets null as its commandBytes.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class WhiteColorCommand extends CommandPackage {
    public WhiteColorCommand(ArrayList<BaseDeviceInfo> devices, int color, int brightness) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo d = it.next();
            CommandItem item = new CommandItem();
            item.device = d;
            item.commandBytes = buildWhiteColorCommand(color, brightness, d);
            this._deviceCommandItems.add(item);
        }
    }

    private byte[] buildWhiteColorCommand(int color, int brightness, BaseDeviceInfo device) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int number = device.getDeviceType();
        // Types 68 and 84 are handled first by the direction encoder, with brightness in the
        // fourth slot.
        if (number != 68 && number != 84) {
            if (BaseDeviceInfo.isTypeR(number)) {
                // The isTypeR group and type 37 use buildSpeedAndColor, which takes no brightness,
                // so the brightness argument is dropped for them.
                return CommandBuilder.buildSpeedAndColor(r, g, b, false);
            }
            if (number == 37) {
                return CommandBuilder.buildSpeedAndColor(r, g, b, false);
            }
            if (number == 51 || number == 8) {
                return CommandBuilder.buildEffectCommand(r, g, b, brightness, false);
            }
            if (number == 4) {
                return CommandBuilder.buildEffectCommand(r, g, b, brightness, false);
            }
            if (number != 6 && number != 72) {
                return null;
            }
            return CommandBuilder.buildEffectCommand(r, g, b, brightness, false);
        } else {
            return CommandBuilder.buildDirectionCommand(r, g, b, brightness, false);
        }
    }
}
