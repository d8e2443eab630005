// Stand-in for the maker's BLE library (com.example.blelibrary, not public): a Wi-Fi module seen
// in a BLE scan, read from its advertisement. The manufacturer data (AD type 0xFF) is laid out as
// in hagallbjarkan's ZGHBDevice: byte 0 the state, bytes 1-2 the manufacturer id, byte 3 the BLE
// protocol version, bytes 4-9 the module's MAC, bytes 10-11 the product id (the LED device type),
// byte 12 the firmware version, byte 13 the LED version, the rest reserved.
package com.example.blelibrary.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class LEDNetWFDevice {
    private static final int AD_TYPE_NAME = 0x09;
    private static final int AD_TYPE_MANUFACTURER = 0xFF;
    private static final int MIN_MANUFACTURER_LENGTH = 14;

    private String deviceName;
    private int sta;
    private int manufacturer;
    private int bleVersion;
    private String macAddress;
    private int productId;
    private int firmwareVer;
    private int ledVersion;
    private byte[] rfu;
    private BluetoothDevice device;
    private ScanResult scanResult;
    private int rssi;

    public LEDNetWFDevice() {
    }

    /**
     * The module a scan result announces, or null when the advertisement is not a module's.
     */
    public static LEDNetWFDevice fromScanResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null || record.getBytes() == null) {
            return null;
        }
        byte[] bytes = record.getBytes();
        byte[] data = null;
        String name = null;
        int i = 0;
        while (i < bytes.length) {
            int length = bytes[i] & 0xFF;
            if (length == 0 || i + length >= bytes.length) {
                break;
            }
            int type = bytes[i + 1] & 0xFF;
            byte[] value = Arrays.copyOfRange(bytes, i + 2, i + 1 + length);
            if (type == AD_TYPE_MANUFACTURER && data == null) {
                data = value;
            } else if (type == AD_TYPE_NAME && name == null) {
                name = new String(value, StandardCharsets.UTF_8);
            }
            i += length + 1;
        }
        if (data == null || data.length < MIN_MANUFACTURER_LENGTH) {
            return null;
        }
        int manufacturer = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        if (!isModuleManufacturer(manufacturer)) {
            return null;
        }
        LEDNetWFDevice device = new LEDNetWFDevice();
        device.setSta(data[0] & 0xFF);
        device.setManufacturer(manufacturer);
        device.setBleVersion(data[3] & 0xFF);
        StringBuilder mac = new StringBuilder();
        for (int k = 4; k < 10; k++) {
            mac.append(String.format(Locale.US, "%02X", data[k] & 0xFF));
        }
        device.setMacAddress(mac.toString());
        device.setProductId(((data[10] & 0xFF) << 8) | (data[11] & 0xFF));
        device.setFirmwareVer(data[12] & 0xFF);
        device.setLedVersion(data[13] & 0xFF);
        device.setRfu(Arrays.copyOfRange(data, MIN_MANUFACTURER_LENGTH, data.length));
        device.setDevice(result.getDevice());
        device.setDeviceName(name);
        device.scanResult = result;
        device.rssi = result.getRssi();
        return device;
    }

    /** The manufacturer ids the maker's modules advertise (0x5A20-0x5A2F, 0x5A53-0x5A5D, 0x5A60-0x5A8F). */
    private static boolean isModuleManufacturer(int id) {
        return (id >= 0x5A20 && id <= 0x5A2F) || (id >= 0x5A53 && id <= 0x5A5D) || (id >= 0x5A60 && id <= 0x5A8F);
    }

    /** Device types are one byte; product ids with a high byte belong to other product lines. */
    public static boolean isSupportedType(int deviceType) {
        return deviceType > 0 && deviceType <= 0xFF;
    }

    /** The Bluetooth address, for connecting. */
    public String getAddress() {
        if (device != null) {
            return device.getAddress();
        }
        if (macAddress == null || macAddress.length() != 12) {
            return macAddress;
        }
        StringBuilder address = new StringBuilder();
        for (int k = 0; k < 12; k += 2) {
            if (k > 0) address.append(':');
            address.append(macAddress, k, k + 2);
        }
        return address.toString();
    }

    /** The name the Bluetooth device goes by, else the advertised one. */
    public String getName() {
        try {
            if (device != null && !TextUtils.isEmpty(device.getName())) {
                return device.getName();
            }
        } catch (SecurityException ignored) {
            // without the connect permission only the advertised name is known
        }
        return deviceName;
    }

    /** The key a module is known by: its MAC. */
    public String getId() {
        return macAddress;
    }

    /** The advertised name, or the MAC when the module advertises none. */
    public String getDeviceId() {
        return TextUtils.isEmpty(deviceName) ? macAddress : deviceName;
    }

    public int getDeviceType() {
        return productId;
    }

    /** Modules of BLE protocol 2 and up take requests through the request interface. */
    public int getProtocolVersion() {
        return bleVersion;
    }

    public int getVersion() {
        return firmwareVer;
    }

    /** 0 while the module has no router, 2 once it is on one. */
    public int getState() {
        return sta;
    }

    public int getRssi() {
        return rssi;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getBleVersion() {
        return bleVersion;
    }

    public void setBleVersion(int bleVersion) {
        this.bleVersion = bleVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(int firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public int getLedVersion() {
        return ledVersion;
    }

    public void setLedVersion(int ledVersion) {
        this.ledVersion = ledVersion;
    }

    public byte[] getRfu() {
        return rfu;
    }

    public void setRfu(byte[] rfu) {
        this.rfu = rfu;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
