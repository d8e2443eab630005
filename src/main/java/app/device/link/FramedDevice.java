/*
 * Treats each received chunk as one complete message, with nothing buffered across calls.
 * Header-framed messages reach the listener as payload plus a type byte, and unframed messages
 * starting with 0x81 reach it as a parsed state. parseState unwraps a framed message when it can
 * and returns a state only while waitingResponse is false.
 */
package app.device.link;

import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.COMM.SequencedDeviceClient;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import java.util.Arrays;

import app.core.CommandPackage;
import app.device.query.CommandBuilder;

public class FramedDevice extends SequencedDeviceClient implements LedControllerClient.ReceiveListener {

    public FramedDevice(String mac, BaseDeviceInfo info) {
        super(mac, info);
        addReceiveListener(this);
    }

    @Override
    public synchronized void onReceived(byte[] bytes, int length) {
        DeviceListener l = getListener();
        // Nothing is parsed without a listener, since the results would have nowhere to go.
        if (bytes == null || l == null || length <= 0) return;
        bytes = Arrays.copyOf(bytes, length);
        if (CommandPackage.startsWithHeader(bytes)) {
            byte[] payload = CommandPackage.extractPayload(bytes);
            // The type is read from index 7 of the whole framed message, not of the payload; a
            // null payload drops the message.
            if (payload != null) postData(payload, bytes[7]);
        } else if (bytes[0] == (byte) 0x81) {
            DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(bytes, false);
            if (state != null) postState(state);
        }
    }

    @Override
    protected DeviceState parseState(byte[] bytes) {
        if (waitingResponse) return null;
        if (CommandPackage.startsWithHeader(bytes)) {
            byte[] extract = CommandPackage.extractPayload(bytes);
            // If extraction fails, the raw bytes are parsed as they are.
            if (extract != null) bytes = extract;
        }
        DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(bytes, false);
        if (state != null) waitingResponse = true;
        return state;
    }
}
