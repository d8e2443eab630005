/*
 * Extends BaseDevice with fields copied from an ADVModel: a mesh address, product, firmware and
 * network ids, sn, an opcode and a parameter byte array. The constructor and setAdvModel both take
 * a scan result and a model together, so the base scan data and the decoded fields come from the
 * same call. The parcel code appends these fields after the base ones.
 */
package com.welrerio.hagallbjarkan.device;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.welrerio.hagallbjarkan.protocol.nonconnect.ADVModel;

public class NonConnectHBDevice extends BaseDevice {

    /**
     * Taken from ADVModel.getMacAddress as an int, and kept apart from the string MAC address held
     * in BaseDevice.
     */
    private int meshAddress;
    private int productId;
    private int firmwareId;
    private int networkId;
    private int sn;
    private int opCode;
    /**
     * Holds whatever array the ADVModel returns; this class never copies it.
     */
    private byte[] params;

    public NonConnectHBDevice(ScanResult scanResult, ADVModel advModel) {
        super(scanResult);
        meshAddress = advModel.getMacAddress();
        productId = advModel.getProductId();
        firmwareId = advModel.getFirmwareId();
        networkId = advModel.getNetworkId();
        sn = advModel.getSn();
        opCode = advModel.getOpCode();
        params = advModel.getParam();
    }

    /**
     * Shallow like the base clone, so the copy shares the params array and the ScanResult.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Base fields come first, then the ints in writeToParcel's order, then params. createByteArray
     * gives back null when a null array was written.
     */
    protected NonConnectHBDevice(Parcel in) {
        super(in);
        meshAddress = in.readInt();
        productId = in.readInt();
        firmwareId = in.readInt();
        networkId = in.readInt();
        sn = in.readInt();
        opCode = in.readInt();
        params = in.createByteArray();
    }

    public int getFirmwareId() {
        return firmwareId;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getOpCode() {
        return opCode;
    }

    public byte[] getParams() {
        return params;
    }

    public int getProductId() {
        return productId;
    }

    public int getSn() {
        return sn;
    }

    /**
     * Refreshes an existing device in place. setScanResult also replaces the MAC string and
     * lastTime before the model fields are overwritten.
     */
    public void setAdvModel(ScanResult scanResult, ADVModel advModel) {
        setScanResult(scanResult);
        meshAddress = advModel.getMacAddress();
        productId = advModel.getProductId();
        firmwareId = advModel.getFirmwareId();
        networkId = advModel.getNetworkId();
        sn = advModel.getSn();
        opCode = advModel.getOpCode();
        params = advModel.getParam();
    }

    public void setFirmwareId(int firmwareId) {
        this.firmwareId = firmwareId;
    }

    public void setMeshAddress(int meshAddress) {
        this.meshAddress = meshAddress;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: base fields, then six ints, then params.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(meshAddress);
        dest.writeInt(productId);
        dest.writeInt(firmwareId);
        dest.writeInt(networkId);
        dest.writeInt(sn);
        dest.writeInt(opCode);
        dest.writeByteArray(params);
    }

    public static final Creator<NonConnectHBDevice> CREATOR = new Creator<NonConnectHBDevice>() {
        @Override
        public NonConnectHBDevice createFromParcel(Parcel in) {
            return new NonConnectHBDevice(in);
        }

        @Override
        public NonConnectHBDevice[] newArray(int size) {
            return new NonConnectHBDevice[size];
        }
    };
}
