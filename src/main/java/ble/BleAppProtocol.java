/*
 * Maps the DeviceProtocol calls onto whichever BleAppConnectionManager is current. Connecting only
 * checks that one is running, closing does nothing, and every send variant ends in sendAndReceive,
 * which makes a single sendRequestCommand for the stored device.
 */
package ble;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.DeviceProtocol;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.bean.ble.BleAppConnectionManager;

/**
 * Request and reply with a device through the BLE worker of the BLE app's connection manager; the
 * port is not used. The calls block, so they are made off the main thread.
 */
public class BleAppProtocol implements DeviceProtocol {
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    private final BaseDeviceInfo device;

    public BleAppProtocol(BaseDeviceInfo device) {
        this.device = device;
    }

    /**
     * Looked up on every call rather than kept, so calls follow whichever manager is current at
     * that moment; any other manager type counts as none.
     */
    private static BleAppConnectionManager manager() {
        ConnectionManager current = ConnectionManager.getCurrent();
        return current instanceof BleAppConnectionManager ? (BleAppConnectionManager) current : null;
    }

    @Override
    public boolean connect(int port) {
        return connectWithTimeout(port, DEFAULT_TIMEOUT_MS);
    }

    @Override
    public boolean connectWithTimeout(int port, int timeoutMs) {
        // Nothing is opened; true only means that a send can be attempted now.
        return manager() != null;
    }

    @Override
    public void close() {
        // the worker keeps its connections
    }

    @Override
    public byte[] sendAndReceiveFixed(byte[] body, int responseLength) throws Exception {
        return sendAndReceive(body, DEFAULT_TIMEOUT_MS, responseLength);
    }

    /**
     * The worker bounds the wait itself, so timeoutMs is not used; the answer comes whole.
     */
    @Override
    public byte[] sendAndReceive(byte[] body, int timeoutMs, int responseLength) throws Exception {
        BleAppConnectionManager manager = manager();
        if (manager == null) {
            // Thrown rather than returning null, so callers of every send variant see the missing
            // manager as an exception.
            throw new IllegalStateException("The BLE app's connection manager is not running");
        }
        return manager.sendRequestCommand(device, body, 0);
    }

    @Override
    public byte[] send(byte[] packet) throws Exception {
        // A responseLength of 0: the reply is whatever the manager returns.
        return sendAndReceive(packet, DEFAULT_TIMEOUT_MS, 0);
    }
}
