/*
 * Process-wide, lazily created registry of packet listeners. dispatch hands each packet from a
 * client to every listener registered at that moment, and each listener gets its own copy of the
 * data. A listener that returns true is removed afterwards, so it handles one matching packet. All
 * three methods lock the same instance, so listeners run while that lock is held.
 */
package device.callback;

import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DeviceListenerRegistry {
    private static DeviceListenerRegistry instance;
    public abstract static class Listener {
        public abstract boolean handlePacket(BaseDeviceInfo device, byte[] full_frame, int full_frame_size);
    }

    private Set<Listener> listeners = new HashSet<Listener>();

    public static DeviceListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (DeviceListenerRegistry.class) {
                if (instance == null) {
                    instance = new DeviceListenerRegistry();
                }
            }
        }
        return instance;
    }

    public synchronized void register(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void dispatch(LedControllerClient client, byte[] data, int length) {
        // Iterating over a copy lets unregister run inside the loop without a
        // ConcurrentModificationException.
        Set<Listener> current_listeners = new HashSet<>(listeners);

        for (Listener listener : current_listeners) {
            if (listener.handlePacket(client.getDeviceInfo(), Arrays.copyOf(data, data.length), length)) {
                unregister(listener);
            }
        }
    }

    public synchronized void unregister(Listener listener) {
        listeners.remove(listener);
    }
}
