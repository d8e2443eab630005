/*
 * Models a ceiling light whose CCT value lives in the red byte and brightness in the green byte,
 * with extraCount and extraByte acting as markers. Each setter writes its byte and calls
 * initDevice, which derives power from the bytes and passes it to setPowerState. setPowerState in
 * turn refreshes both markers, and isCctMode and getStatusText read extraCount back.
 */
package com.welrerio.wifi.Device.BaseType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

public abstract class CeilingDeviceInfo extends BaseDeviceInfo {
    public CeilingDeviceInfo(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public int getBrightness() {
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return 0;
        }
        return deviceState.green & 255;
    }

    @Override
    public void setBrightness(int i) {
        if (this.deviceState == null) {
            return;
        }
        this.deviceState.green = (byte) i;
        initDevice();
    }

    @Override
    protected void initDevice() {
        if (this.deviceState == null) {
            return;
        }
        // Blue also counts toward power, but only when extraByte already holds 35.
        boolean z = ((this.deviceState.red & 255) > 0 || (this.deviceState.green & 255) > 0) || (this.deviceState.extraByte == (byte) 35 && (this.deviceState.blue & 255) > 0);
        setPowerState(z);
    }

    @Override
    public void setPowerState(boolean z) {
        if (this.deviceState == null) {
            return;
        }
        super.setPowerState(z);
        if (z) {
            // 35 marks that either white channel is lit and 36 that both are 0; turning power off
            // below sets both markers to 36.
            this.deviceState.extraCount = (byte) ((getCctValue() <= 0 && getBrightness() <= 0) ? 36 : 35);
            this.deviceState.extraByte = (byte) (getBaseFeatureCount() > 0 ? 35 : 36);
            return;
        }
        this.deviceState.extraCount = (byte) 36;
        this.deviceState.extraByte = (byte) 36;
    }

    @Override
    public int getCctValue() {
        DeviceState deviceState = this.deviceState;
        if (deviceState == null) {
            return 0;
        }
        return deviceState.red & 255;
    }

    @Override
    public StatusModeType getStatusModeType() {
        return StatusModeType.StatusModeType_CCT;
    }

    @Override
    public void setCctValue(int i) {
        if (this.deviceState == null) {
            return;
        }
        this.deviceState.red = (byte) i;
        initDevice();
    }

    @Override
    public String getStatusText() {
        String template = App.getResourceString(R.string.TIMER_modeRunMode_CCT);
        String replace;
        String coldWhite;
        if (isCctMode()) {
            // Integer math truncates: CCT 128 gives 12800 / 255 = 50, so {WW} becomes 50%.
            replace = template.replace("{WW}", (getCctValue() * 100) / 255 + "%");
            coldWhite = (getBrightness() * 100) / 255 + "%";
        } else {
            // Outside CCT mode, both placeholders read 0% whatever the bytes hold.
            coldWhite = "0%";
            replace = template.replace("{WW}", "0%");
        }
        return replace.replace("{CW}", coldWhite);
    }

    public boolean isCctMode() {
        // Only the marker written by setPowerState decides the mode, not the channel bytes.
        return this.deviceState == null ? false : this.deviceState.extraCount == 35;
    }
}
