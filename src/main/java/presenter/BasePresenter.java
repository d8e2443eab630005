/*
 * Holds the screen plus the device lists that the MAC constructor fills once and never refreshes,
 * and the optional query loop that onStart creates and onStop tears down. Queued local sends
 * depend on that order: a package marked as a query command before onStart or after onStop is
 * dropped without notice. Direct local sends and all remote sends work at any time.
 */
package presenter;

import android.util.Log;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.QueuedCommandSender;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo.ConnectionStatus;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.activity.BaseActivity;

import java.util.ArrayList;

import app.scene.WebServiceClient;
import util.HexUtils;

/**
 * Presenter of a BaseActivity screen. The constructor with MAC addresses also resolves the
 * controlled devices and splits them into local and remote ones; sendCommands then sends local
 * packages directly (or through the query loop that runs between onStart and onStop) and remote
 * packages through the cloud.
 */
public class BasePresenter<V extends BaseActivity> {
    private static final String TAG = "BasePresenter";

    protected final V activity;
    /** The same screen as {@link #activity}; some presenters call it their view. */
    protected final V view;

    /**
     * Every resolved device, in the order of the MACs given; localDevices and remoteDevices are
     * subsets chosen by connection status.
     */
    protected final ArrayList<BaseDeviceInfo> devices = new ArrayList<>();
    protected final ArrayList<BaseDeviceInfo> localDevices = new ArrayList<>();
    protected final ArrayList<BaseDeviceInfo> remoteDevices = new ArrayList<>();
    /**
     * The MAC list exactly as passed in, including MACs that matched no device; null for the
     * screen-only constructor.
     */
    protected ArrayList<String> groupMacs;
    protected int deviceType;
    /**
     * Keeps this starting value when no MAC resolves to a device, since only a non-empty device
     * list overwrites it.
     */
    protected int wiringType = 5;

    /**
     * Non-null only between onStart and onStop.
     */
    private QueuedCommandSender commandQuery;

    public BasePresenter(V activity) {
        this.activity = activity;
        this.view = activity;
    }

    /**
     * MACs that resolve to no known device are skipped; type and wiring come from the first
     * device found.
     */
    public BasePresenter(V activity, ArrayList<String> macs) {
        this(activity);
        this.groupMacs = macs;
        ConnectionManager manager = ConnectionManager.getCurrent();
        // Without a connection manager or a MAC list, all three device lists stay empty.
        if (macs != null && manager != null) {
            for (String mac : macs) {
                BaseDeviceInfo device = manager.findDeviceInfoByMacAddress(mac);
                if (device != null) {
                    devices.add(device);
                }
            }
        }
        for (BaseDeviceInfo device : devices) {
            ConnectionStatus status = device.getConnectionStatus();
            // Devices with any other status land in devices only and in neither subset.
            if (status == ConnectionStatus.OnLineLocal_Wifi || status == ConnectionStatus.OnlineLocal_BLE) {
                localDevices.add(device);
            } else if (status == ConnectionStatus.OnLineRemoteOnly) {
                remoteDevices.add(device);
            }
        }
        // With mixed devices only the first one's type and wiring count; without any device,
        // deviceType stays 0.
        if (!devices.isEmpty()) {
            deviceType = devices.get(0).getDeviceType();
            wiringType = devices.get(0).getWiringType();
        }
    }

    /**
     * Starts the loop that sends queued local packages every 100 ms, keeping only the newest.
     */
    public void onStart() {
        // Stopping first means a second onStart replaces the loop instead of leaving two running.
        onStop();
        commandQuery = new QueuedCommandSender() {
            @Override
            public void TimeToSendCommandPackageBase(CommandPackage commands) {
                // Queued packages reach only the local sender, so they never go to the cloud.
                sendToLocalDevices(commands);
            }
        };
        commandQuery.StartSendQuery(100, 1);
    }

    public void onStop() {
        if (commandQuery != null) {
            // Clearing the field after stop makes repeated onStop calls harmless and turns later
            // queued sends into no-ops.
            commandQuery.stop();
            commandQuery = null;
        }
    }

    /**
     * With isQueryCommand the local package goes to the query loop (only while started), otherwise
     * it is sent at once. A remote package with items is sent as one cloud batch; its result is
     * not reported.
     */
    public void sendCommands(CommandPackage local, CommandPackage remote, boolean isQueryCommand) {
        if (local != null) {
            if (!isQueryCommand) {
                sendToLocalDevices(local);
            } else if (commandQuery != null) {
                commandQuery.addCommandPackageToQuery(local);
            }
        }
        // An empty remote package makes no cloud call at all.
        if (remote != null && !remote.getDeviceCommandItems().isEmpty()) {
            ArrayList<SODataCommandItem> items = new ArrayList<>();
            for (CommandPackage.CommandItem item : remote.getDeviceCommandItems()) {
                // Items without bytes are skipped, so if no item has bytes the batch is still
                // sent, just empty.
                if (item.commandBytes != null) {
                    SODataCommandItem x = new SODataCommandItem();
                    x.macAddress = item.device.getMacAddress();
                    // Each item becomes its device's MAC plus the bytes as a hex string.
                    x.hexData = HexUtils.bytesToHex(item.commandBytes);
                    items.add(x);
                }
            }
            // The outcome is only logged and never returned to the caller.
            WebServiceClient.sendCommandBatch(items).subscribe(
                    ok -> Log.d(TAG, "remote commands sent: " + ok),
                    error -> Log.w(TAG, "remote commands failed", error));
        }
    }

    private static void sendToLocalDevices(CommandPackage commands) {
        ConnectionManager manager = ConnectionManager.getCurrent();
        // Without a current connection manager the package is discarded.
        if (manager == null) {
            return;
        }
        for (CommandPackage.CommandItem item : commands.getDeviceCommandItems()) {
            // Items lacking bytes are skipped; the others go to their own device one by one in
            // list order.
            if (item.commandBytes != null) {
                manager.sendDataByDevice(item.device, item.commandBytes);
            }
        }
    }
}
