/*
 * Holds one control frame as an int op code and an uppercase hex string; the byte-array
 * constructor derives both from raw bytes.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble.bean;

import util.HexUtils;

public class Control {

    private int opCode;
    private String hex;

    public Control(int opCode, String hex) {
        this.opCode = opCode;
        this.hex = hex;
    }

    public Control() {
    }

    public Control(byte[] bytes) {
        // The first byte is widened to int with sign extension, so 0x7F gives 127 but 0xA0 gives
        // -96; an empty array throws ArrayIndexOutOfBoundsException here.
        opCode = bytes[0];
        hex = HexUtils.bytesToHex(bytes).toUpperCase();
    }

    public String getHex() {
        return hex;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    @Override
    public String toString() {
        return "Control{" +
                "opCode=" + opCode +
                ", hex='" + hex + '\'' +
                '}';
    }
}
