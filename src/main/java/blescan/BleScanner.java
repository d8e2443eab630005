/*
 * Wraps the platform LE scanner. startScan asks for an unfiltered low-latency scan and turns each
 * result into an LEDNetWFDevice, passing on those that convert. State changes go to the same
 * callback. The scanning flag, guarded by the synchronized start and stop, stops a second start
 * from starting another scan and makes stop do nothing when idle.
 */
package blescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.example.blelibrary.scan.LEDNetWFDevice;

import java.util.List;

/**
 * One BLE scan for Wi-Fi modules: every advertisement that reads as a module is passed to the
 * callback, on the main thread.
 */
public class BleScanner {
    private static final String TAG = "BleScanner";
    public static final int STATE_STOPPED = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_FAILED = 2;

    /**
     * With no callback set, results and state changes are dropped.
     */
    private ScanCallback scanCallback;
    private boolean scanning;

    public interface ScanCallback {
        void onStateChanged(int state);

        void onDeviceFound(LEDNetWFDevice device);
    }

    /**
     * One instance for the object's whole life, so stopScan hands the platform the same callback
     * that startScan registered.
     */
    private final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that fromScanResult turns into null are skipped.
            LEDNetWFDevice device = LEDNetWFDevice.fromScanResult(result);
            if (device != null && scanCallback != null) {
                scanCallback.onDeviceFound(device);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results go through the single-result path one at a time; the callback type
            // is not read there.
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "scan failed: " + errorCode);
            // Cleared so that a later startScan tries again instead of returning early.
            scanning = false;
            setState(STATE_FAILED);
        }
    };

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public synchronized void startScan(Context context) {
        if (scanning) {
            return;
        }
        BluetoothLeScanner scanner = getScanner(context);
        // Null when the manager or adapter is missing or Bluetooth is off; STATE_FAILED is
        // reported and the scanning flag stays false.
        if (scanner == null) {
            setState(STATE_FAILED);
            return;
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            // A null filter list scans every advertiser; the conversion in onScanResult does the
            // picking.
            scanner.startScan(null, settings, leCallback);
            scanning = true;
            setState(STATE_SCANNING);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to scan", e);
            setState(STATE_FAILED);
        }
    }

    public synchronized void stopScan(Context context) {
        if (!scanning) {
            return;
        }
        // Cleared first so the flag reads idle even if the platform refuses the stop;
        // STATE_STOPPED is reported either way.
        scanning = false;
        BluetoothLeScanner scanner = getScanner(context);
        if (scanner != null) {
            try {
                scanner.stopScan(leCallback);
            } catch (SecurityException e) {
                Log.w(TAG, "no permission to stop the scan", e);
            }
        }
        setState(STATE_STOPPED);
    }

    private static BluetoothLeScanner getScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    private void setState(int state) {
        if (scanCallback != null) {
            scanCallback.onStateChanged(state);
        }
    }
}
