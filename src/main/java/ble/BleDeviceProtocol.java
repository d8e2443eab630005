/*
 * Maps DeviceProtocol onto the client of a link kept by BleDeviceHelper. Connecting only checks
 * that the link is up. Each send turns the client's callback-based sendControl into a blocking
 * call by waiting on a BlockingResult. Send variants without a timeout use the default 5000 ms.
 */
package ble;

import com.welrerio.wifi.COMM.DeviceProtocol;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.io.IOException;

import device.wifi.WifiDevice;
import r2.BlockingResult;

/**
 * Request and reply with a device over its BLE link (see BleDeviceHelper); the port is not used.
 * The calls block, so they are made off the main thread.
 */
public class BleDeviceProtocol implements DeviceProtocol {
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    private final BaseDeviceInfo device;

    public BleDeviceProtocol(BaseDeviceInfo device) {
        this.device = device;
    }

    @Override
    public boolean connect(int port) {
        return connectWithTimeout(port, DEFAULT_TIMEOUT_MS);
    }

    @Override
    public boolean connectWithTimeout(int port, int timeoutMs) {
        // True only while BleDeviceHelper holds a link to this MAC that is up; no link is opened
        // here.
        return BleDeviceHelper.getConnectedClient(device.getMacAddress()) != null;
    }

    @Override
    public void close() {
        // the link belongs to BleDeviceHelper and stays open
    }

    @Override
    public byte[] sendAndReceiveFixed(byte[] body, int responseLength) throws Exception {
        return sendAndReceive(body, DEFAULT_TIMEOUT_MS, responseLength);
    }

    /**
     * Returns the device's answer, which comes whole over BLE, so responseLength is not waited for.
     */
    @Override
    public byte[] sendAndReceive(byte[] body, int timeoutMs, int responseLength) throws Exception {
        WifiDevice client = BleDeviceHelper.getConnectedClient(device.getMacAddress());
        if (client == null) {
            throw new IOException("No BLE link to " + device.getMacAddress());
        }
        // The success and error callbacks fill the result, and await blocks the calling thread
        // until one of them fires or timeoutMs runs out.
        BlockingResult<byte[]> reply = new BlockingResult<>();
        client.sendControl(body, reply::setResult, reply::setError);
        try {
            return reply.await(timeoutMs);
        } catch (Exception e) {
            // Exceptions pass through unchanged; any other Throwable is wrapped in an IOException
            // so callers always get an Exception.
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }

    @Override
    public byte[] send(byte[] packet) throws Exception {
        return sendAndReceive(packet, DEFAULT_TIMEOUT_MS, 0);
    }
}
