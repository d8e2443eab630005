/*
 * LED controller client whose frames come from FrameCodec with a per-send sequence number, so
 * replies can be matched to requests. Outgoing status queries and sendData payloads are wrapped
 * with frame type 2 for RGBW modules and 1 otherwise. Data and state notices are posted to the
 * main looper through handler2, and disconnect clears any still queued. FrameBuffer gathers
 * received bytes and reads the frame length from the header.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welrerio.hagallbjarkan.utils.ByteUtil;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import app.device.query.CommandBuilder;

import protocol.FrameCodec;

public abstract class SequencedDeviceClient extends LedControllerClient {
    /**
     * Separate from DeviceTransport's counter; wraps from 127 to -128.
     */
    private static byte sequence = 0;
    protected boolean waitingResponse = false;
    private Handler handler2 = new Handler(Looper.getMainLooper());

    public SequencedDeviceClient(String ip, BaseDeviceInfo deviceInfo) {
        super(ip, deviceInfo);
    }

    private void dispatchData(byte[] data, int len) {
        LedControllerClient.DeviceListener listener = getListener();
        if (listener != null) {
            listener.onData(this, data, len);
        }
    }

    private void dispatchState(DeviceState state) {
        LedControllerClient.DeviceListener listener = getListener();
        if (listener != null) {
            listener.onStateChanged(this, state);
        }
    }

    private static byte nextSequence() {
        //每次发送数据，返回一个序列号
        synchronized (SequencedDeviceClient.class) {
            return sequence++;
        }
    }

    protected void postData(byte[] data, int len) {
        handler2.post(() -> dispatchData(data, len));

    }

    protected void postState(DeviceState state) {
        handler2.post(() -> dispatchState(state));


    }

    @Override
    public void disconnect() {
        // Drops queued postData and postState callbacks, so none reach the listener after
        // disconnect.
        handler2.removeCallbacksAndMessages(null);
        waitingResponse = false;
        super.disconnect();
    }


    @Override
    protected byte[] buildRequest() {
        if (getDeviceInfo().getModuleType() != null && getDeviceInfo().getModuleType().isRgbw()) {
            return FrameCodec.wrap(CommandBuilder.buildStatusQuery(getDeviceInfo().getModuleType().isRgbw()), 1, nextSequence(), 2);
        } else {
            // Module type is null or not RGBW here, so the non-RGBW query is built.
            return FrameCodec.wrap(CommandBuilder.buildStatusQuery(false), 1, nextSequence(), 1);
        }
    }

    @Override
    protected int getPacketLength() {
        // With 0, the base onDataReceived parses every received chunk at once, since any buffer
        // size is at least 0.
        return 0;
    }

    /**
     * Returns the sequence as an int, so byte values past 127 come back negative, such as -128. A
     * sequence is used up even when the base class drops the data while disconnected.
     */
    @Override
    public int sendData(byte[] data) {
        byte seq = nextSequence();
        if (getDeviceInfo().getModuleType() != null && getDeviceInfo().getModuleType().isRgbw()) {
            data = FrameCodec.wrap(data, 1, seq, 2);
        } else {
            data = FrameCodec.wrap(data, 1, seq, 1);
        }

        Log.i("qxr", "sendData: " + ByteUtil.bytesToHexString(data));
        super.sendData(data);
        // 返回发送序列号,用于匹配应答数据包的sequence
        return seq;
    }

    public static class FrameBuffer {
        private byte[] buffer;

        public FrameBuffer(byte[] initialData) {
            buffer = initialData;
        }

        public void append(byte[] data) {
            byte[] current = this.buffer;
            byte[] newBuffer = new byte[current.length + data.length];
            System.arraycopy(current, 0, newBuffer, 0, current.length);
            System.arraycopy(data, 0, newBuffer, this.buffer.length, data.length);
            this.buffer = newBuffer;
        }

        /**
         * getFrameLength reads indexes 8 and 9, so it is only safe to call once this returns true.
         */
        public boolean hasHeader() {
            return buffer.length > 10;
        }

        /**
         * Reads the last byte of the frame, so it needs isFrameComplete to be true first.
         */
        public byte checksum() {
            return buffer[getFrameLength() - 1];
        }

        // 10 字节帧头 + 数据长度 + 1 字节校验和
        public int getFrameLength() {
            // The length field is big-endian in bytes 8 and 9: 0x00, 0x05 gives 5 + 10 + 1 = 16
            // bytes.
            int high = (buffer[8] & 0xFF) << 8;
            return (buffer[9] & 0xFF | high) + 10 + 1;
        }

        public byte[] getBytes() {
            return buffer;
        }

        public int getType() {
            return buffer[7];
        }

        public boolean isFrameComplete() {
            return buffer.length >= getFrameLength();
        }

        public boolean isValid() {
            return FrameCodec.isValidFrame(buffer) || FrameCodec.isValidExtendedFrame(buffer);
        }
    }
}
