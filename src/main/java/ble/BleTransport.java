/*
 * Frames a request with a fresh sequence number, sends it as a raw request over the BLE link's
 * client, and decodes the hex reply as a frame whose body is returned. send wraps this in an
 * Observable that runs on the I/O pool, times out, retries and delivers on the main thread. The
 * sequence counter is static, so all instances share it.
 */
package ble;

import com.example.blelibrary.protocol.standard.Response;
import com.welrerio.wifi.COMM.Transport;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import device.wifi.WifiDevice;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import util.HexUtils;

/**
 * The framed transport of newer devices over their BLE link: the same frame as DeviceTransport
 * (B0 B1 B2 B3, command, 0x01, sequence, length, body, sum checksum), sent as a raw request whose
 * answer is a frame too.
 */
@SuppressWarnings("deprecation")
public class BleTransport implements Transport {
    private static final int HEADER_LENGTH = 10;
    /**
     * Stays within byte range: the value after 127 is -128.
     */
    private static byte sequence = 0;

    private final BaseDeviceInfo device;

    public BleTransport(BaseDeviceInfo device) {
        this.device = device;
    }

    @Override
    public Observable<byte[]> send(int command, byte[] body, int timeout, int retry) {
        // fromCallable defers the exchange until subscription. Because timeout comes before retry,
        // each attempt gets its own timeout, and retry(n) allows n further attempts, each with a
        // new sequence number.
        return Observable.fromCallable(() -> exchange(command, body))
                .subscribeOn(Schedulers.io())
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .retry(retry)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private byte[] exchange(int command, byte[] body) throws IOException {
        WifiDevice client = BleDeviceHelper.getConnectedClient(device.getMacAddress());
        if (client == null) {
            throw new IOException("No BLE link to " + device.getMacAddress());
        }
        Response<String> response = client.sendRaw(frame(command, nextSequence(), body));
        if (response == null || response.getPayload() == null) {
            throw new IOException("No answer from " + device.getMacAddress());
        }
        // The payload arrives as a hex string, so it is turned into bytes before the frame is
        // checked.
        return unframe(HexUtils.hexToBytes(response.getPayload()));
    }

    private static synchronized byte nextSequence() {
        return ++sequence;
    }

    static byte[] frame(int command, byte seq, byte[] body) {
        // Ten header bytes, then the body, then one checksum byte: a 2-byte body gives a 13-byte
        // frame.
        byte[] frame = new byte[HEADER_LENGTH + body.length + 1];
        frame[0] = (byte) 0xB0;
        frame[1] = (byte) 0xB1;
        frame[2] = (byte) 0xB2;
        frame[3] = (byte) 0xB3;
        // High byte first, and only the low 16 bits are kept: command 0x0102 becomes 0x01, 0x02.
        frame[4] = (byte) (command >> 8);
        frame[5] = (byte) command;
        frame[6] = 0x01;
        frame[7] = seq;
        frame[8] = (byte) (body.length >> 8);
        frame[9] = (byte) body.length;
        System.arraycopy(body, 0, frame, HEADER_LENGTH, body.length);
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }

    /** The body of an answer frame; a frame that is cut short or fails its checksum is an error. */
    static byte[] unframe(byte[] frame) throws IOException {
        if (frame == null || frame.length < HEADER_LENGTH + 1) {
            throw new IOException("Answer too short");
        }
        int length = ((frame[8] & 0xFF) << 8) | (frame[9] & 0xFF);
        // The declared length must fit in what arrived, and any bytes after the checksum are
        // ignored; length bytes 0x01, 0x04 mean a 260-byte body and a frame of at least 271 bytes.
        if (frame.length < HEADER_LENGTH + length + 1 || frame[HEADER_LENGTH + length] != checksum(frame, HEADER_LENGTH + length)) {
            throw new IOException("Answer frame is broken");
        }
        return Arrays.copyOfRange(frame, HEADER_LENGTH, HEADER_LENGTH + length);
    }

    private static byte checksum(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            // Bytes are added as signed values, but only the low 8 bits are kept, which equals the
            // unsigned sum mod 256: 0xFF and 0x02 give -1 + 2 = 1.
            sum += data[i];
        }
        return (byte) sum;
    }
}
