/*
 * Builds power commands for a list of devices in two ways. One constructor sends a framed command
 * whose first byte is the chosen PowerType code, followed by a duration and an option. The other
 * sends a white on/off command at a given brightness. Each device gets the same content.
 */
package com.welrerio.wifi.COMM.Protocol;

import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class CommandPackagePowerOverDuraion extends CommandPackage {

    /**
     * Each constant carries the opcode byte that the first constructor passes as the first
     * argument of buildFramedCommand.
     */
    public enum PowerType {
        PowerType_PowerON((byte) 35),
        PowerType_PowerOFF((byte) 36),
        PowerType_PowerSwitch((byte) 37);
        
        byte code;

        public byte getCode() {
            return this.code;
        }

        private PowerType(byte code) {
            this.code = code;
        }
    }

    public CommandPackagePowerOverDuraion(ArrayList<BaseDeviceInfo> devices, PowerType powerType, int duration, int option) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            // Only the opcode, duration and option vary here; the five arguments between them are
            // fixed at zero.
            item.commandBytes = CommandPacketBuilder.buildFramedCommand(powerType.getCode(), 0, 0, 0, 0, 0, duration, option);
            this._deviceCommandItems.add(item);
        }
    }

    public CommandPackagePowerOverDuraion(ArrayList<BaseDeviceInfo> devices, boolean isPowerOn, float brightness) {
        this._deviceCommandItems = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo device = it.next();
            CommandItem item = new CommandItem();
            item.device = device;
            item.commandBytes = buildPowerCommand(isPowerOn, brightness, device);
            this._deviceCommandItems.add(item);
        }
    }

    /**
     * The bytes depend only on isOn and brightness, so every device receives the same white
     * command.
     */
    private byte[] buildPowerCommand(boolean isOn, float brightness, BaseDeviceInfo device) {
        return CommandBuilder.buildWhiteCommand(isOn, brightness, false);
    }
}
