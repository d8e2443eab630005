/*
 * Process-wide store for BLE state: the Flutter-side app data, a MAC-keyed cache of library
 * devices and a lazily created FlutterBleWorker. getBleDevice joins the two sources by MAC into a
 * BleDevice. The cache empties whenever the worker reports Pause, and destroy tears everything
 * down so that the next getInstance builds a fresh store.
 */
package com.welrerio.wifi.flutter.bean.ble;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData.FlutterDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class BleDataSource {
    private static BleDataSource INSTANCE;
    private static final String TAG = "BleDataSource";
    private FlutterBleWorker bleWorker;
    private FlutterAppData flutterAppData;
    /**
     * Attached in getBleWorker and detached in destroy; only the Pause state clears the cache.
     */
    private Observer<FlutterBleWorker.DisBoardState> clearLibDevices = new Observer<FlutterBleWorker.DisBoardState>() {
        @Override
        public void onChanged(FlutterBleWorker.DisBoardState state) {
            if (state == FlutterBleWorker.DisBoardState.Pause) {
                BleDataSource.this.libDevices.clear();
            }
        }
    };
    private List<BaseDevice> libDevices = new ArrayList<>();
    /**
     * Starts as FALSE. setValue is used on it, so setBackgroundConnecting must run on the main
     * thread.
     */
    private MutableLiveData<Boolean> isBackgroundConnecting = new MutableLiveData<>(Boolean.FALSE);
    /**
     * Observers receive a null value each time refreshFlutterData swaps in new app data.
     */
    public MutableLiveData<Object> refreshLiveData = new MediatorLiveData<>();

    /**
     * Double-checked creation under the class lock; after destroy, the next call creates a new
     * instance.
     */
    public static BleDataSource getInstance() {
        if (INSTANCE == null) {
            synchronized (BleDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BleDataSource();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized void destroy() {
        if (this.bleWorker != null) {
            this.bleWorker.destroyWorker();
            this.bleWorker.disBoardStateLiveData.removeObserver(this.clearLibDevices);
            this.bleWorker = null;
        }
        this.flutterAppData = null;
        this.libDevices.clear();
        INSTANCE = null;
    }

    /**
     * Returns null when no app data is loaded or no Flutter device has this MAC, and the last
     * match wins if several do. The library device is the first cached one with the same MAC, or
     * null.
     */
    public BleDevice getBleDevice(String deviceMac) {
        BaseDevice libDevice;
        if (this.flutterAppData == null) {
            return null;
        }
        Iterator<BaseDevice> it = this.libDevices.iterator();
        while (true) {
            if (!it.hasNext()) {
                libDevice = null;
                break;
            }
            libDevice = it.next();
            if (Objects.equals(libDevice.getMacAddress(), deviceMac)) {
                break;
            }
        }
        FlutterDevice flutterDevice = null;
        for (FlutterDevice next : this.flutterAppData.getDevices()) {
            if (Objects.equals(deviceMac, next.getMac())) {
                flutterDevice = next;
            }
        }
        if (flutterDevice == null) {
            return null;
        }

        return new BleDevice(flutterDevice, libDevice);
    }

    /**
     * The Pause observer is attached only when the worker is first created here.
     */
    public synchronized FlutterBleWorker getBleWorker() {
        if (this.bleWorker == null) {
            this.bleWorker = new FlutterBleWorker();
            this.bleWorker.disBoardStateLiveData.observeForever(this.clearLibDevices);
        }
        return this.bleWorker;
    }

    public FlutterAppData getFlutterAppData() {
        return this.flutterAppData;
    }

    public boolean isBackgroundConnecting() {
        return Boolean.TRUE.equals(this.isBackgroundConnecting.getValue());
    }

    /**
     * An existing worker syncs from the old data to the new before the swap, but none is created
     * here. Because it calls setValue, it must run on the main thread.
     */
    public void refreshFlutterData(FlutterAppData appData) {
        FlutterBleWorker flutterBleWorker = this.bleWorker;
        if (flutterBleWorker != null) {
            flutterBleWorker.syncData(this.flutterAppData, appData);
        }
        this.flutterAppData = appData;
        this.refreshLiveData.setValue(null);
    }

    /**
     * Replaces a cached device that has the same MAC in its current position, or appends the new
     * one.
     */
    public void refreshLibData(BaseDevice device) {
        BaseDevice libDevice;
        Iterator<BaseDevice> it = this.libDevices.iterator();
        while (true) {
            if (!it.hasNext()) {
                libDevice = null;
                break;
            }
            libDevice = it.next();
            if (Objects.equals(device.getMacAddress(), libDevice.getMacAddress())) {
                break;
            }
        }
        if (libDevice == null) {
            this.libDevices.add(device);
        } else {
            this.libDevices.set(this.libDevices.indexOf(libDevice), device);
        }
    }

    public void setBackgroundConnecting(boolean backgroundConnecting) {
        this.isBackgroundConnecting.setValue(backgroundConnecting);
    }
}
