/*
 * Declares device type 29 and leaves every other property empty. Names, screen class, status mode,
 * candle type, scene tabs and timer actions all return null, while protocol version, supported
 * modes and capability flags are 0, and it never waits for acknowledgements. Callers that read
 * those members have to handle null.
 */
package com.welrerio.wifi.Device.Type;

import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;

import y9.TabItem;

public class FillLight0x1D extends BaseDeviceInfo {
    public FillLight0x1D(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public Class<?> getDeviceClass() {
        return null;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean isForBulk) {
        return null;
    }

    @Override
    public StatusModeType getStatusModeType() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public int getDeviceType() {
        return 29;
    }
    @Override
    public boolean isReady() { return (false); }

    @Override
    public String getModelName() {
        return null;
    }

    @Override
    public String getTypeName() {
        return null;
    }

    @Override
    public CandleSupportedType getCandleSupportedType() {
        return null;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    @Override
    public int getSupportedModes() {
        return 0;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        return null;
    }

    protected void initDevice() {
        throw new AbstractMethodError();
    }
}
