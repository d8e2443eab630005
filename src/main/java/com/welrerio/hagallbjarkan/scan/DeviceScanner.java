/*
 * Runs an unfiltered, low-latency Bluetooth LE scan and fans each result or failure out to
 * registered ScanObserver instances. boot starts the scan into the one shared callback, and
 * shutdown stops it. Observer registration, delivery and shutdown all synchronize on the scanner
 * instance, so observers are never added or removed during a delivery.
 */
package com.welrerio.hagallbjarkan.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.welrerio.hagallbjarkan.utils.BleComponentUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceScanner {
    private static final String TAG = DeviceScanner.class.getName();

    /**
     * Nothing in this class sets this back to false, so after shutdown the instance delivers
     * nothing, even if boot runs again.
     */
    private boolean shutdown = false;

    private final Set<ScanObserver> observers = new HashSet<>();

    public void addEvent(ScanObserver observer){
        synchronized (this){
            observers.add(observer);
        }
    }

    public void boot(Context context){
        synchronized (this) {
            BluetoothLeScanner scanner = BleComponentUtils.getScanner(context);
            // Without a scanner, as when Bluetooth is unavailable or the platform is below API 21,
            // boot returns silently and no observer is told.
            if (scanner == null)
                return;
            scanner.startScan(
                    null,
                    new ScanSettings.Builder()
                            .setReportDelay(0)
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build(),
                    mScanCallback
            );
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult sr : results) {
                // Batched results are routed through the single-result path with callback type 0,
                // so the shutdown and empty-record checks also apply to them.
                onScanResult(0, sr);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            synchronized (DeviceScanner.this) {
                if(shutdown){
                    return;
                }
                Log.e(TAG, "errorCode : " + errorCode);
                for (ScanObserver observer : observers) {
                    // The numeric error code becomes the exception message, for example "2" for
                    // error code 2.
                    observer.onException(new RuntimeException(String.valueOf(errorCode)));
                }
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            synchronized (DeviceScanner.this) {
                if(shutdown){
                    return;
                }
                // Results without advertisement data are dropped before any observer sees them.
                if (result.getScanRecord() == null) {
                    return;
                }
                for (ScanObserver observer : observers) {
                    observer.onScan(result);
                }
            }
        }
    };

    public void removeEvent(ScanObserver observer){
        synchronized (this) {
            observers.remove(observer);
        }
    }

    public void shutdown(Context context){
        synchronized (this) {
            // The flag is set first, so callbacks still in flight are dropped even when no scanner
            // can be fetched to stop the scan.
            shutdown = true;
            BluetoothLeScanner scanner = BleComponentUtils.getScanner(context);
            if (scanner == null)
                return;
            scanner.stopScan(mScanCallback);
        }
    }
}
