/*
 * Reassembles device replies that can arrive in several chunks into one frame, checks it and hands
 * it to the listener as raw data or as a parsed state. onReceived collects chunks in the shared
 * pending buffer under the object lock. It discards that buffer when a header is invalid, a
 * checksum fails, an exception occurs or a frame has been handled, so the next chunk starts a new
 * frame. parseState checks a single array the same way without touching pending, and it returns a
 * state only while waitingResponse is false, setting that flag when it does.
 */
package app.device.link;

import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.COMM.SequencedDeviceClient;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import java.util.Arrays;

import app.core.CommandPackage;
import app.device.query.CommandBuilder;

public class BufferedDevice extends SequencedDeviceClient implements LedControllerClient.ReceiveListener {

    /**
     * Partial frame kept between onReceived calls; null means no frame is in progress.
     */
    private FrameBuffer pending;

    public BufferedDevice(String mac, BaseDeviceInfo info) {
        super(mac, info);
        addReceiveListener(this);
    }

    @Override
    public synchronized void onReceived(byte[] bytes, int length) {
        try {
            if (bytes == null || bytes.length == 0) return;
            // Trims the array to the reported length so that bytes past it are never appended to
            // the frame.
            bytes = Arrays.copyOf(bytes, length);
            if (pending == null) pending = new FrameBuffer(bytes);
            else pending.append(bytes);
            // Until a header can be judged, keep the bytes and wait for the next chunk.
            if (!pending.hasHeader()) return;
            if (!pending.isValid()) {
                pending = null;
                return;
            }
            if (!pending.isFrameComplete()) return;
            // drop the frame if its checksum does not match
            int sum = CommandBuilder.sumChecksum(pending.getBytes(), pending.getBytes().length - 1);
            if (sum != pending.checksum()) {
                pending = null;
                return;
            }
            DeviceListener l = getListener();
            byte[] data = pending.getBytes();
            if (l != null) {
                // Header-framed messages go out as payload plus frame type; messages starting with
                // the empty marker are parsed as a state; anything else is dropped.
                if (CommandPackage.startsWithHeader(data)) postData(CommandPackage.extractPayload(data), pending.getType());
                else if (CommandPackage.startsWithEmpty(data)) {
                    DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(CommandPackage.extractPayload(pending.getBytes()), false);
                    if (state != null) postState(state);
                }
            }
            // Reset even when there is no listener, so a handled frame is never appended to.
            pending = null;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while handling one chunk also drops the partial frame, so later chunks are
            // not appended to it.
            pending = null;
        }
    }

    @Override
    protected DeviceState parseState(byte[] bytes) {
        if (waitingResponse) return null;
        FrameBuffer buffer = new FrameBuffer(bytes);
        if (!buffer.hasHeader()) return null;
        if (!buffer.isValid()) return null;
        if (!buffer.isFrameComplete()) return null;
        DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(CommandPackage.extractPayload(buffer.getBytes()), false);
        if (state != null) waitingResponse = true;
        return state;
    }
}
