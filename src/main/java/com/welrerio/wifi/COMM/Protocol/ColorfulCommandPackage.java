/*
 * Turns a StaticColorful pattern into one per-point colour frame for each device that is a
 * SymphonyControl. The pattern is expanded to the device's point count by toPointColor.
 * buildColorfulCommand then lays out the frame, with the header, length, RGB triples, point count,
 * mode, speed and direction, and ends it with a sum checksum.
 */
package com.welrerio.wifi.COMM.Protocol;

import android.graphics.Color;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.colorful.StaticColorful;

import device.SymphonyControl;

import app.device.query.CommandBuilder;

import util.HexUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColorfulCommandPackage extends CommandPackage {
    public ColorfulCommandPackage(ArrayList<BaseDeviceInfo> devices, StaticColorful colorful) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            // Devices that are not SymphonyControl get no item, so the resulting list can be
            // shorter than the device list or empty.
            if (device instanceof SymphonyControl) {
                SymphonyControl symphonyDevice = (SymphonyControl) device;
                // Device type 167 always uses 150 points, whatever getPointCount reports.
                int pointCount = device.getDeviceType() == 167 ? 150 : symphonyDevice.getPointCount();
                List<Integer> pointColors = colorful.toPointColor(pointCount);
                CommandItem item = new CommandItem();
                item.device = device;
                item.commandBytes = buildColorfulCommand(pointCount, pointColors, colorful.getMode().commandType, colorful.getSpeed(), colorful.getDirection());
                this._deviceCommandItems.add(item);
            }
        }
    }

    // Layout: header, 2-byte length, RGB per point, 2-byte point count, mode, speed, direction, checksum
    private byte[] buildColorfulCommand(int pointCount, List<Integer> pointColors, int mode, int speed, int direction) {
        int length;

        // Three bytes per point plus nine fixed bytes: the header, two length bytes, two count
        // bytes, mode, speed, direction and checksum. For example, 150 points give 459 bytes.
        byte[] payload = new byte[((pointCount * 3) + 9)];
        payload[0] = 89;
        length = payload.length;

        // The length field holds the total packet length, checksum included, and uses the first
        // two bytes from intToBytes.
        byte[] countBytes = HexUtils.intToBytes(length);
        payload[1] = countBytes[0];
        payload[2] = countBytes[1];

        int offset = 3;
        // The trailer starts right after the last colour written, so it lands in the reserved
        // slots only when pointColors has exactly pointCount entries.
        for (int i = 0; i < pointColors.size(); i++) {
            int color = pointColors.get(i);
            int offset2 = offset + 1;
            payload[offset] = (byte) Color.red(color);
            int offset3 = offset2 + 1;
            payload[offset2] = (byte) Color.green(color);
            offset = offset3 + 1;
            payload[offset3] = (byte) Color.blue(color);
        }

        byte[] pointCountBytes = HexUtils.intToBytes(pointCount);
        int offset4 = offset + 1;
        payload[offset] = pointCountBytes[0];
        int offset5 = offset4 + 1;
        payload[offset4] = pointCountBytes[1];
        int offset6 = offset5 + 1;
        payload[offset5] = (byte) mode;
        int offset7 = offset6 + 1;
        payload[offset6] = (byte) speed;
        payload[offset7] = (byte) direction;

        // The checksum covers every byte before the last one and is stored in the final byte;
        // offset7 + 1 equals length - 1 when the colour count matches.
        payload[offset7 + 1] = CommandBuilder.sumChecksum(payload, length - 1);
        return payload;
    }
}
