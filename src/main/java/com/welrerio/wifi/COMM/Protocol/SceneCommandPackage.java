/*
 * Builds an 8-byte scene frame for each device. The frame holds opcode 49, speed, two colour
 * bytes, the scene id, a fixed 1, an enabled marker and a sum checksum. The frame does not depend
 * on the device's type.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SceneCommandPackage extends CommandPackage {
    public SceneCommandPackage(ArrayList<BaseDeviceInfo> devices, byte scene, int speed, int r, int g, boolean enabled) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo item = it.next();
            CommandItem commandItem = new CommandItem();
            commandItem.device = item;
            commandItem.commandBytes = buildSceneCommand(item.getDeviceType(), scene, speed, r, g, enabled);
            this._deviceCommandItems.add(commandItem);
        }
    }

    private byte[] buildSceneCommand(int mode, byte scene, int speed, int r, int g, boolean enabled) {
        byte[] cmd = new byte[8];
        cmd[0] = 49;
        cmd[1] = (byte) speed;
        cmd[2] = (byte) r;
        cmd[3] = (byte) g;
        cmd[4] = scene;
        cmd[5] = 1;
        // The enabled flag is written as 0xF0 and the disabled flag as 0x0F.
        cmd[6] = enabled ? (byte) 0xf0 : (byte) 0x0f;
        // The sum runs over all eight bytes while cmd[7] is still zero, so it equals the sum of
        // the first seven.
        cmd[7] = CommandBuilder.sumChecksum(cmd, cmd.length);
        return cmd;
    }
}
