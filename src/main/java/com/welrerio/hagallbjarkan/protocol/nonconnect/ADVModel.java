/*
 * Holds the fields of one advertisement packet, and several setters check that the value fits the
 * bit width the packet encoders use. opCode must be 0–63 (6 bits), networkId 0–16777215 (24 bits),
 * productId 0–4095 (12 bits), firmwareId 0–15 (4 bits), and param at most 9 bytes. sn, macAddress
 * and crc are stored unchecked. A value out of range throws RuntimeException and leaves the field
 * unchanged. Arrays are kept by reference.
 */
package com.welrerio.hagallbjarkan.protocol.nonconnect;

import java.util.Arrays;

public class ADVModel {

    private byte opCode;
    private int networkId;
    private int sn;
    private int macAddress;
    private int productId;
    private int firmwareId;
    private byte[] param;
    /**
     * The decoders fill this with two bytes, and the encoders read indexes 0 and 1.
     */
    private byte[] crc;

    public byte[] getCrc() {
        return crc;
    }

    public int getFirmwareId() {
        return firmwareId;
    }

    public int getMacAddress() {
        return macAddress;
    }

    public int getNetworkId() {
        return networkId;
    }

    public byte getOpCode() {
        return opCode;
    }

    public byte[] getParam() {
        return param;
    }

    public int getProductId() {
        return productId;
    }

    public int getSn() {
        return sn;
    }

    public void setCrc(byte[] crc) {
        this.crc = crc;
    }

    public void setFirmwareId(int firmwareId) {
        if (firmwareId < 0b0 || firmwareId > 0b1111){
            throw new RuntimeException("FirmwareId out of range");
        }
        this.firmwareId = firmwareId;
    }

    public void setMacAddress(int macAddress) {
        this.macAddress = macAddress;
    }

    public void setNetworkId(int networkId) {
        if (networkId < 0b0 || networkId > 0b111111111111111111111111){
            throw new RuntimeException("Network ID out of range.");
        }
        this.networkId = networkId;
    }

    public void setOpCode(byte opCode) {
        // Since opCode is a byte, values from 0x80 upward arrive negative and fail the lower
        // bound, as do 0x40–0x7F above 63.
        if (opCode < 0b000000 || opCode > 0b111111){
            throw new RuntimeException("OpCode out of range");
        }
        this.opCode = opCode;
    }

    public void setParam(byte[] param) {
        // A null array throws NullPointerException at length. Shorter arrays are accepted, and
        // encoderAdvModel later pads them to 9 bytes.
        if (param.length > 9){
            throw new RuntimeException("param out of range");
        }
        this.param = param;
    }

    public void setProductId(int productId) {
        if (productId < 0b0 || productId > 0b111111111111){
            throw new RuntimeException("ProductId out of range");
        }
        this.productId = productId;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "ADVModel{" +
                "opCode=" + opCode +
                ", networkId=" + networkId +
                ", sn=" + sn +
                ", macAddress=" + macAddress +
                ", productId=" + productId +
                ", firmwareId=" + firmwareId +
                ", param=" + Arrays.toString(param) +
                ", crc=" + Arrays.toString(crc) +
                '}';
    }
}
