/*
 * Holds the latest BLE scan result for one device, with its address, the time it was last seen and
 * a connection Status, and lets the object be cloned or sent through an Android Parcel. Each new
 * scan result replaces the address and the timestamp together. Subclasses add fields by writing
 * them after this class's own parcel fields.
 */
package com.welrerio.hagallbjarkan.device;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;

@Keep
public class BaseDevice implements LifecycleObserver, Cloneable, Parcelable {

    /**
     * Wall-clock milliseconds of the last setScanResult call, or the value read back from a
     * parcel.
     */
    private long lastTime;

    private ScanResult result;

    protected Status status = Status.DISCONNECT;
    private String macAddress;

    public BaseDevice(ScanResult scanResult) {
        setScanResult(scanResult);
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so changing either order alone
     * corrupts every field after the change.
     */
    protected BaseDevice(Parcel in) {
        lastTime = in.readLong();
        result = in.readParcelable(ScanResult.class.getClassLoader());
        macAddress = in.readString();
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the same ScanResult.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public ScanResult getResult() {
        return result;
    }

    public Status isStatus() {
        return status;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Needs a non-null result with a device, because the address is read from it. Code that
     * decodes its own address must call setMacAddress afterwards.
     */
    public void setScanResult(ScanResult scanResult) {
        this.result = scanResult;
        macAddress = scanResult.getDevice().getAddress();
        lastTime = System.currentTimeMillis();
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseDevice{" +
                "status=" + status +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastTime);
        dest.writeParcelable(result, flags);
        dest.writeString(macAddress);
    }

    public static final Creator<BaseDevice> CREATOR = new Creator<BaseDevice>() {
        @Override
        public BaseDevice createFromParcel(Parcel in) {
            return new BaseDevice(in);
        }

        @Override
        public BaseDevice[] newArray(int size) {
            return new BaseDevice[size];
        }
    };
}
