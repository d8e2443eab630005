/*
 * Models switch devices whose channel states sit in deviceState bytes. A channel counts as on when
 * its byte equals 35, the same value setChannelPower writes as the on command flag. Power and
 * status text go through the base class's single power state. getChannelCount reports one channel
 * here, while names exist for four.
 */
package com.welrerio.wifi.Device.BaseType;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;

public abstract class SwitchDeviceInfo extends BaseDeviceInfo {
    public SwitchDeviceInfo(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public boolean isChannel1On() {
        return this.deviceState.extraCount == 35;
    }

    public boolean isChannel2On() {
        return this.deviceState.extraByte.byteValue() == 35;
    }

    public boolean isChannel3On() {
        return this.deviceState.red.byteValue() == 35;
    }

    /** Channel 4 follows channel 3 in the next state byte, green. */
    public boolean isChannel4On() {
        // The null check makes a missing green byte read as off instead of failing.
        return this.deviceState.green != null && this.deviceState.green.byteValue() == 35;
    }

    public boolean isOn() {
        return isStateOn();
    }

    public void setChannelPower(boolean z10, boolean z11, boolean z12, boolean z13) {
        if (this.deviceState == null) {
            return;
        }
        // 35 means on and 36 off, matching the value the channel readers test for.
        this.deviceState.commandFlag = z10 ? (byte) 35 : (byte) 36;
    }

    public void setPowerState(boolean z10, boolean z11, boolean z12, boolean z13) {
        // Delegates to the single power state, passing the first channel's value.
        setPowerState(z10);
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    public String getChannel1Name() {
        return App.getInstance().getString(R.string.name_channel_1);
    }

    public String getChannel2Name() {
        return App.getInstance().getString(R.string.name_channel_2);
    }

    public int getChannelCount() {
        return 1;
    }

    public String getChannel3Name() {
        return App.getInstance().getString(R.string.name_channel_3);
    }

    public String getChannel4Name() {
        return App.getInstance().getString(R.string.name_channel_4);
    }

    @Override
    public String getStatusText() {
        // Status text follows the shared power state, not any channel byte.
        return isStateOn() ? App.getInstance().getString(R.string.switch_on) : App.getInstance().getString(R.string.switch_off);
    }
}
