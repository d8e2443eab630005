/*
 * A mutable snapshot of one device's light state: boxed bytes for the command flag, RGB, CCT,
 * brightness, cool white and an extra value, plus the on flag, effect speed and index, the raw
 * reply bytes and where the data came from. BaseDeviceInfo reads and writes the boxed fields
 * directly. The constructor sets each boxed byte to zero, so reads made after construction find
 * zero rather than null.
 */
package com.welrerio.wifi.Device;

import java.io.Serializable;

public class DeviceState implements Serializable {
    /**
     * The mode byte; BaseDeviceInfo's colour setters put 97 here.
     */
    public Byte commandFlag;
    public Byte red;
    public Byte green;
    public Byte blue;
    public Byte cctValue;
    public Byte brightness;
    public Byte coolWhite;
    public Byte extraByte;
    public int extraCount;
    public byte modeFlag;
    /** Wiring byte of the state: wiring type in the high nibble, colour order in the low one. */
    public int wiring;
    private int effectIndex = 0;
    public enum StatusModeType {
        Cool,
        RGB,
        RGBWBoth,
        Warm,
        CCT,
        Dynamic,
        NONE
    }
    public enum StateDataFromType {
        InitEmpty,
        LocalRequest,
        RemoteCache,
        RemoteRequest
    }

    private boolean on = false;
    /**
     * A 14-byte default buffer; setRawData replaces the whole array, and getRawData returns the
     * array that is currently held.
     */
    private byte[] rawData = new byte[]{(byte) 0, (byte) 0, (byte) 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The constructor sets this; isFromLocalRequest tests it.
     */
    private StateDataFromType dataSource = StateDataFromType.InitEmpty;
    private int effectSpeed = 0;

    public boolean isOn() {
        return on;
    }

    public boolean isFromLocalRequest() {
        return dataSource == StateDataFromType.LocalRequest;
    }

    public int getEffectSpeed() {
        return effectSpeed;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public StateDataFromType getDataSource() {
        return dataSource;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public void setEffectIndex(int value) {
        this.effectIndex = value;
    }

    public void setOn(boolean value) {
        this.on = value;
    }

    /**
     * Each boxed byte field gets the same zero value, and extraCount starts at 0.
     */
    public DeviceState(StateDataFromType dataFrom) {
        Byte zero = (byte) 0;
        commandFlag = zero;
        red = zero;
        green = zero;
        blue = zero;
        cctValue = zero;
        brightness = zero;
        coolWhite = zero;
        extraByte = zero;
        modeFlag = zero;
        extraCount = 0;
        dataSource = dataFrom;
    }

    public void setEffectSpeed(int value) {
        this.effectSpeed = value;
    }

    public void setRawData(byte[] value) {
        rawData = value;
    }
}
