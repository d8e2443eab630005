/*
 * Receives each scan result, or any error raised while scanning.
 */
package com.welrerio.hagallbjarkan.scan;

import android.bluetooth.le.ScanResult;

public interface ScanObserver {

    void onScan(ScanResult scanResult);

    void onException(Throwable throwable);
}
