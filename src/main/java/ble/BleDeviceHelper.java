/*
 * Keeps a static, MAC-keyed table of BLE links shared by all callers. connect creates a Link and a
 * client. The client's connection callback sets the link's connected flag and the device's BLE
 * status, and on each connect it queries the light state and pushes it to the device and the
 * listener. Senders, BleDeviceProtocol and BleTransport reach a client only through
 * getConnectedClient, so they see nothing until the link is up. disconnectDevice, removeFromCache
 * and release drop entries, and refreshDevice swaps the device object a link reports to.
 */
package ble;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;
import com.welrerio.wifi.activity.DeviceSetup.ble.ActivitySettingConnectRouterForBle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.device.query.CommandBuilder;
import device.wifi.WifiDevice;
import device.wifi.WifiDeviceRegistry;
import network.CurrentWifiReader;

/**
 * The BLE links to saved devices, one per MAC: connects them, keeps the device's BLE status and
 * light state up to date, and carries commands to them.
 */
public class BleDeviceHelper {
    private static final String TAG = "BleDeviceHelper";

    /**
     * Static, so one link per MAC outlives any single screen; the concurrent map lets lookups run
     * while other calls add or remove entries.
     */
    private static final Map<String, Link> links = new ConcurrentHashMap<>();

    public interface BleConnectionListener {
        void onStateChange(DeviceState state);

        void onConnect();

        void onDisconnect();
    }

    private static class Link {
        final LEDNetWFDevice bleDevice;
        final WifiDevice client;
        final BleConnectionListener listener;
        /**
         * Volatile because refreshDevice can replace it while the connection and state callbacks
         * read it.
         */
        volatile BaseDeviceInfo device;
        /**
         * Written only by the connection callback; it is false from creation until the client
         * reports the link up.
         */
        volatile boolean connected;

        Link(LEDNetWFDevice bleDevice, WifiDevice client, BaseDeviceInfo device, BleConnectionListener listener) {
            this.bleDevice = bleDevice;
            this.client = client;
            this.device = device;
            this.listener = listener;
        }
    }

    /**
     * Opens a link to the device unless one is up already; the listener hears of the link and of
     * the light state read once it is up.
     */
    public static void connect(BleWifiInfo bleWifiInfo, BaseDeviceInfo device, BleConnectionListener listener) {
        String mac = bleWifiInfo.getMacAddress();
        Link existing = links.get(mac);
        // Only a link that is up is kept; an entry that is still connecting is replaced by a new
        // Link and a new client connect.
        if (existing != null && existing.connected) {
            return;
        }
        LEDNetWFDevice bleDevice = bleWifiInfo.toLedNetDevice();
        WifiDevice client = WifiDeviceRegistry.getOrCreateClient(bleDevice);
        Link link = new Link(bleDevice, client, device, listener);
        // Stored before connecting so getConnectedClient and refreshDevice find the entry; senders
        // still get null until connected turns true.
        links.put(mac, link);
        // The status stays at connecting until the callback sets it online or offline.
        device.setBleStatus(BaseDeviceInfo.ConnectionStatusBle.BleConnecting);
        client.setConnectionCallback(connected -> {
            onConnectionChanged(link, connected);
            // the callback stays registered for every later change of the link
            return false;
        });
        client.connect();
    }

    private static void onConnectionChanged(Link link, boolean connected) {
        link.connected = connected;
        if (connected) {
            link.device.setBleStatus(BaseDeviceInfo.ConnectionStatusBle.BleOnline);
            link.listener.onConnect();
            // The state is read on every reconnect, so the device's state is current again after
            // each drop.
            queryState(link);
        } else {
            link.device.setBleStatus(BaseDeviceInfo.ConnectionStatusBle.BleOffline);
            link.listener.onDisconnect();
        }
    }

    private static void queryState(Link link) {
        link.client.sendControl(CommandBuilder.queryStateCommand(), bytes -> {
            // A reply that does not parse gives null and is ignored, so the device and listener
            // keep the previous state.
            DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(bytes, false);
            if (state != null) {
                link.device.setDeviceState(state);
                link.listener.onStateChange(state);
            }
        }, error -> Log.w(TAG, "state query failed: " + error.getMessage()));
    }

    /** The client of the device's link while it is up, else null. */
    static WifiDevice getConnectedClient(String mac) {
        Link link = mac == null ? null : links.get(mac);
        return link != null && link.connected ? link.client : null;
    }

    /** Sends a command without waiting for an answer; nothing is sent without a link. */
    public static void sendBytes(String mac, byte[] bytes) {
        WifiDevice client = getConnectedClient(mac);
        if (client != null) {
            client.control(bytes);
        }
    }

    public static void sendData(String mac, byte[] bytes) {
        sendBytes(mac, bytes);
    }

    /** Tells the device to end the link and closes it. */
    public static void disconnectDevice(String mac) {
        Link link = links.remove(mac);
        if (link != null) {
            // Removed from the table first so no sender picks up the client while it disconnects;
            // the client is closed only in the disconnect callback.
            link.client.disconnect(v -> link.client.close());
        }
    }

    /** Forgets the device's link and its client. */
    public static void removeFromCache(BaseDeviceInfo device) {
        Link link = links.remove(device.getMacAddress());
        if (link != null) {
            // Only the registry entry is removed here; the client gets no disconnect or close
            // call.
            WifiDeviceRegistry.removeDevice(link.bleDevice);
        }
    }

    /** A device added anew takes over the link to its MAC, and reads the light state again. */
    public static void refreshDevice(BaseDeviceInfo device) {
        Link link = links.get(device.getMacAddress());
        if (link == null) {
            return;
        }
        link.device = device;
        if (link.connected) {
            // Set here because the new device object never saw the earlier connect callback that
            // set the status online.
            device.setBleStatus(BaseDeviceInfo.ConnectionStatusBle.BleOnline);
            queryState(link);
        }
    }

    /** Closes every link. */
    public static void release() {
        // Clients are closed without a disconnect request, and the devices' BLE status is left as
        // it was.
        for (Link link : links.values()) {
            link.client.close();
        }
        links.clear();
    }

    /** The last four hex digits of a MAC, e.g. "C8:47:8C:12:AB:CD" gives "ABCD". */
    public static String getMacSuffix(String mac) {
        if (mac == null) {
            return "";
        }
        String hex = mac.replace(":", "").toUpperCase();
        // A MAC of four or fewer hex digits comes back whole, and null gives "".
        return hex.length() > 4 ? hex.substring(hex.length() - 4) : hex;
    }

    /** Opens the screen that gives a BLE-linked device a router to join. */
    public static void connectToRouter(Activity activity, BaseDeviceInfo device) {
        Link link = links.get(device.getMacAddress());
        // Any entry in the table, up or not, lets the screen open, since the screen needs the
        // link's scanned device.
        if (link == null) {
            Log.w(TAG, "no BLE link to " + device.getMacAddress());
            return;
        }
        Intent intent = new Intent(activity, ActivitySettingConnectRouterForBle.class);
        intent.putExtra("configDevice", new BleWifiInfo(link.bleDevice));
        intent.putExtra("BaseDeviceInfo", device);
        // The name of the phone's current network goes along under "FromSSID".
        intent.putExtra("FromSSID", new CurrentWifiReader(activity).getSsid());
        intent.putExtra("MAC_ID", device.getMacAddress());
        intent.putExtra("ConnectionError", new ConnectRemoteErrorBean());
        activity.startActivity(intent);
    }

    /** Binding a BLE-linked device to the cloud goes through the same router screen. */
    public static void openBleSetting(Activity activity, BaseDeviceInfo device) {
        connectToRouter(activity, device);
    }
}
