/*
 * Adds the fields a BLE scan reports for an LEDNetWFDevice to the Wi-Fi scan record it extends, so
 * one object can carry a device's Bluetooth identity and, once merged, a Wi-Fi scan entry. Data
 * comes in through the device constructor and gains Wi-Fi fields through copyFrom. toLedNetDevice
 * turns it back into an LEDNetWFDevice. As a Parcelable it writes these fields after the WifiInfo
 * ones.
 */
package com.welrerio.wifi.Model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.example.blelibrary.scan.LEDNetWFDevice;

import java.util.Arrays;

public class BleWifiInfo extends WifiInfo {
    private String deviceName;
    private int sta;
    private int manufacturer;
    private int bleVersion;
    private String macAddress;
    private int productId;
    private int firmwareVer;
    private int ledVersion;
    private byte[] rfu;

    /**
     * Starts false and becomes true only through copyFrom or a parcel read; the device constructor
     * and toLedNetDevice never set it.
     */
    private boolean hasWifiSignal = false;

    private BluetoothDevice device;

    /**
     * Leaves every field at its default: the strings, the rfu array and the device are null, and
     * the ints are zero.
     */
    public BleWifiInfo() {

    }

    /**
     * Copies each getter value and the BluetoothDevice from the scan record. The inherited Wi-Fi
     * fields stay at their defaults and hasWifiSignal stays false until copyFrom runs.
     */
    public BleWifiInfo(LEDNetWFDevice device) {
        deviceName = device.getDeviceName();
        sta = device.getSta();
        manufacturer = device.getManufacturer();
        bleVersion = device.getBleVersion();
        macAddress = device.getMacAddress();
        productId = device.getProductId();
        firmwareVer = device.getFirmwareVer();
        ledVersion = device.getLedVersion();
        rfu = device.getRfu();
        this.device = device.getDevice();
    }

    public int getBleVersion() {
        return bleVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    /**
     * Builds a new LEDNetWFDevice from the stored BLE fields, the reverse of the device
     * constructor. The Wi-Fi fields and hasWifiSignal have no place in it and are dropped.
     */
    public LEDNetWFDevice toLedNetDevice() {
        LEDNetWFDevice device = new LEDNetWFDevice();
        device.setDeviceName(deviceName);
        device.setSta(sta);
        device.setManufacturer(manufacturer);
        device.setBleVersion(bleVersion);
        device.setMacAddress(macAddress);
        device.setProductId(productId);
        device.setFirmwareVer(firmwareVer);
        device.setLedVersion(ledVersion);
        device.setRfu(rfu);
        device.setDevice(this.device);
        return device;
    }

    public int getLedVersion() {
        return ledVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Prints rfu through Arrays.toString, so its bytes appear rather than an array identity.
     */
    @Override
    public String toString() {
        return "BleWifiInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", sta=" + sta +
                ", manufacturer=" + manufacturer +
                ", bleVersion=" + bleVersion +
                ", macAddress='" + macAddress + '\'' +
                ", productId=" + productId +
                ", firmwareVer=" + firmwareVer +
                ", ledVersion=" + ledVersion +
                ", rfu=" + Arrays.toString(rfu) +
                ", hasWifiSignal=" + hasWifiSignal +
                ", device=" + device +
                '}';
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * Read order must match writeToParcel exactly: the WifiInfo fields first, hasWifiSignal last.
     */
    protected BleWifiInfo(Parcel in) {
        super(in);
        deviceName = in.readString();
        sta = in.readInt();
        manufacturer = in.readInt();
        bleVersion = in.readInt();
        macAddress = in.readString();
        productId = in.readInt();
        firmwareVer = in.readInt();
        ledVersion = in.readInt();
        rfu = in.createByteArray();
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        hasWifiSignal = in.readByte() != 0;
    }

    /**
     * Writes the WifiInfo fields, then this class's fields and hasWifiSignal, so a device merged
     * with Wi-Fi scan data keeps them after a parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(deviceName);
        dest.writeInt(sta);
        dest.writeInt(manufacturer);
        dest.writeInt(bleVersion);
        dest.writeString(macAddress);
        dest.writeInt(productId);
        dest.writeInt(firmwareVer);
        dest.writeInt(ledVersion);
        dest.writeByteArray(rfu);
        dest.writeParcelable(device, flags);
        dest.writeByte((byte) (hasWifiSignal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds each entry through the protected Parcel constructor, which lets WifiInfo read its
     * fields first.
     */
    public static final Creator<BleWifiInfo> CREATOR = new Creator<BleWifiInfo>() {
        @Override
        public BleWifiInfo createFromParcel(Parcel in) {
            return new BleWifiInfo(in);
        }

        @Override
        public BleWifiInfo[] newArray(int size) {
            return new BleWifiInfo[size];
        }
    };

    public boolean getHasWifiSignal() {
        return hasWifiSignal;
    }

    /**
     * Merges a Wi-Fi scan entry into this device by copying encryption, auth mode, RSSI, SSID and
     * the ScanResult. It then sets hasWifiSignal to true whatever those values are. Calling it
     * again overwrites the previous entry's values.
     */
    public void copyFrom(WifiInfo info) {
        this.setEncryption(info.getEncryption());
        this.setAuthMode(info.getAuthMode());
        this.setRssi(info.getRssi());
        this.setSsid(info.getSsid());
        this.setScanResult(info.getScanResult());

        this.hasWifiSignal = true;
    }
}
