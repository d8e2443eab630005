/*
 * Reads and writes the state of a digital light with a temperature display, using the deviceState
 * channels as separate readings: red and green as levels from 0 to 1, the CCT byte as white,
 * extraCount as mode, extraByte as speed, blue as a temperature and coolWhite as the display unit
 * flag. The getters return 0, or the Celsius sign, when there is no device state, and mask bytes
 * with 0xff so they read from 0 to 255. It offers no timer actions, and its screen is
 * ActivityTabForDigitalLights.
 */
package com.welrerio.wifi.Device.Type;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabForDigitalLights;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class Digital_Light_0xd1 extends BaseDeviceInfo {

    @Override
    public int getDeviceType() {
        return 209;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public String getModelName() {
        return App.getInstance().getString(R.string.select_device_digital_lights);
    }

    @Override
    public String getBrightnessLabel() {
        if (deviceState == null) {
            return "Offline";
        }
        // Shows the green level as a bare fraction without a percent sign, so green 255 shows
        // "1.0".
        return "" + ((deviceState.green.byteValue() & 0xff) / 255.0f);
    }

    @Override
    public StatusModeType getStatusModeType() {
        return StatusModeType.StatusModeType_Warm;
    }

    @Override
    public String getTypeName() {
        return App.getInstance().getString(R.string.default_device_name_TimeLamp);
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return 2131231094;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    public Digital_Light_0xd1(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        return new ArrayList<>();
    }

    public float getRedLevel() {
        if (deviceState == null) {
            return 0.0f;
        }
        // A stored 128, which is -128 as a signed byte, gives 128/255, about 0.502.
        return (deviceState.red.byteValue() & 0xff) / 255.0f;
    }

    public float getGreenLevel() {
        if (deviceState == null) {
            return 0.0f;
        }
        return (deviceState.green.byteValue() & 0xff) / 255.0f;
    }

    public int getWhiteLevel() {
        if (deviceState == null) {
            return 0;
        }
        return deviceState.cctValue.byteValue() & 0xff;
    }

    public int getModeValue() {
        if (deviceState == null) {
            return 0;
        }
        // Masking keeps only the low eight bits of extraCount.
        return deviceState.extraCount & 0xff;
    }

    public int getSpeedValue() {
        if (deviceState == null) {
            return 0;
        }
        return deviceState.extraByte.byteValue() & 0xff;
    }

    public int getTemperature() {
        if (deviceState == null) {
            return 0;
        }
        // unit flag 1 means Fahrenheit; the stored value is in Celsius
        if (deviceState.coolWhite.byteValue() == 1) {
            // Unlike the other getters, this reads blue as a signed byte, so values run from -128
            // to 127; 25 in Fahrenheit mode gives round(77.0) = 77.
            return Math.round(this.deviceState.blue.byteValue() * 1.8f + 32.0f);
        }
        return this.deviceState.blue.byteValue();
    }

    public String getUnitSymbol() {
        if (deviceState == null) {
            return "℃";
        }
        // Any coolWhite value other than 1 means Celsius.
        if (deviceState.coolWhite.byteValue() == 1) {
            return "℉";
        }
        return "℃";
    }

    @Override
    public Class<?> getDeviceClass() {
        return ActivityTabForDigitalLights.class;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean isForBulk) {
        return null;
    }
    @Override
    public boolean isReady() { return (false); }

    /**
     * Stores any state other than 1 as 0, which keeps the flag to the value that getTemperature
     * and getUnitSymbol test.
     */
    public void setTemperatureUnit(int state) { if (deviceState == null) { return; } deviceState.coolWhite = state == 1 ? (byte) 1 : (byte) 0; }
    /**
     * The cast keeps the low eight bits, so getRedLevel reads 300 back as 44/255.
     */
    public void setRedValue(int val) { if (deviceState == null) { return; } deviceState.red = (byte) val; }
    public void setBlueLevel(int val) { if (deviceState == null) { return; } deviceState.green = (byte) val; }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
