/*
 * Sends a command over TCP and blocks until the reply reaches an expected byte count or a timeout,
 * collecting received chunks under a private lock. The connection either comes from a
 * LedControllerClient, which feeds received data in through the listener registered here, or is
 * opened by this object. When the client is a SequencedDeviceClient, each request goes to a
 * SyncCommandSender instead. A static lock shared by all instances lets only one request or
 * connect run at a time, and close only shuts a connection this object opened.
 */
package com.welrerio.wifi.COMM;

import net.TcpConnection;

import android.os.Build;

import util.HexUtils;
import network.NetworkBinder;

import java.util.ArrayList;

import logging.DebugLogger;

public class LedCommandRequest implements DeviceProtocol, LedControllerClient.ReceiveListener {
    TcpConnection connection;

    /**
     * Bytes collected for the pending request; null until the first chunk arrives.
     */
    ArrayList<Byte> responseBytes;
    /**
     * -1 means no request is waiting and incoming data is dropped; 0 means any chunk completes the
     * request; a positive value is the byte count to wait for.
     */
    int expectedLength = -1;

    private final Object lock = new Object();

    String address;
    /**
     * Static, so requests and connects from every instance run one at a time.
     */
    static Object connectLock = new Object();

    private LedControllerClient owner;
    boolean connected;
    private SyncCommandSender bridge;

    public LedCommandRequest(String address) {
        this.address = address;
    }

    public LedCommandRequest(String address, LedControllerClient client) {
        this.address = address;
        owner = client;
        setConnection(client.getClient());

        client.addReceiveListener(this);
        if (client instanceof SequencedDeviceClient) {
            bridge = new SyncCommandSender((SequencedDeviceClient) client);
        }
    }

    @Override
    public void onReceived(byte[] data, int length) {
        DebugLogger.log("LEDCommandRequest onReceived:" + length);
        DebugLogger.log("Result received:" + HexUtils.bytesToHex(data));

        // Data that arrives with no request pending, such as a late reply after a timeout, is
        // discarded.
        if (expectedLength == -1) {
            DebugLogger.log("update skip");
            return;
        }

        synchronized (lock) {
            if (responseBytes == null) responseBytes = new ArrayList<Byte>();

            for (int i = 0; i < length; i++) {
                responseBytes.add(data[i]);
            }

            // For example, with 9 bytes expected, chunks of 4 and then 5 bytes bring the count to
            // 9 and wake the sender; resetting to -1 makes any further data be ignored.
            if ((responseBytes != null && expectedLength == 0) ||
                    (responseBytes != null && responseBytes.size() >= expectedLength)) {

                expectedLength = -1;
                lock.notify();
                DebugLogger.log("update notify");
            }
        }
    }


    @Override
    public boolean connect(int command) {
        return connectWithTimeout(command, 5000);
    }

    @Override
    public byte[] sendAndReceive(byte[] command, int timeoutMs, int offset) throws Exception {
        // With a sequenced client the bridge handles the whole exchange, and none of the fields
        // below are touched.
        if (bridge != null) return bridge.sendAndReceive(command, timeoutMs, offset);
        byte[] result;

        synchronized (connectLock) {
            // The state is reset and the command sent while holding the lock, so a reply cannot be
            // handled before the wait begins and its notify cannot be lost.
            synchronized (lock) {
                responseBytes = null;
                expectedLength = offset;
                connection.send(command);
                DebugLogger.log("---------wait lock:" + command);

                lock.wait(timeoutMs);
            }

            // Still null after the wait means no byte arrived within the timeout.
            if (responseBytes == null) {
                expectedLength = -1;
                throw new Exception("request time out:" + command + "!");
            }
            // Copies the collected bytes into an array; a reply longer than expected is returned
            // whole.
            result = new byte[responseBytes.size()];
            for (int i = 0; i < responseBytes.size(); i++) {
                result[i] = responseBytes.get(i);
            }

            // Clears the request state so later data is dropped.
            responseBytes = null;
            expectedLength = -1;
            return result;
        }
    }

    @Override
    public byte[] sendAndReceiveFixed(byte[] command, int offset) throws Exception {
        return sendAndReceive(command, 5000, offset);
    }

    public byte[] sendRequest(byte[] command, int timeout) throws Exception {
        return sendAndReceive(command, timeout, 0);
    }

    @Override
    public byte[] send(byte[] command) throws Exception {
        byte[] result = sendAndReceive(command, 5000, 0);
        return result;
    }

    @Override
    public synchronized void close() {
        // A connection still equal to the owner's client belongs to the owner and is left open;
        // either way this request drops its reference and its listener.
        if (connection != null && (owner == null || owner.getClient() != connection)) {
            DebugLogger.log("-------------close connect");
            connection.close();
            connection = null;
        }
        detach();
    }

    @Override
    public boolean connectWithTimeout(int port, final int timeoutMs) {
        // With a connected owner, no new connection is made.
        if (owner != null && owner.isConnected()) return true;

        DebugLogger.log("-------------connect");
        synchronized (connectLock) {
            connection = new TcpConnection(address, port) {
                @Override
                public void onStatusChanged(int state) {
                    // On status 2, a request that has already received bytes is woken early and
                    // returns what it has.
                    if (state == 2) {

                        synchronized (lock) {
                            if (responseBytes != null) {
                                lock.notify();
                            }
                        }
                    }
                }

                @Override
                public void onDataReceived(byte[] buff, int lenght) {

                    LedCommandRequest.this.onReceived(buff, lenght);
                }
            };
            // On Android 6.0 and later the socket is handed to NetworkBinder before connecting.
            if (Build.VERSION.SDK_INT >= 23) {
                NetworkBinder.getInstance().bindSocket(connection.getSocket());
            }
            connected = connection.connect();
            return connected;
        }
    }

    /**
     * Fire-and-forget send: the pending state is cleared first, so any reply is ignored.
     */
    public void writeData(byte[] packet) {
        responseBytes = null;
        expectedLength = -1;

        connection.sendAsync(packet);
    }

    public void sendData(byte[] packet) {
        responseBytes = null;
        expectedLength = -1;

        connection.send(packet);
    }

    public void detach() {
        connection = null;
        if (owner != null) owner.removeReceiveListener(this);
    }

    public LedControllerClient getOwner() {
        return owner;
    }

    public void setConnection(TcpConnection connection) {
        this.connection = connection;
    }

}
