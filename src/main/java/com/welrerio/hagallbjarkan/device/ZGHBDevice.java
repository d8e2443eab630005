/*
 * Recognises one family of BLE advertisements and turns a match into a device holding header
 * fields, flags and state bytes decoded from it. newDevice splits the raw scan record into AD
 * structures and requires a name entry. It then accepts one of two layouts: a 29-byte manufacturer
 * block alone, or service data together with manufacturer data. Any mismatch or thrown exception
 * yields null. setDeviceInfo decodes the shared header, and bleVersion then decides which flag and
 * state bytes are read. setZGHBDevice copies another instance into this one, and the parcel code
 * appends every field after the base fields.
 */
package com.welrerio.hagallbjarkan.device;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.welrerio.hagallbjarkan.utils.ConvertUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@Keep
public class ZGHBDevice extends BaseDevice {

    /**
     * AD type of the complete local name. newDevice rejects records without it, and setDeviceName
     * reads the name from it.
     */
    private static final int NAME_AD_TYPE = 9;

    private static final String TAG = ZGHBDevice.class.getName();
    private String deviceName;
    private int sta;
    private int manufacturer;
    private int bleVersion;
    private int productId;
    private int firmwareVer;
    private int ledVersion;
    private int checkKeyFlag;
    private int firmwareFlag;
    private byte[] state;
    private byte[] rfu;
    /**
     * Boxed so that absence stays null. It is set only for bleVersion 7 or higher with at least 29
     * bytes of manufacturer data.
     */
    private Integer iconFlag;

    public ZGHBDevice(ScanResult scanResult) {
        super(scanResult);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * iconFlag is preceded by a 0/1 marker byte: 0 restores null, and any other value means an int
     * follows.
     */
    protected ZGHBDevice(Parcel in) {
        super(in);
        deviceName = in.readString();
        sta = in.readInt();
        manufacturer = in.readInt();
        bleVersion = in.readInt();
        productId = in.readInt();
        firmwareVer = in.readInt();
        ledVersion = in.readInt();
        checkKeyFlag = in.readInt();
        firmwareFlag = in.readInt();
        state = in.createByteArray();
        rfu = in.createByteArray();
        iconFlag = in.readByte() == 0 ? null : in.readInt();
    }

    /**
     * Linear scan that returns the position of the first entry equal to adType, or -1. The Integer
     * is unboxed for the comparison, so values above 127 such as 0xff still match.
     */
    private static int getIndex(List<Integer> list, int adType){
        int i = 0;
        int size = list.size();
        for ( ; i < size; i++) {
            if (list.get(i) == adType) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Reads bytes 1 and 2 as a big-endian unsigned 16-bit value and returns it only if it is one
     * of the listed values or lies in a listed range; otherwise it returns -1. Example: data[1]=90
     * and data[2]=40 give 90*256+40 = 23080, which lies in 23072..23087 and is returned.
     */
    private static int getManufacturer(byte[] data){
        int manufacturer = ((data[1] & 255) << 8) | (data[2] & 255);
        if (manufacturer != 23123 && manufacturer != 23124 && manufacturer != 23125 && manufacturer != 23129 && manufacturer != 23128 && manufacturer != 23130 && manufacturer != 23126 && manufacturer != 23131 && manufacturer != 23127 && manufacturer != 23133) {
            if (manufacturer < 23072 || manufacturer > 23087) {
                if (manufacturer < 23152 || manufacturer > 23167) {
                    if (manufacturer < 23168 || manufacturer > 23183) {
                        if (manufacturer < 23136 || manufacturer > 23151) {
                            manufacturer = -1;
                        }
                    }
                }
            }
        }
        return manufacturer;
    }

    /**
     * Returns null for a null record, for one shorter than 32 bytes, or for any record outside the
     * expected layouts. The ScanResult supplies the BaseDevice data and the fallback device name.
     */
    public static ZGHBDevice newDevice(byte[] scanRecord, ScanResult scanResult){
        if (scanRecord == null || scanRecord.length < 32) {
            return null;
        }
        try {
            List<Integer> adType = new LinkedList<>();
            List<byte[]> adData = new LinkedList<>();
            // Split the advertising record into AD structures: length, type, data
            int i = 0;
            do {
                // A zero length byte ends the parse, so trailing zero padding stops the loop.
                int fieldLength = scanRecord[i] & 0xff;
                if (fieldLength == 0) {
                    break;
                }
                int aDType = scanRecord[i + 1] & 0xff;
                // The length byte also counts the type byte, so the data is fieldLength-1 bytes
                // long. For example, bytes 2,1,6 give type 1 and data {6}, and i moves 3 ahead to
                // the next length byte.
                byte[] aDData = new byte[fieldLength - 1];
                System.arraycopy(scanRecord, i + 2, aDData, 0, aDData.length);
                adType.add(aDType);
                adData.add(aDData);
                i += fieldLength + 1;
            } while (i != scanRecord.length);
            int sizeType = adType.size();
            int sizeData = adData.size();

            if (getIndex(adType, NAME_AD_TYPE) == -1) {
                return null;
            }

            if (sizeType != sizeData) {
                return null;
            }

            // Without service data (type 0x16) the record must carry manufacturer-specific data
            // (type 0xff), and the header is read from that block alone.
            if (!adType.contains(0x16)) {
                if (adType.contains(0xff)) {
                    int manufacturerIndex = getIndex(adType, 0xff);
                    if (manufacturerIndex == -1) {
                        return null;
                    }
                    byte[] manufacturerData = adData.get(manufacturerIndex);
                    // Exactly 29 bytes are required, which covers every fixed offset read below,
                    // up to index 28.
                    if (manufacturerData.length != 29) {
                        return null;
                    }
                    int manufacturer = getManufacturer(manufacturerData);
                    if (manufacturer == -1) {
                        return null;
                    }
                    ZGHBDevice deviceZGHB = new ZGHBDevice(scanResult);
                    setDeviceInfo(deviceZGHB, scanResult.getDevice().getName(), manufacturer, manufacturerData);
                    // From version 5 on, the low 2 bits of byte 14 and the low 5 bits of byte 15
                    // are flags, and bytes 16..26 are state.
                    if (deviceZGHB.getBleVersion() >= 5) {
                        int checkKeyFlag = manufacturerData[14] & 3;
                        int firmwareFlag = manufacturerData[15] & 31;
                        deviceZGHB.setCheckKeyFlag(checkKeyFlag);
                        deviceZGHB.setFirmwareFlag(firmwareFlag);
                        byte[] state = new byte[11];
                        System.arraycopy(manufacturerData, 16, state, 0, 11);
                        deviceZGHB.setState(state);
                        byte[] bytes15 = new byte[2];
                        // These two bytes come from absolute positions 27 and 28 of the raw scan
                        // record, not from manufacturerData.
                        bytes15[0] = scanRecord[23 + 4];
                        bytes15[1] = scanRecord[23 + 4 + 1];
                        deviceZGHB.setRfu(bytes15);
                    } else {
                        // Before version 5, everything after the 16 header bytes is kept as rfu
                        // instead of state; for a 29-byte block that is 13 bytes.
                        byte[] rfu = new byte[manufacturerData.length - 16];
                        System.arraycopy(manufacturerData, 16, rfu, 0, rfu.length);
                        deviceZGHB.setRfu(rfu);
                    }
                    // Runs last so that the advertised name replaces the BluetoothDevice name that
                    // setDeviceInfo stored.
                    setDeviceName(adType, adData, deviceZGHB);
                    return deviceZGHB;
                }
                return null;
            } else if (!adType.contains(0xff)) {
                return null;
            } else {
                int serviceDataIndex = getIndex(adType, 0x16);
                int manufacturerIndex = getIndex(adType, 0xff);
                byte[] serviceData = adData.get(serviceDataIndex);
                byte[] manufacturerData = adData.get(manufacturerIndex);
                int manufacturergroup;
                // In this layout the header comes from the service data, which must be 16 or 29
                // bytes long. The manufacturer data only has to pass the same manufacturer check.
                if ((serviceData.length == 16 || serviceData.length == 29)) {
                    manufacturergroup = getManufacturer(serviceData);
                } else {
                    return null;
                }
                int manufacturerdata = getManufacturer(manufacturerData);
                if (manufacturergroup == -1 || manufacturerdata == -1) {
                    return null;
                }
                ZGHBDevice deviceZGHB = new ZGHBDevice(scanResult);
                setDeviceInfo(deviceZGHB, scanResult.getDevice().getName(), manufacturergroup, serviceData);
                if (deviceZGHB.getBleVersion() >= 5) {
                    int checkKeyFlag = serviceData[14] & 3;
                    int firmwareFlag = serviceData[15] & 31;
                    deviceZGHB.setCheckKeyFlag(checkKeyFlag);
                    deviceZGHB.setFirmwareFlag(firmwareFlag);
                    // From version 7, the 24 state bytes start at offset 3 of the manufacturer
                    // data. A block shorter than 27 bytes makes arraycopy throw, so the record
                    // ends up rejected through the catch.
                    if (deviceZGHB.getBleVersion() >= 7) {
                        byte[] state = new byte[24];
                        System.arraycopy(manufacturerData, 3, state, 0, 24);
                        deviceZGHB.setState(state);
                        if (manufacturerData.length >= 29) {
                            // The last byte is widened to int with its sign.
                            deviceZGHB.setIconFlag(manufacturerData[manufacturerData.length - 1]);
                        }
                    } else {
                        // Versions 5 and 6 keep everything from offset 3 to the end as state.
                        // Below version 5, no flags or state are set in this branch.
                        byte[] state = new byte[manufacturerData.length - 3];
                        System.arraycopy(manufacturerData, 3, state, 0, state.length);
                        deviceZGHB.setState(state);
                    }
                }
                setDeviceName(adType, adData, deviceZGHB);
                return deviceZGHB;
            }
        } catch (Exception e) {
            // Any exception from a malformed record, such as an index outside an array, is logged
            // and reported as null instead of being thrown.
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Decodes the common header of groups: byte 0 is sta, byte 3 bleVersion, bytes 4..9 the MAC
     * string passed through ConvertUtil.byte2HexStr, bytes 10..11 a big-endian product id, byte 12
     * firmware and byte 13 LED version. The MAC set here replaces the one setScanResult took from
     * the BluetoothDevice.
     */
    private static void setDeviceInfo(ZGHBDevice deviceZGHB, String deviceName, int manufacturer, byte[] groups) {
        deviceZGHB.setDeviceName(deviceName);
        deviceZGHB.setSta(groups[0] & 255);
        deviceZGHB.setManufacturer(manufacturer);
        deviceZGHB.setBleVersion(groups[3] & 255);
        deviceZGHB.setMacAddress(ConvertUtil.byte2HexStr(new byte[]{groups[4], groups[5], groups[6], groups[7], groups[8], groups[9]}, 6));
        deviceZGHB.setProductId(((groups[10] & 255) << 8) | (groups[11] & 255));
        deviceZGHB.setFirmwareVer(groups[12] & 255);
        deviceZGHB.setLedVersion(groups[13] & 255);
        // From version 6, the upper bits of byte 14 extend the firmware version. For example, byte
        // 14 = 12 and byte 12 = 5 give 12>>2 = 3, then (3<<8)|5 = 773.
        if (deviceZGHB.getBleVersion() >= 6 && groups.length >= 15) {
            int firmware = (groups[14] & 65535) >> 2;
            deviceZGHB.setFirmwareVer((firmware << 8) | (groups[12] & 255));
        }
    }

    private static void setDeviceName(List<Integer> adType, List<byte[]> adData, ZGHBDevice deviceZGHB) {
        int nameIndex = getIndex(adType, NAME_AD_TYPE);
        if (nameIndex != -1) {
            byte[] name = adData.get(nameIndex);
            // Decoded with the platform default charset.
            deviceZGHB.setDeviceName(new String(name));
        }
    }

    public int getBleVersion() {
        return bleVersion;
    }

    public int getCheckKeyFlag() {
        return checkKeyFlag;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getFirmwareFlag() {
        return firmwareFlag;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public Integer getIconFlag() {
        return iconFlag;
    }

    public int getLedVersion() {
        return ledVersion;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getProductId() {
        return productId;
    }

    public byte[] getRfu() {
        return rfu;
    }

    public int getSta() {
        return sta;
    }

    public byte[] getState() {
        return state;
    }

    public void setBleVersion(int bleVersion) {
        this.bleVersion = bleVersion;
    }

    public void setCheckKeyFlag(int checkKeyFlag) {
        this.checkKeyFlag = checkKeyFlag;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFirmwareFlag(int firmwareFlag) {
        this.firmwareFlag = firmwareFlag;
    }

    public void setFirmwareVer(int firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public void setIconFlag(int iconFlag) {
        this.iconFlag = iconFlag;
    }

    public void setLedVersion(int ledVersion) {
        this.ledVersion = ledVersion;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setRfu(byte[] rfu) {
        this.rfu = rfu;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public void setState(byte[] state) {
        this.state = state;
    }

    /**
     * Copies every field of z into this instance. The arrays are shared, not copied, and
     * setScanResult stamps lastTime with the current time instead of z's.
     */
    public void setZGHBDevice(ZGHBDevice z) {
        setScanResult(z.getResult());
        // Must come after setScanResult, which would otherwise leave the BluetoothDevice address
        // in place of z's decoded MAC.
        setMacAddress(z.getMacAddress());
        setStatus(z.isStatus());
        deviceName = z.getDeviceName();
        sta = z.getSta();
        manufacturer = z.getManufacturer();
        bleVersion = z.getBleVersion();
        productId = z.getProductId();
        firmwareVer = z.getFirmwareVer();
        ledVersion = z.getLedVersion();
        checkKeyFlag = z.getCheckKeyFlag();
        firmwareFlag = z.getFirmwareFlag();
        state = z.getState();
        rfu = z.getRfu();
        iconFlag = z.getIconFlag();
    }

    @NonNull
    @Override
    public String toString() {
        return "ZGHBDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", sta=" + sta +
                ", manufacturer=" + manufacturer +
                ", bleVersion=" + bleVersion +
                ", productId=" + productId +
                ", firmwareVer=" + firmwareVer +
                ", ledVersion=" + ledVersion +
                ", checkKeyFlag=" + checkKeyFlag +
                ", firmwareFlag=" + firmwareFlag +
                ", state=" + Arrays.toString(state) +
                ", rfu=" + Arrays.toString(rfu) +
                ", iconFlag=" + iconFlag +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor exactly, with the base fields first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(deviceName);
        dest.writeInt(sta);
        dest.writeInt(manufacturer);
        dest.writeInt(bleVersion);
        dest.writeInt(productId);
        dest.writeInt(firmwareVer);
        dest.writeInt(ledVersion);
        dest.writeInt(checkKeyFlag);
        dest.writeInt(firmwareFlag);
        dest.writeByteArray(state);
        dest.writeByteArray(rfu);
        // A 0 byte marks a null iconFlag, so the reader knows whether an int follows.
        if (iconFlag == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(iconFlag);
        }
    }

    public static final Creator<ZGHBDevice> CREATOR = new Creator<ZGHBDevice>() {
        @Override
        public ZGHBDevice createFromParcel(Parcel in) {
            return new ZGHBDevice(in);
        }

        @Override
        public ZGHBDevice[] newArray(int size) {
            return new ZGHBDevice[size];
        }
    };
}
