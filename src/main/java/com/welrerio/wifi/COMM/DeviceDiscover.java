/*
 * Finds modules on the local subnet over UDP. A scan opens a fresh socket, parses each reply into
 * a Module, and passes matching ones to a listener on the handler's thread. A DiscoverTask sends
 * the probes while a timer reports progress. The task and its DiscoverProgressTask read this
 * instance's socket, timeout, timer, lock, abort flag and found-module map directly. A new scan
 * first aborts any previous one, and a scan that finds nothing adds to a count of recent misses
 * kept in AppPrefs.
 */
package com.welrerio.wifi.COMM;

import net.UdpSocket;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import network.NetworkBinder;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ZLog;

import welrerio.wifi.library.model.Module;

public class DeviceDiscover {
    /**
     * Own address as an int; the task derives the subnet prefix and broadcast address from it and
     * skips it when probing.
     */
    int ipAddress;
    DiscoverTask discoverTask;

    UdpSocket socket;

    /**
     * Milliseconds the task waits for replies after probing, and the span the progress percent is
     * measured over; each scan overwrites it.
     */
    int timeoutMs = 3 * 1000;
    Timer progressTimer;
    TimerTask progressTask;
    /**
     * Monitor the background task waits on after probing; the progress task or a cancel notifies
     * it to end the wait.
     */
    Object lock = new Object();
    /**
     * Keyed by module id, so repeat replies from one device keep the first parsed Module; cleared
     * when each task starts.
     */
    HashMap<String, Module> foundModules = new HashMap<String, Module>();
    DiscoverListener listener;
    boolean aborted = false;
    /**
     * Relays each found module from the socket's receive callback to the listener on the handler's
     * thread; every accepted reply is relayed, even one whose id is already in the map.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Module module = (Module) msg.obj;
                if (listener != null) {
                    listener.onFoundModule(DeviceDiscover.this, module);
                }
            }
        }
    };

    public DeviceDiscover(int ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Counts misses in a row: if the previous miss was under 50 seconds ago the count grows,
     * otherwise it restarts at 1. For example, a miss 30 s after the last one with a count of 2
     * stores 3, and a miss after 60 s stores 1. The time is saved either way.
     */
    final void recordScanAttempt() {
        AppPrefs prefs = AppPrefs.getInstance();
        long lastTime = prefs.getLastNotFoundTime();
        int notFoundCount = prefs.getRecentlyNotFound();
        if (System.currentTimeMillis() - lastTime < (1000 * 50)) {
            prefs.saveRecentlyNotFound(notFoundCount + 1);
        } else {
            prefs.saveRecentlyNotFound(1);
        }
        prefs.saveLastNotFoundTime(System.currentTimeMillis());
    }

    private void startScan(int timeout, ArrayList<String> knownDevices, boolean indepth) throws SocketException {
        timeoutMs = timeout;
        // Stops any scan still running, which sets aborted, so the flag is reset right after.
        abort2();
        aborted = false;
        socket = new UdpSocket(0);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On Android 6.0 and later the socket is handed to NetworkBinder before it is opened.
            NetworkBinder.getInstance().bindDatagramSocket(socket.getSocket());
        }
        socket.open();
        socket.setListener(new UdpSocket.ResponseListener() {
            @Override
            public void onReceive(byte[] data) {
                String str = new String(data, 0, data.length);
                ZLog.logDebug("discover ReceiveData :" + str);
                // Ignores a reply equal to the probe text the task sends.
                if (str.equals("HF-A11ASSISTHREAD")) return;

                Module module = Module.parse(str);
                if (module != null) {

                    // Replies that fail to parse, or whose model is not a supported name, are not
                    // reported.
                    if (!AppUtils.isSupportedDeviceName(module.getModel())) return;
                    String key = module.getId();
                    if (!foundModules.containsKey(key)) {
                        foundModules.put(key, module);
                    }
                    Message message = handler.obtainMessage(0);
                    message.obj = module;
                    handler.sendMessage(message);

                }

            }
        });

        discoverTask = new DiscoverTask(this, indepth, knownDevices);
        // Runs on the shared pool so it is not serialized behind other AsyncTasks.
        discoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tears down a scan: marks it aborted so the deep-scan loop stops, then closes the socket and
     * cancels the task and the progress timer. Any of these may be absent, and a close error is
     * swallowed.
     */
    public void abort2() {
        aborted = true;

        ZLog.logDebug("DeviceDiscover abort() ");
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {

        }
        if (discoverTask != null && !discoverTask.isCancelled()) {
            discoverTask.cancel(true);
        }

        if (progressTimer != null)
            try {
                progressTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Probes every host address of the subnet and waits 8 seconds for replies, starting with no
     * known devices.
     */
    public void startDeepScan() throws SocketException {
        ZLog.logDebug("开始深度扫描");
        startScan(8 * 1000, new ArrayList<String>(), true);
    }


    public void setListener(DiscoverListener listener) {
        this.listener = listener;
    }


    public interface DiscoverListener {
        void onProgressChanged(DeviceDiscover d, int pro);

        void onScanFinished(DeviceDiscover d, HashMap<String, Module> modules);

        void onFoundModule(DeviceDiscover d, Module module);
    }


}
