/*
 * Client for modules that get neither the buffered nor the framed handling. Every received chunk
 * is posted to the listener as raw data, and if it also parses as a state, a state change is
 * posted after it. Both posts go through a main-looper Handler, so they reach the listener on the
 * main thread in arrival order. Requests use the sync command, and parseState returns only the
 * first state it parses until disconnect clears stateReported.
 */
package app.device.link;

import android.os.Handler;
import android.os.Looper;

import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import java.util.Arrays;

import app.device.query.CommandBuilder;

public class HandlerDevice extends LedControllerClient implements LedControllerClient.ReceiveListener {

    private boolean stateReported = false;
    /**
     * Bound to the main looper, so listener callbacks never run on the receiving thread.
     */
    private Handler handler6 = new Handler(Looper.getMainLooper());

    public HandlerDevice(String mac, BaseDeviceInfo info) {
        super(mac, info);
        addReceiveListener(this);
    }

    private void dispatchData(DeviceListener l, byte[] data, int length) {
        l.onData(this, data, length);
    }

    private void dispatchState(DeviceListener l, DeviceState state) {
        l.onStateChanged(this, state);
    }

    @Override
    public void onReceived(byte[] bytes, int length) {
        DeviceListener l = getListener();
        if (l != null && bytes != null && length > 0) {
            // The data callback gets the array as passed in together with its length, while the
            // state parse below works on a trimmed copy.
            handler6.post(() -> dispatchData(l, bytes, length));
            DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(Arrays.copyOf(bytes, length), false);
            if (state != null) handler6.post(() -> dispatchState(l, state));
        }
    }

    @Override
    public void disconnect() {
        // Dropping queued posts stops callbacks from arriving after disconnect, and clearing the
        // flag lets the next connection report a state again.
        handler6.removeCallbacksAndMessages(null);
        stateReported = false;
        super.disconnect();
    }

    @Override
    protected int getPacketLength() {
        return 0;
    }

    @Override
    protected byte[] buildRequest() {
        return CommandBuilder.buildSyncCommand();
    }

    @Override
    protected DeviceState parseState(byte[] bytes) {
        if (stateReported) return null;
        DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(bytes, false);
        if (state != null) stateReported = true;
        return state;
    }
}
