package com.welrerio.hagallbjarkan.device;

import android.bluetooth.le.ScanResult;

/**
 * Adds nothing to BaseDevice; construction requires a non-null ScanResult.
 */
public class HFBle500Device extends BaseDevice {
    public HFBle500Device(ScanResult result) {
        super(result);
    }
}
