/*
 * Fallback device that createDevice returns for any type code it does not map. Its overrides
 * return fixed values: zero for type, capability flags and protocol version, false for ready,
 * sortable and waiting for ack, no candle support, no status mode, and null for the device class,
 * list items and scene tabs, so callers must allow for those nulls.
 */
package com.welrerio.wifi.Device;

import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;
import y9.TabItem;

import java.util.ArrayList;

public class TypeNone extends BaseDeviceInfo {
    @Override
    public CandleSupportedType getCandleSupportedType() {
        return CandleSupportedType.CANDLE_SUPPORTED_TYPE_NONE;
    }

    @Override
    public int getCapabilityFlags() {
        return 0;
    }

    @Override
    public Class<?> getDeviceClass() {
        return null;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public ArrayList<ListValueItem> getListValueItems() {
        return null;
    }

    @Override
    public String getModelName() {
        return "Unknown";
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public ArrayList<TabItem> getSceneItems(boolean reserved) {
        return null;
    }

    @Override
    public int getSupportedModes() {
        return 2131231100;
    }

    @Override
    public StatusModeType getStatusModeType() {
        return StatusModeType.StatusModeType_NONE;
    }

    @Override
    public String getTypeName() {
        return "Unknown ";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public boolean isWaitingForAck() {
        return false;
    }

    protected void initDevice() {
        // Throws AbstractMethodError whenever it is called, so device initialisation must never
        // reach this type.
        throw new AbstractMethodError();
    }

    public TypeNone(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }
}
