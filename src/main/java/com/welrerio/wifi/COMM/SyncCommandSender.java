/*
 * Gives DeviceProtocol's send-and-wait calls on top of a sequenced transport. Each request
 * registers a ResponseListener with DeviceListenerRegistry, sends the bytes and records the
 * sequence number the transport returns. It then blocks in BlockingRequest until a packet with
 * that sequence arrives from the transport's device, or the timeout elapses.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import device.callback.DeviceListenerRegistry;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import request.BlockingRequest;
import request.RequestCallback;

public class SyncCommandSender implements DeviceProtocol {
    private ResponseListener _listener;
    private SequencedDeviceClient _transport;

    public SyncCommandSender(SequencedDeviceClient tcpTransport) {
        this._transport = tcpTransport;
    }

    /**
     * The listener is registered before sendData, and the sequence number from sendData becomes
     * the one handlePacket accepts.
     */
    private void send(byte[] cmdToSend, RequestCallback<byte[]> callback) {
        this._listener = new ResponseListener(callback);
        DeviceListenerRegistry.getInstance().register(this._listener);
        int seq = this._transport.sendData(cmdToSend);
        this._listener.setExpectedCmd(seq);
    }

    private void removeListener() {
        DeviceListenerRegistry.getInstance().unregister(this._listener);
    }

    @Override // com.welrerio.wifi.COMM.DeviceProtocol
    public boolean connect(int cmd) {
        return connectWithTimeout(cmd, 8000);
    }

    @Override // com.welrerio.wifi.COMM.DeviceProtocol
    public byte[] sendAndReceive(byte[] cmd, int timeoutMs, int cmdType) {
        // Only one listener is kept. A listener that completed normally stays registered until the
        // next call removes it here, and on timeout removeListener drops it.
        if (this._listener != null) {
            DeviceListenerRegistry.getInstance().unregister(this._listener);
        }

        return BlockingRequest.<byte[]>create(callback -> send(cmd, callback))
                .withTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .onTimeout(() -> removeListener())
                .execute();
    }

    @Override // com.welrerio.wifi.COMM.DeviceProtocol
    public byte[] sendAndReceiveFixed(byte[] cmdToSend, int cmdType) {
        // Fixed-timeout and plain sends both wait 8000 ms; cmdType is only passed through.
        return sendAndReceive(cmdToSend, 8000, cmdType);
    }

    @Override // com.welrerio.wifi.COMM.DeviceProtocol
    public byte[] send(byte[] lastCmd) {
        return sendAndReceive(lastCmd, 8000, 0);
    }

    @Override // com.welrerio.wifi.COMM.DeviceProtocol
    public void close() {
    }

    @Override // com.welrerio.wifi.COMM.DeviceProtocol
    public boolean connectWithTimeout(int seqNum, int param) {
        LedControllerClient controller = this._transport;
        return controller != null && controller.connected;
    }

    private class ResponseListener extends DeviceListenerRegistry.Listener {
        private RequestCallback<byte[]> callback;
        /**
         * Starts at 259 until setExpectedCmd stores the sequence number from the send.
         */
        private int expectedCmd = 259;

        public ResponseListener(RequestCallback<byte[]> callback) {
            this.callback = callback;
        }

        @Override // device.callback.DeviceListenerRegistry.Listener
        public boolean handlePacket(BaseDeviceInfo addr, byte[] packetData, int seqNum) {
            // A packet matches only if both the sequence number and the sender's MAC address equal
            // the transport device's, compared with Objects.equals; the callback is completed at
            // most once.
            boolean matched = this.expectedCmd == seqNum && Objects.equals(addr.getMacAddress(), SyncCommandSender.this._transport.getDeviceInfo().getMacAddress());
            if (matched && !this.callback.isCompleted()) {
                this.callback.complete(packetData);
            }
            return matched;
        }

        public void setExpectedCmd(int cmd) {
            this.expectedCmd = cmd;
        }
    }
}
