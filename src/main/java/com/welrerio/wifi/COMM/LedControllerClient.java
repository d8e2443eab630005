/*
 * Keeps a TCP link to one LED controller at ip on port 5577 and parses its replies into
 * DeviceState. Results reach a DeviceListener on the main thread through handler. connect starts a
 * 5 s timeout and opens the socket on a new thread. Once the socket reports connected, it sends
 * buildRequest, and the first parsed state cancels the timeout and starts a 30 s heartbeat whose
 * sendWithRetries treats three unanswered requests as a disconnect. Subclasses supply the request,
 * the parser and the byte count at which buffered data is parsed.
 */
package com.welrerio.wifi.COMM;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.TcpConnection;

import network.NetworkBinder;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import util.HexUtils;

import app.util.ZLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LedControllerClient {

    String ip = "";
    BaseDeviceInfo deviceInfo;
    TcpConnection transport;
    boolean connected = false;
    DeviceListener listener;
    Timer timeoutTimer;

    public interface DeviceListener {
        void onState(LedControllerClient dc, DeviceState state);

        void onStateChanged(LedControllerClient dc, DeviceState state);

        void onDisconnected(LedControllerClient dc);

        void onTimeout(LedControllerClient dc);

        void onData(LedControllerClient dc, byte[] data, int length);
    }

    public interface ReceiveListener {

        void onReceived(byte[] data, int length);
    }

    /**
     * Guarded by the class-wide lock, which all instances share, not by this instance.
     */
    public Set<ReceiveListener> listeners = new HashSet<>();

    /**
     * Message codes: 0 carries a DeviceState in obj for onState, 1 means onTimeout and 3 means
     * onDisconnected. Other codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DeviceState state = (DeviceState) msg.obj;
                    if (listener != null) {
                        listener.onState(LedControllerClient.this, state);
                    }
                    break;
                case 1:
                    if (listener != null) {
                        listener.onTimeout(LedControllerClient.this);
                    }
                    break;
                case 3:
                    if (listener != null) {
                        listener.onDisconnected(LedControllerClient.this);
                    }
                    break;
            }
        }
    };
    Timer heartbeatTimer;
    Object lock = new Object();
    boolean responseReceived = false;
    int missedCount = 0;
    public boolean stopped = false;

    protected abstract byte[] buildRequest();

    protected abstract DeviceState parseState(byte[] bytes);


    protected abstract int getPacketLength();

    public LedControllerClient(String ip, BaseDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.ip = ip;
    }

    private void runHeartbeat() {
        this.sendWithRetries();
    }

    /**
     * Cancels the connect timeout first so that timer cannot fire again, then closes the link
     * before reporting.
     */
    private synchronized void notifyTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        this.disconnect();

        Message msg = this.handler.obtainMessage(1);
        this.handler.sendMessage(msg);
    }

    private synchronized void notifyDisconnected() {
        this.disconnect();

        Message msg = this.handler.obtainMessage(3);
        this.handler.sendMessage(msg);
    }


    /**
     * Must run before sendPacket or sendData, which use transport without a null check.
     */
    public void connect() {
        // A daemon timer, so it does not keep the process alive. If no parsed state arrives within
        // 5000 ms, it reports a timeout.
        this.timeoutTimer = new Timer(true);
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyTimeout();
            }
        }, 5000);
        transport = new TcpConnection(ip, 5577) {
            ArrayList<Byte> buffer;

            @Override
            public void onStatusChanged(int msg) {
                // Code 3 marks the link up and sends the first request, and 2 reports a timeout.
                // Code 1 closes the link and posts message 3, so the listener gets onDisconnected.
                switch (msg) {
                    case 3:
                        connected = true;
                        sendPacket();
                        break;
                    case 2:
                        connected = false;
                        notifyTimeout();
                        break;
                    case 1:
                        connected = false;
                        disconnect();
                        Message msg1 = handler.obtainMessage(3);
                        handler.sendMessage(msg1);
                        break;
                }
            }

            @Override
            public void onDataReceived(byte[] data, int length) {
                synchronized (LedControllerClient.class) {
                    for (ReceiveListener listener : listeners) {
                        listener.onReceived(data, length);
                    }
                }
                ZLog.logDebug("LEDControllerClient onReceived:" + length);
                ZLog.logDebug("LEDControllerClient onReceived: ip: " + ip + HexUtils.bytesToHex(data));
                // Any received data counts as an answer for sendWithRetries, even a chunk that
                // parses to nothing.
                responseReceived = true;
                missedCount = 0;
                if (buffer == null) {
                    buffer = new ArrayList<>();
                }
                for (int i = 0; i < length; i++) {
                    buffer.add(data[i]);
                }

                // Bytes build up across calls until at least getPacketLength() are held. The whole
                // buffer, surplus included, is then parsed once and dropped whether or not it gave
                // a state. With a length of 5 and chunks of 3 and 4 bytes, the second call parses
                // all 7.
                if (buffer != null && buffer.size() >= getPacketLength()) {
                    int size = buffer.size();
                    byte[] bytes = new byte[size];
                    for (int i = 0; i < size; i++) {
                        bytes[i] = buffer.get(i).byteValue();
                    }
                    DeviceState state = parseState(bytes);
                    if (state != null) {
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                            timeoutTimer = null;
                        }
                        Message msg1 = handler.obtainMessage(0);
                        msg1.obj = state;
                        handler.sendMessage(msg1);
                        // Runs on every parsed state, so the 30 s heartbeat delay counts from the
                        // latest reply.
                        startHeartbeat();
                    }
                    buffer = null;
                }
            }


        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, the socket is bound through NetworkBinder before it
            // connects.
            NetworkBinder.getInstance().bindSocket(transport.getSocket());
        }
        // transport.connect runs off the calling thread, so connect returns before the socket is
        // up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                transport.connect();
            }
        }).start();
    }

    public void sendPacket() {
        byte[] request = this.buildRequest();
        transport.send(request);
    }


    /**
     * Cancels any earlier timer first, so only one heartbeat runs. The first tick comes 30 s after
     * the call and then every 30 s, and a tick stops the timer once connected is false.
     */
    public synchronized void startHeartbeat() {
        this.stopHeartbeat();
        this.heartbeatTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!connected) {
                    stopHeartbeat();
                    return;
                }
                runHeartbeat();
            }
        };
        this.heartbeatTimer.schedule(timerTask, 30000, 30000);
    }

    public void addReceiveListener(ReceiveListener receiveListener) {
        synchronized (LedControllerClient.class) {
            this.listeners.add(receiveListener);
        }
    }


    /**
     * Sends up to three requests, waiting up to 2000 ms on lock after each and stopping once
     * incoming data has set responseReceived. If nothing came, after about 6 s in total, it
     * reports a disconnect unless stopped is true. Called from the heartbeat, it blocks that timer
     * thread for this time.
     */
    public void sendWithRetries() {
        synchronized (lock) {
            responseReceived = false;
            for (int i = 0; i < 3; i++) {
                byte[] request = this.buildRequest();
                transport.sendAsync(request);
                try {
                    lock.wait(2000);
                } catch (InterruptedException ignored) {
                }
                if (responseReceived) {
                    break;
                }
            }
            if (!responseReceived) {
                if (!stopped) {
                    this.notifyDisconnected();
                }
            }
        }
    }

    /**
     * Reads the field once into a local, so the null check and the cancel act on the same timer.
     */
    public void disconnect() {
        Timer t = this.timeoutTimer;
        if (t != null) {
            t.cancel();
            this.timeoutTimer = null;
        }
        this.stopHeartbeat();
        transport.close();
    }


    public BaseDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public TcpConnection getClient() {
        return transport;
    }

    public boolean isConnected() {
        return connected;
    }

    public DeviceListener getListener() {
        return listener;
    }

    public String getIp() {
        return ip;
    }

    public boolean removeReceiveListener(ReceiveListener receiveListener) {
        synchronized (LedControllerClient.class) {
            return this.listeners.remove(receiveListener);
        }
    }

    /**
     * Drops data without notice while not connected. It always returns 0, and
     * SequencedDeviceClient overrides it to return a sequence.
     */
    public int sendData(byte[] data) {
        if (connected) {
            transport.send(data);
        }
        return 0;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;

    }

    public void setDeviceInfo(BaseDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public synchronized void stopHeartbeat() {
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
            this.heartbeatTimer = null;
        }

    }
}
