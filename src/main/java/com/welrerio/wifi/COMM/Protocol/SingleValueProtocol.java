/*
 * Encodes one integer as a 3-byte command (0x74, the value's low byte and a checksum). The
 * constructor queues one such array per target device in the inherited _deviceCommandItems, so
 * every device gets the same bytes.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

public class SingleValueProtocol extends CommandPackage {

    private byte[] encodeValue(int value, BaseDeviceInfo deviceInfo) {
        byte[] buffer = new byte[3];
        int p = 0;
        buffer[p++] = 0x74;
        // Only the low 8 bits are sent, so 256 becomes 0 and 255 becomes 0xFF.
        buffer[p++] = (byte) value;
        // p - 1 is 2 here, covering the header and value bytes.
        buffer[p++] = CommandBuilder.sumChecksum(buffer, p - 1);
        return buffer;
    }

    public SingleValueProtocol(ArrayList<BaseDeviceInfo> deviceInfos, int value) {
        _deviceCommandItems = new ArrayList<>();
        for (BaseDeviceInfo d : deviceInfos) {
            CommandItem item = new CommandItem();
            item.device = d;
            byte[] CMD = encodeValue(value, d);
            item.commandBytes = CMD;
            _deviceCommandItems.add(item);
        }
    }
}
