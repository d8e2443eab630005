/*
 * Reads and writes mode settings held in the device state's commandFlag byte, along with sound,
 * speed and brightness values packed into other state fields. The mode testers compare
 * commandFlag, masked to 0..255, against single values (0x62, 0x61, 0x25). setDynamicMode and
 * setSettleMode write those same values, so after a setter call the matching tester returns true.
 * getBrightnessLabel turns five commandFlag values into localized mode names and defers to the
 * base class otherwise.
 */
package com.welrerio.wifi.Device.BaseType;

import device.SymphonyControl;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import util.HexUtils;

public abstract class RGBNewSymphonyDeviceInfo extends BaseDeviceInfo implements SymphonyControl {
    public RGBNewSymphonyDeviceInfo(DeviceInfo model) {
        super(model);
    }

    public boolean isMusicMode() {
        if (null == this.deviceState) {
            return false;
        }
        int isMusic = this.deviceState.commandFlag & 0xff;
        return isMusic == 0x62;
    }

    public boolean isSettleMode() {
        if (null == this.deviceState) {
            return false;
        }
        int mode = this.deviceState.commandFlag & 0xff;
        return mode == 0x61;
    }

    public void setDynamicMode(int mode, int speed, int brightness) {
        if (null != this.deviceState) {
            this.deviceState.commandFlag = (byte) 0x25;
            // Mode goes to extraCount, brightness to extraByte, and speed to the red byte;
            // getDynamicBrightness reads extraByte back.
            this.deviceState.extraCount = mode;
            this.deviceState.extraByte = (byte) brightness;
            this.deviceState.red = (byte) speed;
        }
    }

    public void setSettleMode() {
        if (null != this.deviceState) {
            this.deviceState.commandFlag = (byte) 0x61;
        }
    }

    public void setSoundEnabled(boolean enabled) {
        if (null == this.deviceState) {
            return;
        }
        // Sound is only on or off: 0x80 when enabled and 0 otherwise. isSoundEnabled treats any
        // non-zero cctValue as enabled.
        this.deviceState.cctValue = enabled ? (byte) 0x80 : (byte) 0;
    }

    /**
     * These three getters read deviceState without a null check, so they need a device state to
     * exist.
     */
    public int getRed() {
        return this.deviceState.red & 0xff;
    }

    public int getSpeed() {
        // Only the low 8 bits of extraCount are returned, giving 0..255.
        int speed = this.deviceState.extraCount & 0xff;
        return speed;
    }

    public int getDynamicBrightness() {
        int b = this.deviceState.extraByte & 0xff;
        return b;
    }

    public boolean isSoundEnabled() {
        if (null == this.deviceState) {
            return false;
        }
        return this.deviceState.cctValue != 0;
    }

    public boolean isDynamicMode() {
        if (null == this.deviceState) {
            return false;
        }
        int isd = this.deviceState.commandFlag & 0xff;
        return isd == 0x25;
    }

    @Override
    public String getBrightnessLabel() {
        if (null != this.deviceState) {
            // Each known flag maps to one string resource; other flags and a null state fall back
            // to the base label.
            if (this.deviceState.commandFlag == (byte) 0x61) {
                return App.getInstance().getString(R.string.str_settle);
            } else if (this.deviceState.commandFlag == (byte) 0x25) {
                return App.getInstance().getString(R.string.str_dynamic);
            } else if (this.deviceState.commandFlag == (byte) 0x60) {
                return App.getInstance().getString(R.string.str_custom_mode);
            } else if (this.deviceState.commandFlag == (byte) 0x24) {
                return App.getInstance().getString(R.string.str_scenes_mode);
            } else if (this.deviceState.commandFlag == (byte) 0x62) {
                return App.getInstance().getString(R.string.str_music_mode);
            }
        }
        return super.getBrightnessLabel();
    }

    @Override
    public int getCombinedValue() {
        if (null == this.deviceState) {
            return 0;
        }
        // coolWhite goes first and brightness second in the pair handed to HexUtils.bytesToInt.
        // setCombinedValue writes indexes 0 and 1 of intToBytes back to the same two fields in
        // that order.
        byte[] bytes = new byte[]{this.deviceState.coolWhite, this.deviceState.brightness};
        return HexUtils.bytesToInt(bytes);
    }

    @Override
    public void setCombinedValue(int value) {
        if (null == this.deviceState) {
            return;
        }
        byte[] bytes = HexUtils.intToBytes(value);
        this.deviceState.brightness = bytes[1];
        this.deviceState.coolWhite = bytes[0];
    }
}
