/*
 * Wraps the Bluetooth LE scanner for one caller-supplied BleScanCallback. startScan begins a
 * low-latency, unfiltered scan with the given report delay, and stopScan ends it and detaches the
 * callback. Results and failures are forwarded only while that callback is still set.
 */
package com.welrerio.hagallbjarkan.utils;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.List;

public class BleScanner {

    private Context context;

    private BleScanCallback bleScanCallback;

    private ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult sr : results) {
                // A report delay above zero makes the platform batch results here; each one is
                // forwarded as if it were reported singly.
                onScanResult(0, sr);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            synchronized (BleScanner.class) {
                // The null check matters because stopScan clears the callback, so late events
                // after stopping are dropped.
                if (bleScanCallback != null) {
                    bleScanCallback.onScanFailed(errorCode);
                }
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            synchronized (BleScanner.class) {
                if (bleScanCallback != null) {
                    bleScanCallback.onScanResult(result);
                }
            }
        }
    };

    private static boolean isStart;

    public BleScanner(Context context, BleScanCallback bleScanCallback){
        this.context = context;
        this.bleScanCallback = bleScanCallback;
    }

    public boolean startScan(int reportDelay){
        synchronized (this){
            BluetoothLeScanner scanner = BleComponentUtils.getScanner(context);
            if (scanner != null) {
                // Both start and stop pass the same mScanCallback object, which is how the
                // platform matches the stop to this scan.
                scanner.startScan(
                        null,
                        new ScanSettings.Builder()
                                .setReportDelay(reportDelay)
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .build(),
                        mScanCallback);
            }
            // Returns true even when no scanner was available and nothing started.
            return true;
        }
    }

    public void stopScan(){
        synchronized (this){
            BluetoothLeScanner scanner = BleComponentUtils.getScanner(context);
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
                // The callback is detached only when a scanner was found and the scan was stopped.
                bleScanCallback = null;
            }
        }
    }

    public interface BleScanCallback{

        void onScanResult(ScanResult scanResult);

        void onScanFailed(int errorCode);
    }
}
