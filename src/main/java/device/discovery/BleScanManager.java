/*
 * Runs one shared BLE scanner for three discovery sessions: whitelist matching, the device list
 * page and the add-device page. Each found device goes out to all three sessions, and each session
 * ignores it unless it is running. The hardware scan starts when the first session starts and
 * stops only when none is running. When Bluetooth is off or permissions are missing, the start is
 * deferred through pendingStart and retried on the next resumed activity or Bluetooth state
 * change. Results for the two pages are read back as sorted WifiInfo lists.
 */
package device.discovery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.activity.DeviceSetup.ble.BluetoothStateReceive;

import blescan.BleScanner;
import com.welrerio.wifi.LwlEventBus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 全局 BLE 扫描调度器，驱动三种扫描场景。
 */
public class BleScanManager implements Application.ActivityLifecycleCallbacks {
    private static BleScanManager instance;
    /**
     * True while the hardware scan is meant to be on. A Bluetooth TURN_OFF leaves it set, so
     * onBluetoothState can restart scanning when the adapter returns.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private final AtomicBoolean pendingStart = new AtomicBoolean(false); // 等待蓝牙开启后自动启动扫描

    // 三个扫描会话对应三种使用场景：白名单扫描、设备列表页、添加设备页
    WhitelistScanner whitelistScanner = new WhitelistScanner();
    ListPageDiscover listScanner = new ListPageDiscover();
    AddPageDiscover addPageScanner = new AddPageDiscover();

    private BleScanner bleScanner = new BleScanner();
    private Timer stopTimer;

    public BleScanManager() {
        // Every found device goes to all three sessions in turn. Each session's isFiltered check
        // drops it if that session is stopped or has already seen the device.
        bleScanner.setScanCallback(new BleScanner.ScanCallback() {
            @Override
            public void onStateChanged(int i) {
            }

            @Override
            public void onDeviceFound(LEDNetWFDevice device) {
                whitelistScanner.offerDevice(device);
                listScanner.onDeviceScanned(device);
                addPageScanner.onDeviceScanned(device);
            }
        });

        // Registers for Bluetooth state events, which onBluetoothState handles, and for activity
        // lifecycle callbacks, which drive the onActivityResumed retry.
        BluetoothStateReceive.register(this);
        App.getInstance().registerActivityLifecycleCallbacks(this);
    }

    public static BleScanManager getInstance() {
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    instance = new BleScanManager();
                }
            }
        }
        return instance;
    }


    /**
     * Converts each entry to a WifiInfo and sorts so plain Wi-Fi entries come before BleWifiInfo
     * ones, whether BLE-only or merged. Collections.sort is stable, so within each group the
     * HashMap's iteration order remains.
     */
    private ArrayList<WifiInfo> collectResults(HashMap<String, DeviceDiscoverBase.ResultEntry> map) {
        ArrayList<WifiInfo> list = new ArrayList<>();
        for (DeviceDiscoverBase.ResultEntry entry : map.values()) {
            list.add(entry.toWifiInfo());
        }
        Collections.sort(list, BleScanManager::compareBleFirst);
        return list;
    }

    /**
     * Returns 1 when only a is a BleWifiInfo, so BLE items sort after non-BLE ones. For example,
     * [Ble, Wifi] becomes [Wifi, Ble].
     */
    private static int compareBleFirst(WifiInfo a, WifiInfo b) {
        boolean aIsBle = a instanceof BleWifiInfo;
        boolean bIsBle = b instanceof BleWifiInfo;
        if (aIsBle && !bIsBle) return 1;
        if (bIsBle && !aIsBle) return -1;
        return 0;
    }


    private void startBleScan() {
        bleScanner.startScan(App.getInstance());
        Log.i("TestDeviceScan", "Scan:on");
        scanning.set(true);
    }

    /**
     * Must run before the session's start(). It starts the hardware scan only when no session is
     * running yet, so calling it after start() would find one running and skip the start. If
     * Bluetooth is not ready, the request is parked in pendingStart.
     */
    private void tryStartScan() {
        if (!whitelistScanner.isRunning() && !listScanner.isRunning() && !addPageScanner.isRunning()) {
            if (!isBluetoothReady()) {
                pendingStart.set(true);
                return;
            }
            startBleScan();
        }
    }

    /**
     * Leaves the hardware scan on while any session still runs. Otherwise it stops the scan and
     * drops any deferred start.
     */
    private void stopScanIfIdle() {
        if (whitelistScanner.isRunning() || listScanner.isRunning() || addPageScanner.isRunning()) {
            return;
        }
        bleScanner.stopScan(App.getInstance());
        Log.i("TestDeviceScan", "Scan:stop");
        scanning.set(false);
        pendingStart.set(false);
    }

    public boolean isBluetoothReady() {
        // From API 31 the runtime Bluetooth permissions apply. This returns false only when
        // neither BLUETOOTH_SCAN nor BLUETOOTH_CONNECT is granted, and then requires an existing,
        // enabled adapter.
        if (Build.VERSION.SDK_INT >= 31) {
            boolean scanPermission = ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            boolean connectPermission = ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            if (!scanPermission && !connectPermission) {
                return false;
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public ArrayList<WifiInfo> getAddPageDevices() {
        return collectResults(addPageScanner.resultsByKey);
    }

    public ArrayList<WifiInfo> getListPageDevices() {
        return collectResults(listScanner.resultsByKey);
    }

    public void setWhitelistListener(WhitelistScanner.Listener listener) {
        whitelistScanner.setListener(listener);
    }


    // 限时扫描白名单设备
    public void startWhitelistScan(int seconds, List<String> deviceNames) {
        // Cancels any earlier timeout so that only the latest call's deadline stops the whitelist
        // session. The TimerTask runs stopWhitelistScan on the Timer's own thread; for example, 10
        // seconds gives a 10000 ms delay.
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }

        stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopWhitelistScan();
            }
        }, seconds * 1000);

        scanWhitelist(deviceNames);
    }

    // 无限时扫描白名单设备
    public void scanWhitelist(List<String> deviceNames) {
        whitelistScanner.setAllowedNames(deviceNames);
        tryStartScan();
        whitelistScanner.start();
    }

    public void startAddPageScan() {
        tryStartScan();
        addPageScanner.start();
    }

    private Timer resumeTimer;

    /**
     * Uses the same timeout pattern as startWhitelistScan but with its own timer, so the list and
     * whitelist deadlines are independent.
     */
    public void startListScan(int seconds) {
        if (resumeTimer != null) {
            resumeTimer.cancel();
            resumeTimer = null;
        }

        resumeTimer = new Timer();
        resumeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopListScan();
            }
        }, seconds * 1000L);

        tryStartScan();
        listScanner.start();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Retries a start deferred by tryStartScan once any activity resumes with Bluetooth ready.
        // The flag is cleared first, so the retry fires only once.
        if (isBluetoothReady() && pendingStart.get()) {
            pendingStart.set(false);
            startBleScan();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Subscribe
    public void onBluetoothState(BluetoothStateReceive.BluetoothState state) {
        // Turning off stops the hardware scan but keeps scanning true. Any other state restarts
        // the scan if one was meant to be on, or defers it when Bluetooth is not yet ready.
        if (state == BluetoothStateReceive.BluetoothState.TURN_OFF) {
            bleScanner.stopScan(App.getInstance());
        } else {
            if (scanning.get()) {
                if (isBluetoothReady()) {
                    bleScanner.startScan(App.getInstance());
                } else {
                    pendingStart.set(true);
                }
            }
        }
    }

    /**
     * Each stop method ends its own session first, so stopScanIfIdle sees that session as not
     * running.
     */
    public void stopWhitelistScan() {
        whitelistScanner.stop();
        stopScanIfIdle();
    }

    public void stopAddPageScan() {
        addPageScanner.stop();
        stopScanIfIdle();
    }

    public void stopListScan() {
        listScanner.stop();
        stopScanIfIdle();
    }
}
