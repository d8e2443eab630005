/*
 * Shows a single settings row for the power-up state of each channel of a group of switch devices
 * whose MAC addresses arrive in the intent. The MACs are resolved through ConnectionManager, and
 * one reachable member is picked to query: a local WiFi or BLE device is preferred over a
 * remote-only one. States are loaded with LoadStatesTask for local devices or a web service
 * command for remote ones. The result map is kept in electrifyStates and turned into a summary
 * string stored on the ElectrifyState held in loadState, which refreshItems shows in the row.
 * After a successful load, tapping the row opens a channel popup, and the confirmed states are
 * sent separately to local and remote-only members.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.ui.list.MenuAdapter;
import app.scene.WebServiceClient;
import callback.RequestErrorCallback;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.FourParamCommand;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.SwitchDeviceInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.util.ArrayList;

import app.music.ListItem;

import app.popup.ElectrifyChannelPopup;

import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;

import result.Result2;

import util.HexUtils;

public class ActivitySettingSwitch extends ActivityBase {

    /**
     * Serves both as the load status of the row (loading, failed, success) and as the per-channel
     * power-up modes, whose values are what FourParamCommand receives. The names are read through
     * App.getInstance() once, when the enum class initialises.
     */
    public enum ElectrifyState {
        STATE_LOADING(0, App.getInstance().getString(R.string.electrify_state_loading)),
        STATE_FAILED(-1, App.getInstance().getString(R.string.electrify_state_failed)),
        STATE_SUCCESS(1, ""),

        STATE_AlWAYS_ON(0x0F, App.getInstance().getString(R.string.electrify_state_on)),
        STATE_ALWAYS_OFF(0xFF, App.getInstance().getString(R.string.electrify_state_off)),
        STATE_KEEP(0xF0, App.getInstance().getString(R.string.electrify_state_keep));

        int value;
        String name;

        ElectrifyState(int value, String name) {
            this.name = name;
            this.value = value;
        }

        /**
         * Linear search over all constants; an unknown value returns null. Example:
         * fromValue(0xF0) returns STATE_KEEP, while fromValue(2) returns null.
         */
        public static ElectrifyState fromValue(int value) {
            for (ElectrifyState electrifyState : values()) {
                if (value == electrifyState.getValue()) {
                    return electrifyState;
                }
            }

            return null;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Enum constants are single shared instances, so this changes the name of that constant
         * for every user in the process. applyStates relies on this to put the summary text on
         * STATE_SUCCESS.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Read from the "GROUP_DEVICE_MAC" extra; stays null when the extra is absent.
     */
    private ArrayList<String> groupMacs;
    private int deviceType;

    /**
     * Holds only the MACs that ConnectionManager could resolve, in intent order. Its first entry
     * supplies the channel count.
     */
    private ArrayList<BaseDeviceInfo> devices = new ArrayList<>();
    private ArrayList<ListItem> items = new ArrayList<>();
    private BaseDeviceInfo currentDevice;
    /**
     * Starts as STATE_LOADING, and the single row always displays this constant's current name.
     */
    private ElectrifyState loadState = ElectrifyState.STATE_LOADING;
    private MenuAdapter itemAdapter;
    private ListView listView;
    private ActivitySettingSwitch self;
    private Toolbar toolbar;
    private LinearLayout rootLayout;
    /**
     * The per-channel map from the last successful load or save, passed to the popup as its
     * initial selection.
     */
    private SparseArray<ElectrifyState> electrifyStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_switch);
        // Set before readIntentAndSetup, which passes it to MenuAdapter.
        self = this;

        // initViews must come first because readIntentAndSetup sets the adapter on listView.
        initViews();
        readIntentAndSetup();
        // finish() inside readIntentAndSetup does not end onCreate, so this check keeps loadStates
        // from running on a null device.
        if (currentDevice != null) {
            loadStates(currentDevice);
        }
    }

    private void readIntentAndSetup() {
        Intent intent = getIntent();
        groupMacs = intent.getStringArrayListExtra("GROUP_DEVICE_MAC");
        deviceType = intent.getIntExtra("DEVICE_TYPE", 0);

        if (groupMacs != null) {
            for (String mac : groupMacs) {
                // Without a ConnectionManager, devices stays empty and the screen closes below.
                if (ConnectionManager.getCurrent() != null) {
                    BaseDeviceInfo deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(mac);
                    if (deviceInfo != null) {
                        devices.add(deviceInfo);
                    }
                }
            }
        }

        // currentDevice may be null when no member is online. addPowerStateItem and loadStates
        // dereference it, so a fully offline group closes the screen here.
        this.currentDevice = findCurrentDevice();
        if (this.currentDevice == null) {
            finish();
            return;
        }
        addPowerStateItem(this.currentDevice);

        itemAdapter = new MenuAdapter(self, items);
        itemAdapter.setListener(new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                ActivitySettingSwitch.this.onItemClick(item);
            }
        });
        listView.setAdapter(itemAdapter);
    }

    private void addPowerStateItem(BaseDeviceInfo cacheDevice) {
        // Row id 0 is the one onItemClick reacts to; its subtitle is the current name of
        // loadState.
        items.add(new ListItem(0, getString(R.string.txt_power_up_state), loadState.getName(), true, cacheDevice.isOnline()));
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lv_setting);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
    }

    private void loadStates(BaseDeviceInfo cacheDevice) {

        // Local statuses are queried through a background task, remote-only through the web
        // service. Any other status closes the screen.
        if (cacheDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi ||
                cacheDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            loadStatesLocal(cacheDevice);
        } else if (cacheDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            loadStatesRemote(cacheDevice);
        } else {
            finish();
        }
    }

    private void loadStatesLocal(BaseDeviceInfo cacheDevice) {
        // Both callbacks run on the main thread from onPostExecute, so they can update the list
        // directly.
        new LoadStatesTask(cacheDevice, new LoadStatesTask.LoadStatesCallback() {
            @Override
            public void onFailed() {
                loadState = ElectrifyState.STATE_FAILED;
                refreshItems();
            }

            @Override
            public void onSucceeded(SparseArray<ElectrifyState> content) {
                loadState = ElectrifyState.STATE_SUCCESS;

                applyStates(content);
                refreshItems();
            }
        }).execute();
    }

    private void loadStatesRemote(BaseDeviceInfo cacheDevice) {
        showLoading();
        byte[] command = CommandBuilder.buildSwitchCommand(true);
        // The reply arrives as a hex string, which is decoded to bytes before parsing.
        WebServiceClient.sendRequestCommand(cacheDevice.getMacAddress(), command, 0x07)
                .subscribe(result -> onStatesReceived(result), new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException ex) {

                        dismissLoading();
                        loadState = ElectrifyState.STATE_FAILED;
                        refreshItems();
                    }
                });
    }

    private void onStatesReceived(String result) {
        dismissLoading();

        SparseArray<ElectrifyState> dictionary = CommandBuilder.ResponseParser.parseElectrifyStates(HexUtils.hexToBytes(result));
        // When the parser returns null, the loading dialog is dismissed but loadState is
        // unchanged. The row keeps its loading text, and taps do nothing.
        if (dictionary != null) {
            loadState = ElectrifyState.STATE_SUCCESS;
            applyStates(dictionary);
            refreshItems();
        }
    }

    private void onItemClick(ListItem item) {

        if (item.id == 0) {
            // Tapping edits only after a successful load. After a failure it retries over the
            // path that matches the device's connection.
            if (loadState == ElectrifyState.STATE_SUCCESS) {
                saveStates();
            } else if (loadState == ElectrifyState.STATE_FAILED) {
                loadStates(this.currentDevice);
            }
        }
    }

    private void refreshItems() {
        items.clear();
        // The row is always rebuilt from currentDevice, the member that was queried.
        addPowerStateItem(this.currentDevice);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the summary from the map's keys 1 to 4, according to the channel count. Example: two
     * channels with {1: STATE_AlWAYS_ON, 2: STATE_KEEP} give "①:" plus the on name, then ", ②:"
     * plus the keep name. A channel count other than 1, 2 or 4 leaves the summary empty.
     */
    private void applyStates(SparseArray<ElectrifyState> content) {
        String nameStates = "";
        this.electrifyStates = content;

        // The cast requires the first group member to be a SwitchDeviceInfo, and its channel count
        // is used for the whole group.
        SwitchDeviceInfo cacheDevice = (SwitchDeviceInfo) devices.get(0);
        if (cacheDevice.getChannelCount() == 1) {
            nameStates = content.get(1).getName();
        } else if (cacheDevice.getChannelCount() == 2) {
            nameStates = "①:" + content.get(1).getName() + ", "
                    + "②:" + content.get(2).getName();
        } else if (cacheDevice.getChannelCount() == 4) {
            nameStates = "①:" + content.get(1).getName() + ", "
                    + "②:" + content.get(2).getName() + ", "
                    + "③:" + content.get(3).getName() + ", "
                    + "④:" + content.get(4).getName();
        }

        loadState.setName(nameStates);
    }

    private void saveStates() {
        SwitchDeviceInfo cacheDevice = (SwitchDeviceInfo) devices.get(0);

        // The popup is sized by that channel count and starts from electrifyStates.
        ElectrifyChannelPopup sheetPopup = new ElectrifyChannelPopup(this, cacheDevice.getChannelCount()) {
            @Override
            public void onChannelStatesConfirmed(SparseArray<ElectrifyState> channelStates) {
                showLoadingWithMessage(ActivitySettingSwitch.this.getString(R.string.str_Saving));
                ArrayList<BaseDeviceInfo> onlineDevices = getLocalDevices();
                ArrayList<BaseDeviceInfo> onlineDevicesRemote = getRemoteDevices();

                // Keys 1 to 4 are read regardless of channel count, so the confirmed map must hold
                // all four. The same four values go in one command for local members and one for
                // remote-only members; members in other states receive nothing.
                FourParamCommand commandLocal = new FourParamCommand(onlineDevices, channelStates.get(1).getValue(), channelStates.get(2).getValue(), channelStates.get(3).getValue(), channelStates.get(4).getValue());
                FourParamCommand commandRemote = new FourParamCommand(onlineDevicesRemote, channelStates.get(1).getValue(), channelStates.get(2).getValue(), channelStates.get(3).getValue(), channelStates.get(4).getValue());

                self.sendCommandsAsync(commandLocal, commandRemote, new ActivityBase.DoneCallback() {
                    @Override
                    public void onDone() {
                        // The confirmed states become the new summary without reading them back
                        // from a device.
                        applyStates(channelStates);
                        refreshItems();

                        dismissLoading();
                    }
                });
            }
        };

        sheetPopup.setChannelStates(this.electrifyStates);
        sheetPopup.show2(rootLayout);
    }

    /**
     * Runs two passes over devices: the first local WiFi or BLE member with a non-null device
     * state wins; otherwise the first remote-only one does. Example: [A remote-only, B BLE]
     * returns B. It returns null when neither pass matches.
     */
    public BaseDeviceInfo findCurrentDevice() {
        BaseDeviceInfo deviceInfo = null;

        for (BaseDeviceInfo device : devices) {
            if (device != null && device.getDeviceState() != null
                    && (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                    || device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE)) {

                deviceInfo = device;
                break;
            }
        }
        if (deviceInfo == null) {
            for (BaseDeviceInfo device : devices) {
                if (device != null && device.getDeviceState() != null
                        && (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {

                    deviceInfo = device;
                    break;
                }
            }
        }

        return deviceInfo;
    }

    /**
     * Members that are local over WiFi or BLE; getRemoteDevices below takes only remote-only ones,
     * so offline members appear in neither list.
     */
    public ArrayList<BaseDeviceInfo> getLocalDevices() {
        ArrayList<BaseDeviceInfo> result = new ArrayList<>();
        for (BaseDeviceInfo device : devices) {
            if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                    || device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
                result.add(device);
            }
        }

        return result;
    }

    public ArrayList<BaseDeviceInfo> getRemoteDevices() {
        ArrayList<BaseDeviceInfo> result = new ArrayList<>();
        for (BaseDeviceInfo device : devices) {
            if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                result.add(device);
            }
        }

        return result;
    }

    /**
     * Static nested class, so it keeps no implicit reference to the activity; the device and
     * callback are passed in.
     */
    public static class LoadStatesTask extends AsyncTask<Void, Void, Result2<SparseArray<ElectrifyState>>> {

        private BaseDeviceInfo device;
        private LoadStatesCallback callback;

        public LoadStatesTask(BaseDeviceInfo device, LoadStatesCallback listener) {
            this.device = device;
            this.callback = listener;
        }

        @Override
        protected Result2<SparseArray<ElectrifyState>> doInBackground(Void... voids) {
            return DeviceQueries.getElectrifyStates(this.device);
        }

        @Override
        protected void onPostExecute(Result2<SparseArray<ElectrifyState>> result) {
            // A result code of 0 delivers the parsed map; any other code reports failure.
            if (result.getCode() == 0) {
                callback.onSucceeded(result.getData());
            } else {
                callback.onFailed();
            }
            // Drops the callback after its single delivery, releasing the anonymous object that
            // refers to the activity.
            callback = null;
        }

        public interface LoadStatesCallback {
            public void onSucceeded(SparseArray<ElectrifyState> states);
            public void onFailed();
        }
    }


}
