package com.welrerio.hagallbjarkan.device;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;

/**
 * Adds no fields to BaseDevice; construction requires a non-null ScanResult. Its own CREATOR
 * brings an HFBle500Device, not a plain BaseDevice, back from a parcel.
 */
public class HFBle500Device extends BaseDevice {
    public HFBle500Device(ScanResult result) {
        super(result);
    }

    protected HFBle500Device(Parcel in) {
        super(in);
    }

    public static final Creator<HFBle500Device> CREATOR = new Creator<HFBle500Device>() {
        @Override
        public HFBle500Device createFromParcel(Parcel in) {
            return new HFBle500Device(in);
        }

        @Override
        public HFBle500Device[] newArray(int size) {
            return new HFBle500Device[size];
        }
    };
}
