/*
 * Keeps at most one WifiDevice per device id in each of two concurrent maps, and picks the map by
 * whether the protocol version is above 1. Every method takes the class lock, so the
 * lookup-then-create in getOrCreateClient cannot race with a removal or another creation for the
 * same id.
 */
package device.wifi;

import android.util.Log;

import com.example.blelibrary.scan.LEDNetWFDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Static registry of device clients keyed by device id; protocol version > 1 uses RouterWifiDevice, otherwise LegacyWifiDevice.
public class WifiDeviceRegistry {
    private static final String TAG = "oa.l";

    /**
     * The version threshold decides the map, so one id can hold an entry in each map.
     */
    private static final Map<String, WifiDevice> highBandClients = new ConcurrentHashMap<>();
    private static final Map<String, WifiDevice> lowBandClients  = new ConcurrentHashMap<>();

    /**
     * Closes every client but leaves the entries in place. A later getOrCreateClient returns the
     * same closed instance, and its connect() then builds a new client.
     */
    public static void disconnectAll() {
        synchronized (WifiDeviceRegistry.class) {
            for (Map.Entry<String, WifiDevice> e : highBandClients.entrySet()) {
                e.getValue().close();
                Log.e(TAG, "disconnect " + e.getKey());
            }
            for (Map.Entry<String, WifiDevice> e : lowBandClients.entrySet()) {
                e.getValue().close();
                Log.e(TAG, "disconnect " + e.getKey());
            }
        }
    }

    public static void removeDevice(LEDNetWFDevice device) {
        removeClient(device.getId(), device.getProtocolVersion());
    }

    /**
     * band is compared against the same threshold as in getOrCreateClient, so passing the protocol
     * version finds the map the client was stored in. An unknown id does nothing.
     */
    public static void removeClient(String id, int band) {
        synchronized (WifiDeviceRegistry.class) {
            WifiDevice client;
            if (band > 1) {
                client = highBandClients.get(id);
                highBandClients.remove(id);
            } else {
                client = lowBandClients.get(id);
                lowBandClients.remove(id);
            }
            if (client != null) client.close();
        }
    }

    public static WifiDevice getOrCreateClient(LEDNetWFDevice device) {
        synchronized (WifiDeviceRegistry.class) {
            if (device.getProtocolVersion() > 1) {
                WifiDevice c = highBandClients.get(device.getId());
                if (c != null) return c;
                c = new RouterWifiDevice(device);
                highBandClients.put(device.getId(), c);
                return c;
            } else {
                WifiDevice c = lowBandClients.get(device.getId());
                if (c != null) return c;
                c = new LegacyWifiDevice(device);
                lowBandClients.put(device.getId(), c);
                return c;
            }
        }
    }

    public static WifiDevice getClient(String id, int band) {
        synchronized (WifiDeviceRegistry.class) {
            return band > 1 ? highBandClients.get(id) : lowBandClients.get(id);
        }
    }
}
