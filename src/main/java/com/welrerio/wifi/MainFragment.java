/*
 * Shows the home list of devices, groups and scenes in an expandable list, and turns taps, long
 * presses and menu choices into device commands, renames, deletions and group changes. Device data
 * comes from ConnectionManager, which this fragment observes from initData until onDestroyView;
 * AP-mode and network-state events arrive over EventBus between onStart and onStop. Groups and
 * scenes come from the web service for logged-in users and are then stored through the local DAOs,
 * or come from local storage otherwise. Edits follow the same split: the server is changed first
 * and the local copy is updated once the server succeeds. Commands go through ActivityMain,
 * usually split into a local batch for Wi-Fi and BLE devices and a remote batch for remote-only
 * ones. onCreate must run before the view is built, because it caches the host activity that
 * nearly every method uses.
 */
package com.welrerio.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import animation.SingleColorFill;

import com.google.android.material.tabs.TabLayout;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.BrightnessCommand;
import com.welrerio.wifi.COMM.Protocol.ColorListProtocol;
import com.welrerio.wifi.COMM.Protocol.ColorMatrixCommand;
import com.welrerio.wifi.COMM.Protocol.ColorSyncCommand;
import com.welrerio.wifi.COMM.Protocol.ColorTempCommandPackage;
import com.welrerio.wifi.COMM.Protocol.ColorTemperatureCommand;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.CommandPackagePowerOverDuraion;
import com.welrerio.wifi.COMM.Protocol.DualColorCommand;
import com.welrerio.wifi.COMM.Protocol.PowerCommand;
import com.welrerio.wifi.COMM.Protocol.SceneCommandPackage;
import com.welrerio.wifi.COMM.Protocol.ThreeChannelCommand;
import com.welrerio.wifi.COMM.Protocol.WhiteColorCommand;
import com.welrerio.wifi.COMM.Protocol.WhiteCommandPackage;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;
import com.welrerio.wifi.Device.Type.Ctrl_RGBW_UFO_0x04;
import com.welrerio.wifi.Device.TypeNone;
import com.welrerio.wifi.Model.GroupLayoutItem;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyICTypeItem;
import com.welrerio.wifi.UserControl.ucPopupSymphonySetting;
import com.welrerio.wifi.UserControl.ucPopupWiringSetting;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOGroupDevices;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SoCustomMode;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.activity.User.AccountManageActivity;
import com.welrerio.wifi.activity.User.LoginActivity;
import com.welrerio.wifi.flutter.bean.AdTabItem;
import com.welrerio.wifi.flutter.event.GroupUpdateEvent;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import util.HexUtils;

import app.popup.ActionSheetPopup;
import app.popup.DeviceAssignPopup;
import app.popup.WiringTypePopup;

import app.scene.WebServiceClient;

import app.ui.list.MainListAdapter;

import app.device.query.CommandBuilder;
import app.device.query.CommandBuilder2;
import app.device.query.CommandPacketBuilder;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ZLog;

import app.christmas.CustomModeRepository;
import app.christmas.DeviceInfoDao;
import app.christmas.DeviceStore;
import app.christmas.GroupDeviceDao;
import app.christmas.GroupInfoDao;
import app.christmas.SceneDetailItemDao;
import app.christmas.SceneItemDao;
import app.christmas.SymphonyHelper;

import app.scene2.DeviceGroup;
import app.scene2.GroupDevice;
import app.scene2.Scene;
import app.scene2.SceneAction;
import app.scene2.SceneGroup;
import app.scene2.SceneItem2;

import network.CurrentWifiReader;
import aa.BeadsDeviceInfo;
import aa.PlantLightDevice;
import device.SymphonyControl;

import com.welrerio.wifi.LwlEventBus.EventBus;
import com.welrerio.wifi.LwlEventBus.Subscribe;

import json.GsonHelper;
import callback.RequestErrorCallback;

import ble.BleDeviceHelper;

import device.config.ModuleAtCommands;

import result.Result2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainFragment extends Fragment implements Observer {
    private static final String TAG = MainFragment.class.getName();
    /**
     * Set while the mobile-data warning from showMobileNetDialog is on screen, so that the delayed
     * check posted by loadDevices cannot open a second copy; either dialog button clears it.
     */
    private boolean mobileNetDialogShown = false;

    /**
     * Adapter callbacks for taps and long presses on rows, each forwarding to a fragment method. A
     * long press on a single device's power button wraps that device in a one-element list, so
     * devices and groups share the timed-power menu.
     */
    protected MainListAdapter.ItemActionListener listener = new MainListAdapter.ItemActionListener() {
        @Override
        public void onDeviceLongClick(BaseDeviceInfo k) {
            showDeviceMenu(k);
        }

        @Override
        public void onDevicePowerClick(BaseDeviceInfo k, boolean powerOn) {
            setDevicePower(k, powerOn);
        }

        @Override
        public void onDeviceClick(BaseDeviceInfo k) {
            onDeviceClicked(k);
        }

        @Override
        public void onSceneLongClick(SceneItem item) {
            showSceneMenu(item);
        }

        @Override
        public void onGroupPowerClick(DeviceGroup group, boolean powerOn) {
            setGroupPower(group, powerOn);
        }

        @Override
        public void onSceneClick(SceneItem item) {
            runScene(item);
        }

        @Override
        public void onGroupClick(DeviceGroup group) {
            onGroupClicked(group);
        }

        @Override
        public void onGroupPowerLongClick(DeviceGroup group, boolean powerOn) {
            showPowerOverDurationMenu(group.getDevices(), powerOn);
        }

        @Override
        public void onGroupLongClick(DeviceGroup group) {
            showGroupMenu(group);
        }

        @Override
        public void onDevicePowerLongClick(BaseDeviceInfo k, boolean powerOn) {
            ArrayList<BaseDeviceInfo> devices = new ArrayList<>();
            devices.add(k);
            showPowerOverDurationMenu(devices, powerOn);
        }
    };

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Host activity, cast in onCreate. Commands, dialogs, the loading indicator and the
     * access-point check all go through it, so it must be set before onViewCreated runs;
     * MainFragmentErrorHandler reads it as well.
     */
    ActivityMain activity;
    private TabLayout tabLayout;
    private ExpandableListView expandableListView;
    private View rootView;
    private LinearLayout refreshTipsLayout;
    private View statusView;
    private TextView statusText;
    private List<AdTabItem> adTabItems;
    /**
     * Sections of the expandable list in display order: Devices first, then Groups and Scenes,
     * which appear only when the phone is not on a device access point. The adapter holds this
     * same list, so buildGroupLayout refills it in place.
     */
    ArrayList<GroupLayoutItem> groupItems = new ArrayList<>();
    private MainListAdapter listAdapter;
    /**
     * scenes, groups and devices are the list instances placed inside the section items. Loaders
     * clear and refill them instead of reassigning them, so the adapter shows their current
     * contents after notifyDataSetChanged.
     */
    private ArrayList<SceneItem> scenes = new ArrayList<>();
    private ArrayList<DeviceGroup> groups = new ArrayList<>();
    private ArrayList<BaseDeviceInfo> devices = new ArrayList<>();

    /**
     * True from the start of loadGroups until addGroups runs, including the local fallback. While
     * it is set, further loadGroups calls return at once. It is set under groupsLock but cleared
     * without it.
     */
    private boolean groupsLoading = false;
    private final Object groupsLock = new Object();
    /**
     * Same guard for loadScenes; onScenesLoaded or loadLocalScenes clears it.
     */
    private boolean scenesLoading = false;
    private final Object scenesLock = new Object();

    /**
     * initViews must run before initData. initData registers this fragment as a ConnectionManager
     * observer, and update() calls listAdapter, which initViews creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        Log.i(TAG, "onViewCreated");

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_main, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // Throws ClassCastException if any activity other than ActivityMain hosts the fragment.
        activity = (ActivityMain) getActivity();
    }

    /**
     * The list and the status bar are redrawn on every start, because state may have changed while
     * the EventBus subscription below was inactive.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The subscription lasts only while the fragment is started, so apChange and checkState
        // miss events that arrive while it is stopped.
        EventBus.getInstance().register(this);

        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

        updateStatusBar();
    }

    @Override
    public void onStop() {
        EventBus.getInstance().unregister(this);

        super.onStop();
    }

    /**
     * Removes the observer added in initData so that a destroyed view is not notified; a recreated
     * view adds it again through initData.
     */
    @Override
    public void onDestroyView() {
        if (ConnectionManager.getCurrent() != null) {
            ConnectionManager.getCurrent().deleteObserver(this);
        }
        super.onDestroyView();
    }

    /**
     * Called by ConnectionManager. A device-state change only redraws rows, and a device-list
     * change reloads devices; both then fall through to refreshGroupDeviceLists so that group
     * members point at the current device objects. A loading-status change that reaches Finished
     * stops the list's loading indicator and returns, as do all other notifications.
     */
    @Override
    public void update(Observable observable, Object o) {
        Log.i(TAG, "update");
        if (o.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceStateChanged)) {
            listAdapter.notifyDataSetChanged();
        } else {
            if (o.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceListChanged)) {
                loadDevices();
            } else if (o.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_IsLoadingChanged)) {
                ConnectionManager.LocalLoadingStatus loadingStatus = ConnectionManager.getCurrent().getLocalLoadingStatus();

                if (loadingStatus == ConnectionManager.LocalLoadingStatus.LocalLoadingStatus_Finished) {
                    Log.i(TAG, " loadingStatus " + loadingStatus);

                    listAdapter.setLoading(false);

                    // If no device was found while on a device access point and the SSID reads
                    // back empty, a snackbar with the unknown-device message is shown.
                    if (devices.size() < 1) {
                        CurrentWifiReader currentWifiReader = new CurrentWifiReader(getContext());
                        if (activity.isOnDeviceAp()) {
                            if ("".equals(currentWifiReader.getSsid())) {
                                activity.showSnackbar(rootView, R.string.unknown_device_370);
                            }
                        }
                    }
                    return;
                }
                return;
            } else {
                return;
            }
        }

        refreshGroupDeviceLists();
    }

    /**
     * Starts the device load for the current Wi-Fi SSID and subscribes to its progress. When
     * stored devices exist on Android 6.0 (API 23) or later, the load waits until the activity's
     * BLE request finishes, and ConnectionManager.getCurrent() is read again inside that callback.
     */
    public void initData() {
        //加载设备列表
        CurrentWifiReader currentWifiReader = new CurrentWifiReader(getContext());

        ConnectionManager mgr = ConnectionManager.getCurrent();

        mgr.addObserver(this);

        if (DeviceStore.getAllDeviceInfos().size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startBleRequest(() -> {
                ConnectionManager current = ConnectionManager.getCurrent();
                current.startLoadDevices(currentWifiReader.getSsid());
            });
        } else {
            mgr.startLoadDevices(currentWifiReader.getSsid());
        }

        activity.isOnDeviceAp();
    }

    /**
     * Builds the section list before creating the adapter so it starts with the right sections. It
     * then starts the group and scene loads and restores each section's saved expanded state on
     * the list view.
     */
    private void initViews(View view) {
        buildGroupLayout(activity.isOnDeviceAp());

        adTabItems = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.f_main_SwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        rootView = view.findViewById(R.id.f_main_rootView);

        expandableListView = (ExpandableListView) view.findViewById(R.id.f_main_expandableListView);

        listAdapter = new MainListAdapter(activity, groupItems, listener);
        expandableListView.setAdapter(listAdapter);

        // Both return at once on a device access point and leave those lists empty.
        loadGroups();
        loadScenes();


        swipeRefreshLayout.setOnRefreshListener(this::refresh);

        expandableListView.setOnGroupCollapseListener(i -> onGroupCollapsed(i));

        expandableListView.setOnGroupExpandListener(i -> onGroupExpanded(i));

        // Indexes in groupItems match the list view's group positions, so index i can be expanded
        // or collapsed directly.
        for (int i = 0; i < groupItems.size(); i++) {
            if (groupItems.get(i).expanded)
                expandableListView.expandGroup(i);
            else
                expandableListView.collapseGroup(i);
        }

        statusView = view.findViewById(R.id.rl_status);
        statusText = (TextView) view.findViewById(R.id.tv_header_sate);
        statusView.setOnClickListener(view1 -> onStatusClick(view1));

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        initLocale();
        initRefreshTips(view);
    }

    private void initLocale() {
        LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
        if (loginResponse == null || !loginResponse.serverCode.equalsIgnoreCase("")) {
            Locale.getDefault().getCountry();
        }
    }

    /**
     * The swipe-to-refresh hint stays visible until refresh() stores "refreshTips" as true. While
     * it is visible it is also hidden after 2000 ms.
     */
    private void initRefreshTips(View view) {
        refreshTipsLayout = (LinearLayout) view.findViewById(R.id.ll_refresh_tips);

        if (AppPrefs.getInstance().getBoolean("refreshTips", false)) {
            refreshTipsLayout.setVisibility(View.GONE);
        } else {
            refreshTipsLayout.setVisibility(View.VISIBLE);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's background thread, so the hide is posted to
                    // the app's main-thread handler before it touches the view.
                    App.getHandler().post(() -> hideRefreshTips());
                }

                private void hideRefreshTips() {
                    refreshTipsLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * Yes on the reload dialog from onStatusClicked triggers a full refresh; No does nothing.
     */
    private void onRetryConfirm(boolean isYes) {
        if (isYes) {
            refresh();
            return;
        }
    }

    /**
     * Pixel and IC setup popup for symphony devices. offset, values and mode seed the popup, and
     * level is the smallest getMaxPixelCount among the devices, capped at 999; for example,
     * devices with 300 and 600 give 300.
     */
    private void showSymphonySettings(String txt_Setting, boolean backToSettings, ArrayList<BaseDeviceInfo> list, int offset, int values, int mode) {
        int level = 999;
        for (BaseDeviceInfo baseDeviceInfo : list) {
            if (level > baseDeviceInfo.getMaxPixelCount()) {
                level = baseDeviceInfo.getMaxPixelCount();
            }
        }
        new ucPopupSymphonySetting(activity, offset, values, mode, level) {
            // Only symphony devices that support a sub-mode have the chosen count stored and get
            // the IC config command; other devices in the list are left unchanged. With
            // backToSettings the settings screen for the first device's type opens next; otherwise
            // the rows are redrawn.
            @Override
            public void onConfirm(int count, SymphonyICTypeItem ictypeitem, int nValue) {
                ArrayList<BaseDeviceInfo> arrayList = new ArrayList<>();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    BaseDeviceInfo k = (BaseDeviceInfo) it.next();
                    if (k.isSymphony()) {
                        k.getLocalConnection();
                        if (k.supportsSubMode()) {
                            ((BeadsDeviceInfo) k).setSubMode(count);
                            arrayList.add(k);
                        }
                    }
                }

                if (backToSettings) {
                    showDeviceSettings(txt_Setting, list.get(0).getDeviceType(), list);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                if (arrayList.size() > 0) {
                    activity.sendCommandToDevices(CommandBuilder.buildSymphonyIcConfig(count, ictypeitem, nValue), arrayList);
                }
            }
        }.show2(rootView);
    }


    /**
     * Wiring-type popup seeded with the first device's IC type. lightMode is used only to reopen
     * the settings screen afterwards.
     */
    private void showWiringSettings(String txt_Setting, int lightMode, boolean backToSettings, ArrayList<BaseDeviceInfo> list) {
        new WiringTypePopup(activity, list.get(0).getIcType()) {
            // Each device that supports an IC type has the chosen value set and receives a
            // single-channel command built from it; devices without IC-type support are skipped.
            @Override
            public void onWiringTypeSelected(int selectedWiringType) {
                ArrayList<BaseDeviceInfo> toList = new ArrayList<>();
                for (BaseDeviceInfo k : list) {
                    if (k.supportsIcType()) {
                        k.setIcType(selectedWiringType);
                        toList.add(k);
                    }
                }

                if (backToSettings) {
                    showDeviceSettings(txt_Setting, lightMode, list);
                } else {
                    listAdapter.notifyDataSetChanged();
                }

                if (toList.size() > 0) {
                    activity.sendCommandToDevices(CommandBuilder.buildSingleChannel(selectedWiringType), toList);
                }
            }
        }.show2(rootView);
    }

    /**
     * Shortcut for single devices, with no group context; the group context matters only for plant
     * lights.
     */
    private void showDeviceSettings(String title, int lightMode, ArrayList<BaseDeviceInfo> list) {
        openDeviceSettings(title, lightMode, list, null);
    }

    /**
     * Launches the control screen for lightMode. Only devices that support lightMode are passed on
     * by MAC, and the last of them supplies the wiring type and chooses the screen. Three
     * group-level modes always go to ActivityTabForRGB. Plant lights go to the Flutter control
     * screen, which gets the group and its matching devices when a group is given. Otherwise the
     * last match's control activity opens; nothing opens if no device matched or the match is
     * TypeNone. The request code is 8, or 11 for Flutter.
     */
    private void openDeviceSettings(String title, int lightMode, ArrayList<BaseDeviceInfo> list, DeviceGroup group) {
        ZLog.logVerboseTag("aaa", "device type: " + Integer.toHexString(lightMode));
        Intent intent = new Intent();
        intent.putExtra("DEVICE_TITLE", title);
        intent.putExtra("DEVICE_TYPE", lightMode);
        Iterator<BaseDeviceInfo> it = list.iterator();
        ArrayList<String> macList = new ArrayList<>();
        ArrayList<BaseDeviceInfo> list2 = new ArrayList<>();
        BaseDeviceInfo lastDevice = null;
        while (it.hasNext()) {
            BaseDeviceInfo k = it.next();
            if (k.supportsDeviceType(lightMode)) {
                macList.add(k.getMacAddress());
                list2.add(k);
                lastDevice = k;
            }
        }
        if (lastDevice != null) {
            intent.putExtra("WIRING_TYPE", lastDevice.getWiringType());
        }
        intent.putExtra("GROUP_DEVICE_MAC", macList);
        // These three values are among the masks getCommonWiringType can return, so a multi-device
        // group whose members share one of them reaches this screen.
        if (lightMode == 134217728 || lightMode == 268435456 || lightMode == 536870912) {
            intent.setClass(activity, ActivityTabForRGB.class);
        } else if (lastDevice instanceof PlantLightDevice) {
            Intent intent5;
            Context baseContext = getContext();
            if (group == null) {
                intent5 = FlutterUtil.createWifiControlIntent(baseContext, lastDevice);
            } else {
                intent5 = FlutterUtil.createWifiControlIntent(baseContext, group, list2);
            }
            // Returns here so that the generic launch with request code 8 below is skipped.
            activity.startActivityForResult(intent5, 11);
            return;
        } else {
            if (lastDevice == null || lastDevice instanceof TypeNone) {
                return;
            }
            intent.setClass(activity, lastDevice.getControlActivityClass());
        }
        activity.startActivityForResult(intent, 8);
    }

    /**
     * Listener for dialog buttons that only close the dialog.
     */
    private static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * Menu of six fixed durations, 10 to 1800, each labelled by AppUtils.formatOverDuration.
     * Choosing one sends the timed on or off command to the given devices.
     */
    private void showPowerOverDurationMenu(final ArrayList<BaseDeviceInfo> list, final boolean isTurnOn) {
        String title = getString(R.string.PowerOverDuration_TurnOn);
        if (!isTurnOn)
            title = getString(R.string.PowerOverDuration_TurnOff);

        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        arrayList.add(
                new ListValueItem(10, AppUtils.formatOverDuration(getContext(), 10)));
        arrayList.add(
                new ListValueItem(30, AppUtils.formatOverDuration(getContext(), 30)));
        arrayList.add(
                new ListValueItem(120, AppUtils.formatOverDuration(getContext(), 120)));
        arrayList.add(
                new ListValueItem(300, AppUtils.formatOverDuration(getContext(), 300)));
        arrayList.add(
                new ListValueItem(600, AppUtils.formatOverDuration(getContext(), 600)));
        arrayList.add(
                new ListValueItem(1800, AppUtils.formatOverDuration(getContext(), 1800)));
        ActionSheetPopup sheet = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int i, ListValueItem item) {
                float duration = item.value;
                setPowerOverDuration(list, isTurnOn, duration);
            }
        };
        sheet.setItems(arrayList);
        sheet.show(rootView, title);
    }

    /**
     * The same timed command is packaged twice, once for locally online devices and once for
     * remote-only ones, so that ActivityMain can send each batch over its own path. The loading
     * dialog stays up until both batches are done.
     */
    private void setPowerOverDuration(ArrayList<BaseDeviceInfo> list, final boolean button, final float f) {
        ArrayList<BaseDeviceInfo> localDevices = BaseDeviceInfo.filterLocalOnline(list);
        ArrayList<BaseDeviceInfo> remoteDevices = BaseDeviceInfo.filterRemoteOnly(list);
        CommandPackagePowerOverDuraion commandPackagePowerOverDuraion = new CommandPackagePowerOverDuraion(localDevices, button, f);
        CommandPackagePowerOverDuraion commandPackagePowerOverDuraion2 = new CommandPackagePowerOverDuraion(remoteDevices, button, f);
        ArrayList<CommandPackage> localList = new ArrayList<>();
        localList.add(commandPackagePowerOverDuraion);
        ArrayList<CommandPackage> remoteList = new ArrayList<>();
        remoteList.add(commandPackagePowerOverDuraion2);
        activity.showLoadingWithMessage(getString(R.string.txt_Loading));
        activity.sendCommandListsAsync(localList, remoteList, new ActivityBase.DoneCallback() {
            @Override
            public void onDone() {
                activity.dismissLoading();
                String str = AppUtils.formatOverDuration(getContext(), (int) f);
                String success = getString(R.string.PowerOverDuration_on_Successful);
                if (!button) {
                    success = getString(R.string.PowerOverDuration_off_Successful);
                }
                // The braces sit in character classes because replaceAll treats its first argument
                // as a regex, in which a bare { is special. Each {OverDuration} is replaced by the
                // formatted duration.
                Toast.makeText(getContext(), success.replaceAll("[{]OverDuration[}]", str), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Linear search by value; a null or empty list gives false.
     */
    private boolean containsItemValue(ArrayList<ListValueItem> list, int i) {
        if (list != null && list.size() > 0) {
            Iterator<ListValueItem> it = list.iterator();
            while (it.hasNext()) {
                if (i == (it.next()).value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or empty group does nothing, and a single-member group opens that device's type
     * directly. Otherwise the distinct types of online members are collected. One type opens
     * directly. Several types first try the wiring mask shared by all members, offline ones
     * included, and fall back to a picker of the types. With no online member nothing opens.
     */
    private void onGroupClicked(final DeviceGroup group) {
        final ArrayList e = group.getDevices();
        if (e != null && e.size() > 0) {
            if (e.size() == 1) {
                openDeviceSettings(group.getName(), ((BaseDeviceInfo) e.get(0)).getDeviceType(), e, group);
                return;
            }
            ArrayList<ListValueItem> arrayList = new ArrayList<>();
            Iterator it = e.iterator();
            while (it.hasNext()) {
                BaseDeviceInfo k = (BaseDeviceInfo) it.next();
                if (k.isOnline() && !containsItemValue(arrayList, k.getDeviceType())) {
                    arrayList.add(new ListValueItem(k.getDeviceType(), k.getTypeName()));
                }
            }
            if (arrayList.size() > 1) {
                // Example: if every member's mask contains 67108864 but not 33554432, the 67108864
                // case opens. If the shared mask contains none of the six values, the result is 0
                // and the picker is shown.
                switch (getCommonWiringType(e)) {
                    case 33554432:
                        openDeviceSettings(group.getName(), 33554432, e, group);
                        return;
                    case 67108864:
                        openDeviceSettings(group.getName(), 67108864, e, group);
                        return;
                    case 16777216:
                        openDeviceSettings(group.getName(), 16777216, e, group);
                        return;
                    case 134217728:
                        openDeviceSettings(group.getName(), 134217728, e, group);
                        return;
                    case 268435456:
                        openDeviceSettings(group.getName(), 268435456, e, group);
                        return;
                    case 536870912:
                        openDeviceSettings(group.getName(), 536870912, e, group);
                        return;
                    default:
                        ActionSheetPopup sheet = new ActionSheetPopup(activity) {
                            @Override
                            public void onItemSelected(int i, ListValueItem item) {
                                openDeviceSettings(group.getName(), item.value, e, group);
                            }
                        };
                        sheet.setItems(arrayList);
                        sheet.show2(rootView);
                        return;
                }
            } else if (arrayList.size() == 1) {
                openDeviceSettings(group.getName(), arrayList.get(0).value, e, group);
            }
        }
    }

    /**
     * Completion of setGroupPower. It marks both the local and the remote devices with the new
     * power state without checking per-device results, then refreshes widget data for the group
     * and its devices.
     */
    private void onGroupPowerSet(ArrayList list1, boolean button, ArrayList list2, DeviceGroup groups) {
        activity.dismissLoading();
        Iterator it = list1.iterator();
        while (it.hasNext()) {
            ((BaseDeviceInfo) it.next()).setPowerOn(button);
        }
        Iterator it2 = list2.iterator();
        while (it2.hasNext()) {
            ((BaseDeviceInfo) it2.next()).setPowerOn(button);
        }
        ConnectionManager.getCurrent().refreshWidgetDevices(groups.getDevices());
        ConnectionManager.getCurrent().refreshWidgetGroup(groups);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The power state is stored only when the server returned true and the device also has a local
     * connection object; widgets and rows are refreshed in every case.
     */
    private void onRemotePowerSet(BaseDeviceInfo k, boolean powerOn, Boolean result) {
        activity.dismissLoading();
        if (result && k.getLocalConnection() != null) {
            k.setPowerOn(powerOn);
        }
        ConnectionManager.getCurrent().refreshWidgetDevices(k);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * getCommonWiringType intersects these masks across a group.
     */
    private int getWiringType(BaseDeviceInfo k) {
        return k.getTypeMask();
    }

    /**
     * The item keeps the given list instance rather than a copy, so later changes to devices,
     * groups or scenes show through the adapter.
     */
    private GroupLayoutItem createGroupLayoutItem(String str, ArrayList<?> arrayList, boolean z, GroupLayoutItem.GroupLayoutType groupLayoutType, boolean z2) {
        GroupLayoutItem item = new GroupLayoutItem();
        item.title = str;
        item.items = arrayList;
        item.expanded = z;
        item.type = groupLayoutType;
        item.selected = z2;
        return item;
    }

    /**
     * Refills groupItems in place. Each section's expanded flag comes from a preference keyed by
     * its type, defaulting to true, and onGroupCollapsed and onGroupExpanded write the same keys.
     * Once the adapter exists, the list view is expanded or collapsed to match at positions 0, 1
     * and 2.
     */
    public void buildGroupLayout(boolean isOnDeviceAp) {
        groupItems.clear();
        boolean isGroupsExpanded = AppPrefs.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex" + GroupLayoutItem.GroupLayoutType.GroupLayoutType_Devices, true);
        groupItems.add(createGroupLayoutItem(getString(R.string.text_Devices), devices, isGroupsExpanded, GroupLayoutItem.GroupLayoutType.GroupLayoutType_Devices, true));

        boolean isDevicesExpanded = AppPrefs.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex" + GroupLayoutItem.GroupLayoutType.GroupLayoutType_Group, true);
        boolean isScenesExpanded = AppPrefs.getInstance().getBoolean("MainExpandableListViewIsExpandableOfIndex" + GroupLayoutItem.GroupLayoutType.GroupLayoutType_Scenes, true);
        // On a device access point only the Devices section is added; apChange relies on this
        // count to decide when to rebuild.
        if (!isOnDeviceAp) {
            groupItems.add(createGroupLayoutItem(getString(R.string.text_Groups), groups, isDevicesExpanded, GroupLayoutItem.GroupLayoutType.GroupLayoutType_Group, true));
            groupItems.add(createGroupLayoutItem(getString(R.string.text_Scenes), scenes, isScenesExpanded, GroupLayoutItem.GroupLayoutType.GroupLayoutType_Scenes, true));
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            if (isGroupsExpanded)
                expandableListView.expandGroup(0);
            else
                expandableListView.collapseGroup(0);

            if (!isOnDeviceAp) {
                if (isDevicesExpanded)
                    expandableListView.expandGroup(1);
                else
                    expandableListView.collapseGroup(1);

                if (isScenesExpanded)
                    expandableListView.expandGroup(2);
                else
                    expandableListView.collapseGroup(2);
            }
        }
    }

    /**
     * Refills the shared devices list from ConnectionManager, sorted by type and then by name. On
     * a device access point with at most one device it schedules the mobile-data check.
     */
    public void loadDevices() {
        devices.clear();
        devices.addAll(ConnectionManager.getCurrent().getAllAvailableDevice());
        Collections.sort(devices, (DeviceInfoA, DeviceInfoB) -> {
            return compareDevices(DeviceInfoA, DeviceInfoB);
        });
        if (devices.size() <= 1 &&
                activity.isOnDeviceAp()) {
            scheduleDeviceRefresh();
        }
        ConnectionManager.getCurrent().refreshWidgetDevices(devices);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Example: types 4 and 37 give 4 - 37 = -33, so type 4 sorts first; equal types fall back to
     * name order.
     */
    private static int compareDevices(BaseDeviceInfo a, BaseDeviceInfo b) {
        if (a.getDeviceType() != b.getDeviceType())
            return a.getDeviceType() - b.getDeviceType();

        return a.getName().compareTo(b.getName());
    }

    /**
     * After 3000 ms showMobileNetDialog checks its own conditions again, so a device that has
     * connected in the meantime keeps the dialog away.
     */
    private void scheduleDeviceRefresh() {
        new Handler().postDelayed(() -> {
            showMobileNetDialog();
        }, 3000l);
    }

    /**
     * Rebuilds groups. The list is cleared at once and seeded with an "All devices" entry that
     * holds every module, has recDate 0 and is not visible; refreshGroupDeviceLists and
     * showMoveToGroupDialog rely on that entry. Logged-in users then get the server list, which
     * convertGroupInfos stores locally. Without a login, or when the request fails, groups come
     * from local storage.
     */
    public void loadGroups() {
        if (activity.isOnDeviceAp())
            return;

        synchronized (groupsLock) {
            if (groupsLoading) {
                return;
            }

            groupsLoading = true;
        }


        groups.clear();

        DeviceGroup allDevices = new DeviceGroup();
        allDevices.setUniId(UUID.randomUUID().toString());
        allDevices.setName(getString(R.string.All_devices));
        allDevices.setDescription("");
        allDevices.setRecDate(0L);
        allDevices.setVisible(false);
        allDevices.setDevices(ConnectionManager.getCurrent().getAllDeviceModules());
        groups.add(allDevices);

        if (AppPrefs.getInstance().isUserLoggedIn()) {
            WebServiceClient.getUserGroupList()
                    .map(groupInfo -> convertGroupInfos(groupInfo))
                    .subscribe(groups -> addGroups(groups), new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException e) {
                            // After a failure the stored groups are still appended and
                            // groupsLoading is cleared; the error goes to ConnectionManager for
                            // the status bar.
                            loadLocalGroups();
                            setConnectionError(e);
                        }
                    });
        } else {
            loadLocalGroups();
        }
    }

    /**
     * Replaces this user's stored groups with the server copy. The stored groups and their device
     * links are deleted first, then each server group and its device rows are saved. Members are
     * matched to device objects currently in devices through the stored DeviceInfo for each MAC,
     * so members that are not stored or not currently listed are left out of the in-memory group.
     * Groups without a device list never get setDevices called.
     */
    public List<DeviceGroup> convertGroupInfos(List<SOGroupInfo> groupInfos) {
        String userUniId = ConnectionManager.getCurrent().getUserUniId();
        ArrayList<DeviceGroup> groupList = new ArrayList<>();
        GroupInfoDao groupInfoDao = GroupInfoDao.getInstance();
        GroupDeviceDao groupDeviceDao = GroupDeviceDao.getInstance();
        DeviceInfoDao deviceInfoDao = DeviceInfoDao.getInstance();

        // drop the stored groups of this user before the server copy replaces them
        for (DeviceGroup group : groupInfoDao.getGroupsByUser(userUniId)) {
            groupDeviceDao.deleteByGroup(group.getUniId());
            groupInfoDao.deleteById(group.getUniId());
        }

        for (SOGroupInfo info : groupInfos) {
            DeviceGroup group = new DeviceGroup();
            group.setUniId(info.uniID);
            group.setExpanded(info.expanded);
            group.setName(info.groupName);
            group.setRecDate(info.recDate.getTime());
            group.setDescription("");
            group.setUserId(userUniId);
            groupInfoDao.save(group);
            if (info.userGroupDevices != null) {
                ArrayList<BaseDeviceInfo> groupDevices = new ArrayList<>();
                for (SOGroupDevices groupDevice : info.userGroupDevices) {
                    GroupDevice device = new GroupDevice();
                    device.setMacAddress(groupDevice.macAddress);
                    device.setUniId(groupDevice.uniID);
                    // The link stores the group's id in its label field.
                    device.setLabel(groupDevice.groupUniID);
                    groupDeviceDao.save(device);
                    DeviceInfo deviceInfo = deviceInfoDao.getDevice(groupDevice.macAddress);
                    if (deviceInfo != null) {
                        for (BaseDeviceInfo k : devices) {
                            // the stored row keeps the MAC under deviceName (DeviceInfoDao)
                            if (deviceInfo.getDeviceName().equals(k.getMacAddress())) {
                                groupDevices.add(k);
                            }
                        }
                    }
                }
                group.setDevices(groupDevices);
            }
            groupList.add(group);
        }

        // Reached only after a successful server read, as in saveScenesFromServer; the error paths
        // pass the exception to setState instead.
        ConnectionManager.getCurrent().setState(0);
        return groupList;
    }

    /**
     * Loads the groups stored for the current user, attaches the members found among devices, and
     * hands them to addGroups, which also clears the loading flag.
     */
    private void loadLocalGroups() {
        ArrayList<DeviceGroup> groupsLocal = DeviceStore.getGroupScenes(activity, ConnectionManager.getCurrent().getUserUniId());
        for (DeviceGroup group : groupsLocal) {
            group.setDevices(DeviceStore.getGroupDevices(activity, group.getUniId(), devices));
        }

        addGroups(groupsLocal);
    }

    /**
     * Appends after the "All devices" entry added by loadGroups. Widgets get only the newly added
     * groups, while the Flutter event carries the whole list, including that entry.
     */
    private void addGroups(List<DeviceGroup> list) {
        groups.addAll(list);
        listAdapter.notifyDataSetChanged();
        this.groupsLoading = false;

        ConnectionManager.getCurrent().refreshWidgetGroup(list);
        FlutterUtil.getFlutterEventBus().post(new GroupUpdateEvent(groups));
    }

    /**
     * Same flow as loadGroups but for scenes: logged-in users get the server list, stored by
     * saveScenesFromServer, and everyone else, or any failed request, gets the local scenes.
     * Unlike groups, scenes is not cleared until results arrive.
     */
    public void loadScenes() {
        if (activity.isOnDeviceAp())
            return;

        synchronized (scenesLock) {
            if (scenesLoading) {
                return;
            }

            scenesLoading = true;
        }

        if (AppPrefs.getInstance().isUserLoggedIn()) {
            WebServiceClient.getSceneList()
                    .map(sceneInfo -> saveScenesFromServer(sceneInfo))
                    .subscribe(sceneList -> onScenesLoaded(sceneList), new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException e) {
                            loadLocalScenes();
                            setConnectionError(e);
                        }
                    });
        } else {
            loadLocalScenes();
        }
    }

    /**
     * Deletes this user's stored scenes and their detail rows, then saves each server scene and
     * its details under the scene's id. The returned list keeps the server's order.
     */
    private List<SceneItem> saveScenesFromServer(List<SOSceneItem> sceneInfo) {
        SceneItemDao sceneItemDao = SceneItemDao.getInstance();
        SceneDetailItemDao sceneDetailItemDao = SceneDetailItemDao.getInstance();

        String userUniId = ConnectionManager.getCurrent().getUserUniId();

        List<SceneItem> oldSceneItems = sceneItemDao.findByUserId(userUniId);

        for (SceneItem item : oldSceneItems) {
            sceneDetailItemDao.deleteByMasterId(item.getSceneUniId());
            sceneItemDao.deleteById(item.getSceneUniId());
        }

        List<SceneItem> sceneList = new ArrayList<>();
        for (SOSceneItem info : sceneInfo) {
            SceneItem scene = info.toSceneItem();
            sceneItemDao.save(scene);

            sceneList.add(scene);

            for (SOSceneDetailItem item : info.sceneItems) {
                sceneDetailItemDao.save(item.toSceneDetailItem(info.sceneUniId));
            }
        }

        ConnectionManager.getCurrent().setState(0);
        return sceneList;
    }

    /**
     * Replaces scenes with the user's stored ones and clears scenesLoading before notifying the
     * hook and the widgets.
     */
    private void loadLocalScenes() {
        scenes.clear();
        scenes.addAll(CustomModeRepository.getScenesByGroup(activity, ConnectionManager.getCurrent().getUserUniId()));
        listAdapter.notifyDataSetChanged();
        this.scenesLoading = false;

        onScenesChanged(scenes);
        ConnectionManager.getCurrent().refreshWidgetScenes(scenes);
    }

    /**
     * Empty here; a subclass can override it to react after the scene list is reloaded or a scene
     * is renamed.
     */
    protected void onScenesChanged(List<SceneItem> scenes) {
    }

    /**
     * Server results replace scenes, and the loading flag is cleared before the hook and the
     * widgets are notified.
     */
    private void onScenesLoaded(List<SceneItem> sceneList) {
        this.scenes.clear();
        this.scenes.addAll(sceneList);
        listAdapter.notifyDataSetChanged();
        this.scenesLoading = false;

        onScenesChanged(this.scenes);
        ConnectionManager.getCurrent().refreshWidgetScenes(this.scenes);
    }

    /**
     * Full reload, triggered by the pull gesture, the status dialogs and apChange. The spinner
     * stops at once; progress is shown instead by the adapter's loading state, which update()
     * clears when ConnectionManager reports loading Finished. A refresh also marks the refresh
     * hint as seen permanently.
     */
    public void refresh() {
        Log.i(TAG, "refresh");

        boolean isOnDeviceAp = activity.isOnDeviceAp();

        CurrentWifiReader currentWifiReader = new CurrentWifiReader(activity);

        swipeRefreshLayout.setRefreshing(false);
        ConnectionManager.getCurrent().startLoadDevices(currentWifiReader.getSsid());

        ConnectionManager.getCurrent().checkMqttLoginInfoIsExpired();

        // loadDevices reads whatever ConnectionManager holds right now; the results of the
        // restarted load arrive later through update().
        loadDevices();
        loadGroups();

        loadScenes();
        listAdapter.setLoading(true);

        AppPrefs.getInstance().saveBoolean("refreshTips", true);
        refreshTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Reapplies the adapter's theme without reloading any data.
     */
    public void refreshAdapterData() {
        listAdapter.refreshTheme();
    }

    /**
     * Action values: 0 delete, 1 rename, 2 edit.
     */
    private void showSceneMenu(final SceneItem scene) {
        ArrayList<ListValueItem> arrayList = new ArrayList<>(2);
        arrayList.add(new ListValueItem(0, getString(R.string.txt_delete)));
        arrayList.add(new ListValueItem(1, getString(R.string.txt_Rename)));
        arrayList.add(new ListValueItem(2, getString(R.string.txt_Edit)));
        ActionSheetPopup sheet = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int i, ListValueItem item) {
                if (item.value == 0) {
                    deleteScene(scene);
                } else if (item.value == 1) {
                    renameSceneDialog(scene);
                } else if (item.value == 2) {
                    editScene(scene);
                }
            }
        };
        sheet.setItems(arrayList);
        sheet.show2(rootView);
    }

    //重命名场景
    private void renameSceneDialog(final SceneItem scene) {
        activity.showTextInputDialog("", getString(R.string.input_scene_name), scene.getSceneName(), (name) -> {
            renameScene(scene, name);
        });
    }

    /**
     * A blank name shows a toast and reopens the dialog with the old name. Logged out, the scene
     * is renamed and stored locally. Logged in, the server is updated first, and the name it
     * returns is the one kept.
     */
    private void renameScene(SceneItem scene, String name0) {
        if (name0.trim().equals("")) {
            Toast.makeText(activity, getString(R.string.input_group_name_null), Toast.LENGTH_SHORT).show();
            renameSceneDialog(scene);
        } else {
            if (!AppPrefs.getInstance().isUserLoggedIn()) {
                scene.setSceneName(name0);
                CustomModeRepository.saveSceneItem(activity, scene);
                listAdapter.notifyDataSetChanged();

                ConnectionManager.getCurrent().refreshWidgetScenes(scene);
            } else {
                activity.showLoading();
                WebServiceClient.saveSceneWithName(scene, name0)
                        .subscribe(
                                (SOSceneItem) -> {
                                    onSceneUpdatedFromServer(scene, SOSceneItem);
                                },
                                new MainFragmentErrorHandler(this));
            }
        }
    }

    /**
     * Uses the server's sceneName rather than the typed text, then stores it and refreshes the
     * rows, the widgets and the hook.
     */
    private void onSceneUpdatedFromServer(SceneItem scene, SOSceneItem SOSceneItem) {
        scene.setSceneName(SOSceneItem.sceneName);
        CustomModeRepository.saveSceneItem(activity, scene);
        listAdapter.notifyDataSetChanged();

        activity.dismissLoading();

        onScenesChanged(this.scenes);
        ConnectionManager.getCurrent().refreshWidgetScenes(scene);
    }

    /**
     * Logged in, the server delete must succeed before the local copy is removed; logged out, only
     * the local copy is removed. Both paths reload the list through loadScenes.
     */
    private void deleteScene(final SceneItem scene) {
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            activity.showLoading();
            WebServiceClient.deleteScene(scene.getSceneUniId()).subscribe((result) -> {
                onSceneDeleted(scene, result);
            }, new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException e) {
                    activity.dismissLoading();
                    activity.showRequestError(e);
                }
            });
        } else {
            CustomModeRepository.deleteSceneItem(activity, scene);
            loadScenes();
        }
    }

    /**
     * The server's result string is not examined; reaching this callback counts as success.
     */
    private void onSceneDeleted(SceneItem scene, String result) {
        CustomModeRepository.deleteSceneItem(activity, scene);
        loadScenes();
        activity.dismissLoading();
    }

    //设备重命名
    private void renameDevice(final BaseDeviceInfo deviceInfo) {
        // 设备重命名
        activity.showTextInputDialog("", getString(R.string.LIST_Type_Device_rename), deviceInfo.getName(), (name) -> {
            onDeviceRenameConfirmed(deviceInfo, name);
        });
    }

    /**
     * Trims the typed name before it is saved.
     */
    private void onDeviceRenameConfirmed(BaseDeviceInfo deviceInfo, String name) {
        saveDeviceName(deviceInfo.getMacAddress(), name.trim(), deviceInfo);
    }

    /**
     * Shows a loading dialog that renameDeviceLocal dismisses. Logged out, the name is stored in
     * CustomModeRepository and applied locally. Logged in, the server update must succeed first;
     * on failure MainFragmentErrorHandler dismisses the loading dialog and shows the error.
     */
    private void saveDeviceName(final String macAddress, final String name, final BaseDeviceInfo deviceInfo) {
        activity.showLoading();

        if (!AppPrefs.getInstance().isUserLoggedIn()) {
            CustomModeRepository.saveDeviceName(activity, macAddress, name);
            renameDeviceLocal(name, deviceInfo);
            ConnectionManager.getCurrent().refreshWidgetDevices(deviceInfo);
            return;
        }

        SODeviceNameInfo nameInfo = new SODeviceNameInfo();
        nameInfo.deviceName = name;
        nameInfo.macAddress = macAddress;
        WebServiceClient.updateDeviceName(nameInfo).subscribe(saved -> {
            onDeviceRenamed(name, deviceInfo, saved);
        }, new MainFragmentErrorHandler(this));
    }

    /**
     * The server's Boolean is not checked; any success callback applies the name.
     */
    private void onDeviceRenamed(String name, BaseDeviceInfo deviceInfo, Boolean saved) {
        renameDeviceLocal(name, deviceInfo);

        ConnectionManager.getCurrent().refreshWidgetDevices(deviceInfo);
    }

    /**
     * Applies the name in DeviceStore and on the in-memory device, so the row shows it without a
     * reload.
     */
    private void renameDeviceLocal(String name, BaseDeviceInfo deviceInfo) {
        activity.dismissLoading();

        DeviceStore.updateDeviceName(deviceInfo, name, activity, null);

        deviceInfo.setName(name);
        listAdapter.notifyDataSetChanged();
    }

    //通过场景
    private void runScene(SceneItem scene) {
        // Reads the scene's stored actions; if there are none, it returns before any loading
        // dialog appears. Each action's targetUniId is looked up as a device MAC. Only devices
        // that have a local connection object and are online over Wi-Fi, over BLE or remote-only
        // get a command.
        ArrayList<SceneAction> actions = CustomModeRepository.getDeviceGroups(activity, scene.getSceneUniId());
        if (actions.size() <= 0) {
            return;
        }

        activity.showLoadingWithMessage(getString(R.string.txt_Loading));

        // devices that must be switched on first get their command in a second, delayed batch
        ArrayList<CommandPackage> localList = new ArrayList<>();
        ArrayList<CommandPackage> localList2 = new ArrayList<>();
        ArrayList<CommandPackage> remoteList = new ArrayList<>();
        ArrayList<CommandPackage> remoteList2 = new ArrayList<>();
        ArrayList<BaseDeviceInfo> arrayList3 = new ArrayList<>();
        Iterator<SceneAction> it = actions.iterator();
        while (it.hasNext()) {
            SceneAction detail = it.next();
            BaseDeviceInfo k = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(detail.targetUniId);
            CommandPackage commandPackagePowerOverDuraion = null;
            if (k != null && k.getLocalConnection() != null && (k.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                    || k.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE
                    || k.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
                arrayList3.clear();
                arrayList3.add(k);
                // Each mode builds one command package and updates the in-memory device state
                // straight away, before anything is sent, so the rows show the scene's result
                // before the devices answer.
                switch (detail.modeType) {
                    case 0:
                        commandPackagePowerOverDuraion = new PowerCommand(arrayList3, false);
                        k.setPowerOn(false);
                        break;
                    case 1:
                        commandPackagePowerOverDuraion = new PowerCommand(arrayList3, true);
                        k.setPowerOn(true);
                        break;
                    case 2:
                        int color = detail.getColor();
                        // Device types 162 and 163 get the dual-colour command, whose effect type
                        // comes from a SingleColorFill over the device; all other types get a
                        // plain colour sync.
                        if (k.getDeviceType() != 162 && k.getDeviceType() != 163) {
                            commandPackagePowerOverDuraion = new ColorSyncCommand(arrayList3, color);
                        } else {
                            commandPackagePowerOverDuraion = new DualColorCommand(arrayList3, new SingleColorFill((SymphonyControl) k).getType(), color,
                                    0, 0, true);
                        }
                        k.setPowerOn(true);
                        k.setColor(color);
                        break;
                    case 3:
                        commandPackagePowerOverDuraion = new WhiteCommandPackage(arrayList3, detail.value1);
                        k.setPowerOn(true);
                        k.setWhite(detail.value1);
                        break;
                    case 4:
                        commandPackagePowerOverDuraion = new ColorTempCommandPackage(arrayList3, detail.value1, detail.value2);
                        k.setPowerOn(true);
                        k.setColorTemperature(detail.value1, detail.value2);
                        break;
                    case 5:
                        // This check uses the type stored with the action, not the live device's
                        // type. For 162 and 163 the device is cast to
                        // Ctrl_Mini_RGB_Symphony_new_0xa2 for its three-value dynamic mode, and
                        // value2 is passed unscaled. Otherwise value2 is divided by 100, so 50
                        // becomes 0.5.
                        if (detail.deviceType != 162 && detail.deviceType != 163) {
                            commandPackagePowerOverDuraion = new ColorTemperatureCommand(arrayList3, detail.value1, detail.value2 / 100.0f);
                            k.setPowerOn(true);
                            k.setMode((byte) detail.value1);
                        } else {
                            commandPackagePowerOverDuraion = new ThreeChannelCommand(arrayList3, detail.value1, detail.value3, detail.value2);
                            ((Ctrl_Mini_RGB_Symphony_new_0xa2) k).setDynamicMode(detail.value1, detail.value3, detail.value2);
                        }
                        break;
                    case 6:
                        // A value5 containing "{" is JSON for a saved custom mode, and its cmdHex
                        // bytes are sent raw to this device. With value1 equal to 1, value5 is the
                        // id of a colour-matrix scene; otherwise it is the id of a symphony scene.
                        // If the matrix or symphony scene is missing, the package stays null and
                        // nothing is sent, but the mode is still set to 96.
                        if (detail.value5.contains("{")) {
                            SoCustomMode soCustomMode = (SoCustomMode) GsonHelper.getInstance().fromJson(detail.value5, SoCustomMode.class);
                            commandPackagePowerOverDuraion = new CommandPackage();
                            CommandPackage.CommandItem item = new CommandPackage.CommandItem();
                            item.device = k;
                            item.commandBytes = HexUtils.hexToBytes(soCustomMode.cmdHex);
                            commandPackagePowerOverDuraion._deviceCommandItems.add(item);
                        } else if (detail.value1 == 1) {
                            SceneGroup sceneGroup = CustomModeRepository.findSceneById(detail.value5);
                            if (sceneGroup != null) {
                                // The matrix always has 16 slots, filled from items 1 to 16; a
                                // missing item leaves its slot at 0.
                                int size2 = 16;
                                int[] colors = new int[size2];
                                for (int i20 = 0; i20 < size2; i20++) {
                                    SceneItem2 sceneItem2 = sceneGroup.findItemById(i20 + 1);
                                    if (sceneItem2 != null) {
                                        colors[i20] = sceneItem2.getValue();
                                    }
                                }
                                commandPackagePowerOverDuraion = new ColorMatrixCommand(arrayList3, colors, sceneGroup.getType(),
                                        sceneGroup.getIndex());
                            }
                        } else {
                            Scene SymphonyScene = SymphonyHelper.loadSymphonyById(detail.value5);
                            if (SymphonyScene != null) {
                                commandPackagePowerOverDuraion = new ColorListProtocol(arrayList3, SymphonyScene);
                            }
                        }
                        k.setMode((byte) 96);
                        break;
                    case 7:
                        commandPackagePowerOverDuraion = new BrightnessCommand(arrayList3, detail.value1);
                        k.setPowerOn(true);
                        k.setBrightness(detail.value1);
                        break;
                    case 8:
                        int color2 = detail.getColor();
                        commandPackagePowerOverDuraion = new WhiteColorCommand(arrayList3, color2, detail.value4);
                        k.setPowerOn(true);
                        // RGBW UFO devices take colour and white in one call; all other devices
                        // have them set separately.
                        if (k instanceof Ctrl_RGBW_UFO_0x04) {
                            ((Ctrl_RGBW_UFO_0x04) k).setColorAndWhite(color2, detail.value4);
                        } else {
                            k.setWhite(detail.value4);
                            k.setColor(color2);
                        }
                        break;
                    case 9:
                        // Unlike the other non-power modes, this one does not mark the device as
                        // on.
                        commandPackagePowerOverDuraion = new SceneCommandPackage(arrayList3, (byte) 3, detail.value1, detail.value2, detail.value3, true);
                        k.setWhite(detail.value1);
                        k.setBrightness(detail.value2);
                        k.setSpeed(detail.value3);
                        break;
                    case 10:
                        // value1 is a percentage split and value2 a brightness. Example: value1 25
                        // and value2 80 give (int)(75/100*80) = 60 for the first channel and
                        // (int)(25/100*80) = 20 for the second.
                        int i21 = detail.value1;
                        float brightness = detail.value2;
                        int i22 = (int) ((100 - i21) / 100.0f * brightness);
                        int i23 = (int) (i21 / 100.0f * brightness);
                        commandPackagePowerOverDuraion = new ColorTempCommandPackage(arrayList3, i22, i23);
                        k.setPowerOn(true);
                        k.setColorTemperature(i22, i23);
                        break;
                    default:
                        break;
                }

                if (commandPackagePowerOverDuraion != null) {
                    int actionType = detail.modeType;
                    // Power-on and power-off actions never get an extra power-on. For other modes
                    // on devices that need one, a power-on goes into the first batch and the
                    // actual command into the second.
                    boolean powerOnFirst = actionType != 0 && actionType != 1 && k.needsPowerOnFirst();
                    // Wi-Fi and BLE devices go to the local lists; remote-only devices go to the
                    // remote lists.
                    if (k.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi || k.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
                        if (!powerOnFirst) {
                            localList.add(commandPackagePowerOverDuraion);
                        } else {
                            localList.add(new PowerCommand(arrayList3, true));
                            localList2.add(commandPackagePowerOverDuraion);
                        }
                    } else if (k.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                        if (!powerOnFirst) {
                            remoteList.add(commandPackagePowerOverDuraion);
                        } else {
                            remoteList.add(new PowerCommand(arrayList3, true));
                            remoteList2.add(commandPackagePowerOverDuraion);
                        }
                    }
                }
            }
        }

        // The delayed second batch is needed only when at least one device had to be switched on
        // first.
        final boolean refresh = localList2.size() > 0 || remoteList2.size() > 0;

        activity.sendCommandListsAsync(localList, remoteList, () -> {
            refreshAfterCommands(refresh, localList2, remoteList2);
        });
    }

    /**
     * The held-back commands are sent 600 ms after the first batch completes, giving the devices
     * time to switch on. The loading dialog is dismissed after the last batch in both branches.
     */
    private void refreshAfterCommands(boolean refresh, ArrayList<CommandPackage> localList, ArrayList<CommandPackage> remoteList) {
        if (refresh) {
            App.getHandler().postDelayed(() -> {
                sendGroupCommands(localList, remoteList);
            }, 600);
        } else {
            refreshListAndHideLoading();
        }
    }

    /**
     * Opens the scene editor with the scene as an extra, using request code 9.
     */
    private void editScene(SceneItem scene) {
        Intent intent = new Intent(activity, SceneEditActivity.class);
        intent.putExtra("SceneItem", scene);
        activity.startActivityForResult(intent, 9);
    }

    //删除设备
    private void deleteDevice3(final BaseDeviceInfo deviceInfo) {
        // For a logged-in user with a remote-online device, the device is removed from the server
        // first. The local removal then runs without a second loading message, because the first
        // one is still showing. Otherwise only the local removal runs, with its own loading
        // message. A server failure shows a toast and removes nothing.
        if (AppPrefs.getInstance().isUserLoggedIn() && deviceInfo.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
            activity.showLoadingWithMessage(getString(R.string.txt_Loading));
            WebServiceClient.removeDevice(deviceInfo.getMacAddress()).subscribe((SODeleteDataBoolean) -> {
                deleteDeviceSilently(deviceInfo, SODeleteDataBoolean);
            }, new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException e) {
                    activity.dismissLoading();
                    Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            deleteLocalDevice(deviceInfo, true);
        }
    }

    /**
     * The server's result is not checked; reaching this callback counts as success.
     */
    private void deleteDeviceSilently(BaseDeviceInfo deviceInfo, Boolean SODeleteDataBoolean) {
        deleteLocalDevice(deviceInfo, false);
    }

    /**
     * Server removal only. The menu picks it for devices that are offline or remote-only. On
     * success the device is dropped from DeviceStore, from the fragment's list and from
     * ConnectionManager without contacting the module.
     */
    private void resetDevice(final BaseDeviceInfo deviceInfo) {
        activity.showLoadingWithMessage(getString(R.string.txt_Loading));
        WebServiceClient.removeDevice(deviceInfo.getMacAddress()).subscribe((SODeleteDataBoolean) -> {
            onDeviceResetDone(deviceInfo, SODeleteDataBoolean);
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                activity.dismissLoading();
                Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same clean-up as the success branch of deleteLocalDevice, without the module reload.
     */
    private void onDeviceResetDone(BaseDeviceInfo deviceInfo, Boolean SODeleteDataBoolean) {
        activity.dismissLoading();
        Toast.makeText(activity, R.string.delete_successful, Toast.LENGTH_SHORT).show();

        DeviceStore.removeDevice(deviceInfo.getMacAddress(), activity);
        devices.remove(deviceInfo);
        ConnectionManager.getCurrent().deleteDevice(deviceInfo);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Runs ModuleAtCommands.reloadModule with the device key on an AsyncTask background thread.
     * Only result code 0 removes the device from storage, from devices and from ConnectionManager;
     * any other code keeps it and asks the user to try again. The loading dialog is dismissed in
     * both cases, including one left open by deleteDevice3.
     */
    private void deleteLocalDevice(final BaseDeviceInfo deviceInfo, final boolean showResetMsg) {
        if (showResetMsg) {
            activity.showLoadingWithMessage(getString(R.string.txt_Loading));
        }

        new AsyncTask<String, Void, Result2<Boolean>>() {
            @Override
            protected Result2<Boolean> doInBackground(String... params) {
                Result2<Boolean> reloadResult = ModuleAtCommands.reloadModule(params[0]);
                return reloadResult;
            }

            @Override
            protected void onPostExecute(Result2<Boolean> booleanResult) {
                activity.dismissLoading();
                if (booleanResult.getCode() == 0) {
                    Toast.makeText(activity, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                    DeviceStore.removeDevice(deviceInfo.getMacAddress(), activity);
                    devices.remove(deviceInfo);
                    ConnectionManager.getCurrent().deleteDevice(deviceInfo);
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, R.string.java_SetDef_failed_try_again, Toast.LENGTH_LONG).show();
                }

                super.onPostExecute(booleanResult);
            }
        }.execute(deviceInfo.getDeviceKey());
    }

    //发送组命令
    private void sendGroupCommands(ArrayList<CommandPackage> localList, ArrayList<CommandPackage> remoteList) {
        // Second batch for runScene; its completion ends the scene's loading dialog.
        activity.sendCommandListsAsync(localList, remoteList, () -> {
            refreshListAndHideLoading();
        });
    }

    /**
     * Shared end step for command sends: closes the loading dialog and redraws the rows with the
     * state already set on the devices.
     */
    private void refreshListAndHideLoading() {
        activity.dismissLoading();
        listAdapter.notifyDataSetChanged();
    }

    //删除组
    private void deleteGroup(final DeviceGroup group) {
        // Logged out, the group is removed from local storage; logged in, the server delete must
        // succeed first. Both paths finish in deleteGroupLocal.
        if (!AppPrefs.getInstance().isUserLoggedIn()) {
            deleteGroupLocal(group);
        } else {
            activity.showLoading();
            WebServiceClient.deleteUserGroup(group.getUniId())
                    .subscribe((Boolean) -> {
                        onGroupDeleteResponse(group, Boolean);
                    }, new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException e) {
                            activity.dismissLoading();
                            activity.showRequestError(e);
                        }
                    });
        }
    }

    private void deleteGroupLocal(DeviceGroup group) {
        DeviceStore.removeGroup(activity, group.getUniId());
        // loadGroups rebuilds the whole list from scratch, including the "All devices" entry.
        loadGroups();
    }

    /**
     * The server's Boolean is not checked; reaching this callback counts as success.
     */
    private void onGroupDeleteResponse(DeviceGroup group, Boolean Boolean) {
        activity.dismissLoading();

        deleteGroupLocal(group);
    }

    //重命名组
    private void renameGroup(final DeviceGroup group) {
        activity.showTextInputDialog("", getString(R.string.LIST_Rename_group_Note), group.getName(), (name) -> {
            onGroupRenameConfirmed(group, name);
        });
    }

    /**
     * A blank name shows the hint as a toast and reopens the dialog; any other name is trimmed and
     * saved.
     */
    private void onGroupRenameConfirmed(DeviceGroup group, String name) {
        if (name.trim().equals("")) {
            Toast.makeText(activity, getString(R.string.LIST_Rename_group_Note), Toast.LENGTH_SHORT).show();
            renameGroup(group);
        } else {
            updateGroupName(group, name.trim());
        }
    }

    /**
     * Logged in, only the new name is sent, with no device changes; on success the name is saved
     * locally, just as for a logged-out user.
     */
    private void updateGroupName(DeviceGroup group, String groupName) {
        if (!AppPrefs.getInstance().isUserLoggedIn()) {
            saveGroupNameLocal(group, groupName);
            return;
        }

        activity.showLoading();
        SOGroupAddDelete groupInfo = new SOGroupAddDelete();
        groupInfo.groupUniID = group.getUniId();
        groupInfo.groupName = groupName;
        WebServiceClient.updateGroupAndDevices(groupInfo)
                .subscribe((SOGroupInfo) -> {
                    onRenameGroupResponse(group, groupName, SOGroupInfo);
                }, new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException e) {
                        activity.dismissLoading();

                        activity.showRequestError(e);
                    }
                });
    }

    /**
     * Called only after the server accepted the new name.
     */
    private void onRenameGroupResponse(DeviceGroup group, String groupName, SOGroupInfo SOGroupInfo) {
        saveGroupNameLocal(group, groupName);

        activity.dismissLoading();
    }

    /**
     * Stores the new name through GroupInfoDao and reloads the group list rather than only
     * redrawing it.
     */
    private void saveGroupNameLocal(DeviceGroup group, String name) {
        GroupInfoDao infoDao = GroupInfoDao.getInstance();
        group.setName(name);
        infoDao.save(group);
        loadGroups();
    }

    //重新指派设备组内的设备
    private void assignDevicesToGroup(DeviceGroup group) {
        // Only devices that can join a group are offered, and the picker also receives the group.
        // With no such device, a toast is shown instead of the picker.
        ArrayList<BaseDeviceInfo> selectableDevices = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo k = it.next();
            if (k.canJoinGroup()) {
                selectableDevices.add(k);
            }
        }

        if (selectableDevices.size() > 0) {
            DeviceAssignPopup picker = new DeviceAssignPopup(activity) {
                @Override
                public void onDevicesAssigned(ArrayList<BaseDeviceInfo> devices) {
                    setGroupDevices(group, devices);
                }
            };
            picker.setDevices(selectableDevices, group);
            picker.show2(rootView);
        } else {
            activity.showToastRes(R.string.no_device);
        }
    }

    /**
     * Online devices open their control path. A device that still needs IC setup and has wiring
     * type 0 gets the wiring popup first. A symphony device with sub-mode support and no sub-mode
     * set either starts its own control activity alongside the settings screen, or gets the
     * symphony popup with the defaults 50, 0, 2. An offline device whose local connection failed
     * is reconnected; any other offline state gets a help dialog.
     */
    private void onDeviceClicked(BaseDeviceInfo deviceInfo) {
        if (deviceInfo.isOnline()) {
            ArrayList<BaseDeviceInfo> selectedDevices = new ArrayList<>();
            selectedDevices.add(deviceInfo);
            String deviceName = deviceInfo.getName();
            if (deviceInfo.needsIcTypeSetup() && deviceInfo.getWiringType() == 0) {
                showWiringSettings(deviceName, deviceInfo.getDeviceType(), true, selectedDevices);
            } else if (!deviceInfo.isSymphony()) {
                showDeviceSettings(deviceName, deviceInfo.getDeviceType(), selectedDevices);
            } else {
                BeadsDeviceInfo beadsDevice = (BeadsDeviceInfo) deviceInfo;
                if (!deviceInfo.supportsSubMode() || beadsDevice.getSubMode() != 0) {
                    showDeviceSettings(deviceName, deviceInfo.getDeviceType(), selectedDevices);
                } else if (deviceInfo instanceof SymphonyControl) {
                    Intent intent = new Intent(getContext(), ((SymphonyControl) deviceInfo).getControlActivity());
                    intent.putExtra("mac", deviceInfo.getMacAddress());
                    showDeviceSettings(deviceName, deviceInfo.getDeviceType(), selectedDevices);
                    startActivity(intent);
                } else {
                    showSymphonySettings(deviceName, true, selectedDevices, 50, 0, 2);
                }
            }
        } else if (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OffLine && deviceInfo.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalFailed) {
            ConnectionManager.getCurrent().ReConnection(deviceInfo.getMacAddress());
        } else {
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.str_device_offline).setPositiveButton(R.string.str_check_help, (dialog, which) -> {
                openOfflineFaq(dialog, which);
            }).setNegativeButton(R.string.str_cancel, (dialog, which) -> doNothing(dialog, which));

            // The last saved signal strength for this MAC adds the weak-signal tip at -75 or
            // below; the default of 0 means no tip.
            int nSave_WiFi_Strength = AppPrefs.getInstance().getInt(deviceInfo.getMacAddress() + "SAVE_WIFI_STRENGTH", 0);
            boolean weakSignal = nSave_WiFi_Strength <= -75;
            // {signal} is replaced by the tip text or removed, and the result is shown as HTML.
            String msg = App.getResString(R.string.str_device_offline_tip1).replace("{signal}", weakSignal ?
                    App.getResString(R.string.str_device_offline_tip2) : "");
            builder.setMessage(Html.fromHtml(msg));
            builder.show();
        }
    }

    /**
     * Opens the offline FAQ page through the activity.
     */
    private void openOfflineFaq(DialogInterface dialog, int which) {
        activity.openUrl("http://help.example:8089/wifi/faqOffline?webType=Android&appFrom=DemoApp");
    }

    /**
     * Builds the long-press menu from what the device supports. Action values: 0 rename, 1 move to
     * group, 2 or 4 delete, 5 symphony setting, 6 wiring type, 7 connect to router. Devices in any
     * status other than offline or remote-only get delete value 4, which resets the module through
     * deleteDevice3. Offline and remote-only devices get value 2, which removes them on the server
     * through resetDevice. Both ask for confirmation first.
     */
    private void showDeviceMenu(BaseDeviceInfo k) {
        ArrayList<ListValueItem> items = new ArrayList<>(3);
        items.add(new ListValueItem(0, getString(R.string.txt_Rename)));
        if (k.canJoinGroup()) {
            items.add(new ListValueItem(1, getString(R.string.txt_move_to_group)));
        }

        if (k.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OffLine && k.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            items.add(new ListValueItem(4, getString(R.string.txt_delete)));
        } else {
            items.add(new ListValueItem(2, getString(R.string.txt_delete)));
        }
        if (k.supportsWiringSetting()) {
            items.add(new ListValueItem(6, getString(R.string.select_wiring_type)));
        }

        if (k.isSymphony()) {
            items.add(new ListValueItem(5, getString(R.string.select_Symphony_setting)));
        }

        if (k.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            items.add(new ListValueItem(7, getString(R.string.str_connect_to_router)));
        }

        ActionSheetPopup sheet = new ActionSheetPopup(activity) {
            private void onBleConnectConfirmed(BaseDeviceInfo k2, boolean b) {
                if (b) {
                    BleDeviceHelper.connectToRouter(activity, k2);
                }
            }

            @Override
            public void onItemSelected(int i, ListValueItem item) {
                if (item.value == 0) {
                    renameDevice(k);
                    return;
                }
                if (item.value == 1) {
                    showMoveToGroupDialog(k);
                    return;
                }
                String str2;
                ActivityBase base;
                String str;
                ActivityBase.BooleanCallback callback;


                if (item.value == 2) {
                    base = activity;
                    str2 = getString(R.string.Setting_DeleteResetTitle).replace("{DeviceName}", k.getName());
                    str = null;
                    callback = (b) -> onDeleteConfirmed(k, b);
                } else {
                    if (item.value == 3) {
                        ArrayList<BaseDeviceInfo> arrayList = new ArrayList<>();
                        arrayList.add(k);
                        showWiringSettingsForDevices(arrayList);
                        return;
                    } else if (item.value != 4) {
                        if (item.value == 5) {
                            final ArrayList<BaseDeviceInfo> devices = new ArrayList<BaseDeviceInfo>();
                            devices.add(k);
                            if (k instanceof SymphonyControl) {
                                Intent intent = new Intent(getContext(), ((SymphonyControl) k).getControlActivity());
                                intent.putExtra("mac", k.getMacAddress());
                                MainFragment.this.startActivity(intent);
                                return;
                            }

                            byte[] command = new byte[]{};
                            activity.showLoadingWithMessage(getString(R.string.txt_Loading));
                            // Asks the device for its current symphony setup using command type
                            // 12. The reply seeds the popup; on failure the popup opens with the
                            // defaults 50, 0, 2.
                            activity.sendDeviceCommand(activity, k, command, 12, new ActivityOtherBase.Callback<byte[]>() {
                                @Override
                                public void onSuccess(byte[] result) {
                                    byte[] reqResult = result;
                                    activity.dismissLoading();
                                    // The reply must hold at least 11 bytes. The count is read
                                    // from bytes 2 and 1 in that order, the IC type falls back to
                                    // 1 when the reply cannot be parsed, and byte 10 is read as
                                    // unsigned.
                                    byte[] nCount0 = new byte[]{reqResult[2], reqResult[1]};
                                    int count = HexUtils.bytesToInt(nCount0);
                                    SymphonyICTypeItem IcTypeItem = CommandBuilder.ResponseParser.parseSymphonyItem(result);
                                    int icType = IcTypeItem != null ? IcTypeItem.type : 1;
                                    int nValue = reqResult[10] & 255;
                                    showSymphonySettings("", false, devices, count, icType, nValue);
                                }

                                @Override
                                public void onFailure(String errorMsg, int errorCode) {
                                    activity.dismissLoading();
                                    showSymphonySettings("", false, devices, 50, 0, 2);
                                }
                            });
                            return;

                        } else if (item.value == 6) {
                            // Type 37 uses the simpler WiringTypePopup, which also reopens the
                            // settings screen.
                            if (k.getDeviceType() == 37) {
                                ArrayList<BaseDeviceInfo> arrayList2 = new ArrayList<>();
                                arrayList2.add(k);
                                showWiringSettings(k.getName(), k.getDeviceType(), true, arrayList2);
                                return;
                            }
                            new ucPopupWiringSetting(getActivity(), k) {
                                @Override
                                public void onConfirm(SymphonyICTypeItem lightICItem, ucPopupWiringSetting.ListItemValue listItem) {

                                    // Five-byte wiring command: fixed bytes at 0 and 3, the IC
                                    // type at 1, the wiring value at 2, and at 4 the checksum that
                                    // CommandBuilder.sumChecksum computes over the first four
                                    // bytes. Devices that use the symphony wiring command get a
                                    // command built by CommandBuilder2 from the IC type instead.
                                    byte[]
                                            cmd2 = new byte[5];
                                    cmd2[0] = 98;
                                    cmd2[1] = (byte) lightICItem.type;
                                    cmd2[2] = (byte) listItem.getValue();
                                    cmd2[3] = 15;
                                    cmd2[4] = CommandBuilder.sumChecksum(cmd2, 4);
                                    if (k.usesSymphonyWiringCommand()) {
                                        cmd2 = CommandBuilder2.buildSymphonyCommand((byte) lightICItem.type);
                                    }
                                    ArrayList<BaseDeviceInfo> arrayList3 = new ArrayList<>();
                                    arrayList3.add(k);
                                    activity.sendCommandToDevices(cmd2, arrayList3);
                                    // Both values are stored on the device right after sending,
                                    // without waiting for a reply.
                                    k.setIcType(lightICItem.type);
                                    k.saveWiringType(listItem.getValue());
                                    listAdapter.notifyDataSetChanged();
                                }
                            }.show2(rootView);
                            return;
                        } else if (item.value == 7) {
                            String tipMsg = getString(R.string.str_ble_tips_connect_router);
                            tipMsg = tipMsg.replace("{DeviceName}", k.getName());
                            // The confirmation text names the device; on yes,
                            // BleDeviceHelper.connectToRouter is called for it.
                            activity.showCustomYesNoDialog(getString(R.string.str_ble_tips_connect_router_title),
                                    tipMsg, getString(R.string.str_confirm), getString(R.string.str_No), (b) -> onBleConnectConfirmed(k, b));
                        }
                        return;
                    } else {
                        base = activity;
                        str2 = getString(R.string.Setting_DeleteResetTitle).replace("{DeviceName}", k.getName());
                        str = getString(R.string.Setting_DeleteResetNote);
                        callback = (b) -> onDeleteResetConfirmed(k, b);
                    }
                }
                // Reached only for values 2 and 4; value 4 adds the reset note under the title.
                base.showYesNoDialog(str2, str, callback);
            }

            private void onDeleteConfirmed(BaseDeviceInfo k2, boolean isYes) {
                if (isYes) {
                    resetDevice(k2);
                }
            }

            private void onDeleteResetConfirmed(BaseDeviceInfo k2, boolean isYes) {
                if (isYes) {
                    deleteDevice3(k2);
                }
            }
        };
        sheet.setItems(items);
        sheet.show2(rootView);
    }

    //移入组
    private void showMoveToGroupDialog(BaseDeviceInfo k) {
        ArrayList<ListValueItem> arrayList = new ArrayList<>();
        // After loadGroups, groups always holds the "All devices" entry, so more than one entry
        // means at least one real group exists. Only visible groups are listed, numbered in order.
        // If there are none, the add-group dialog opens for the device instead.
        if (groups.size() > 1) {
            int i = 0;
            Iterator<DeviceGroup> it = groups.iterator();
            while (it.hasNext()) {
                DeviceGroup group = it.next();
                if (group.isVisible()) {
                    arrayList.add(new ListValueItem(i, group.getName(), group));
                    i++;
                }
            }
            ActionSheetPopup sheet = new ActionSheetPopup(activity) {
                @Override
                public void onItemSelected(int i, ListValueItem item) {
                    addDeviceToGroup(k, (DeviceGroup) item.data);
                }
            };
            sheet.setItems(arrayList);
            sheet.show2(rootView);
            return;
        }

        activity.showAddGroupDialog(k);
    }

    /**
     * Logged out, the link is stored locally. Logged in, the server gets a change that adds only
     * this MAC with an empty delete list, and the local link is stored once it succeeds. In both
     * cases the member lists are rebuilt.
     */
    private void addDeviceToGroup(BaseDeviceInfo k, DeviceGroup group) {
        if (!AppPrefs.getInstance().isUserLoggedIn()) {
            DeviceStore.linkDeviceToScene(activity, k, group);
            refreshGroupDeviceLists();
        } else {
            activity.showLoading();
            SOGroupAddDelete groupChangeInfo = new SOGroupAddDelete();
            groupChangeInfo.groupUniID = group.getUniId();
            groupChangeInfo.groupName = group.getName();
            groupChangeInfo.deleteGroupDevices = new ArrayList<>();
            groupChangeInfo.addGroupDevices = new ArrayList<>();
            groupChangeInfo.addGroupDevices.add(k.getMacAddress());
            WebServiceClient.updateGroupAndDevices(groupChangeInfo)
                    .subscribe((SOGroupInfo) -> {
                        onAddDeviceToGroupResponse(k, group, SOGroupInfo);
                    }, new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException e) {
                            activity.dismissLoading();

                            activity.showRequestError(e);
                        }
                    });
        }
    }

    /**
     * The entry with recDate 0, the "All devices" entry from loadGroups, gets the live devices
     * list itself; every other group is rebuilt from its stored links and matched against devices.
     */
    private void refreshGroupDeviceLists() {
        Iterator<DeviceGroup> it = groups.iterator();
        while (it.hasNext()) {
            DeviceGroup group = it.next();
            group.setDevices((group.getRecDate() == 0L) ? devices : DeviceStore.getGroupDevices(activity,
                    group.getUniId(), devices));
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called only after the server accepted the addition; the local link and the member lists are
     * updated before the loading dialog closes.
     */
    private void onAddDeviceToGroupResponse(BaseDeviceInfo deviceInfo, DeviceGroup group, SOGroupInfo SOGroupInfo) {

        DeviceStore.linkDeviceToScene(activity, deviceInfo, group);

        refreshGroupDeviceLists();

        activity.dismissLoading();
    }

    /**
     * Action values: 0 delete, 1 rename, 2 assign devices.
     */
    private void showGroupMenu(final DeviceGroup group) {
        ArrayList<ListValueItem> arrayList = new ArrayList<>(2);
        arrayList.add(new ListValueItem(0, getString(R.string.txt_delete)));
        arrayList.add(new ListValueItem(1, getString(R.string.txt_Rename)));
        arrayList.add(new ListValueItem(2, getString(R.string.LIST_assign_device)));
        ActionSheetPopup sheet = new ActionSheetPopup(activity) {
            @Override
            public void onItemSelected(int i, ListValueItem item) {
                if (item.value == 0) {
                    deleteGroup(group);
                } else if (item.value == 1) {
                    renameGroup(group);
                } else if (item.value == 2) {
                    assignDevicesToGroup(group);
                }
            }
        };
        sheet.setItems(arrayList);
        sheet.show2(rootView);
    }

    /**
     * Opens the wiring popup without returning to the settings screen, so the lightMode of 0 is
     * never used on this path.
     */
    private void showWiringSettingsForDevices(ArrayList<BaseDeviceInfo> arrayList) {
        showWiringSettings("", 0, false, arrayList);
    }

    /**
     * Devices that use the duration power format get a framed power-on or power-off command
     * instead of the plain one. Wi-Fi and BLE devices get the bytes directly and are marked at
     * once. Remote-only devices get the bytes as hex through the server and are updated when it
     * answers. Devices in any other status get nothing.
     */
    private void setDevicePower(BaseDeviceInfo k, boolean powerOn) {
        byte[] data = CommandBuilder.buildPower(powerOn, false);
        if (k.usesDurationPowerCommand()) {
            data = CommandPacketBuilder.buildFramedCommand((powerOn ? CommandPackagePowerOverDuraion.PowerType.PowerType_PowerON
                    : CommandPackagePowerOverDuraion.PowerType.PowerType_PowerOFF).getCode(), 0, 0, 0, 0, 0, 50, 0);
        }
        if (!k.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi)
                && !k.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE)) {
            if (k.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
                activity.showLoadingWithMessage(activity.getString(R.string.txt_Loading));
                ArrayList<SODataCommandItem> commands = new ArrayList<>();
                SODataCommandItem commandItem = new SODataCommandItem();
                commandItem.macAddress = k.getMacAddress();
                commandItem.hexData = HexUtils.bytesToHex(data);
                commands.add(commandItem);
                WebServiceClient.sendCommandBatch(commands).subscribe((result) -> {
                    onRemotePowerSet(k, powerOn, result);
                }, new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException e) {
                        activity.dismissLoading();
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            ConnectionManager.getCurrent().sendDataByDevice(k, data);
            k.setPowerOn(powerOn);
            ConnectionManager.getCurrent().refreshWidgetDevices(k);
            listAdapter.notifyDataSetChanged();
        }
    }

    //组 开关
    private void setGroupPower(DeviceGroup group, boolean powerOn) {
        // Offline members fall into neither list; the completion callback marks the members of
        // both lists.
        ArrayList<BaseDeviceInfo> localDevices = BaseDeviceInfo.filterLocalOnline(group.getDevices());
        ArrayList<BaseDeviceInfo> remoteDevices = BaseDeviceInfo.filterRemoteOnly(group.getDevices());
        PowerCommand powerCommandLocal = new PowerCommand(localDevices, powerOn);
        PowerCommand powerCommandRemote = new PowerCommand(remoteDevices, powerOn);
        ArrayList<CommandPackage> localList = new ArrayList<>();
        localList.add(powerCommandLocal);
        ArrayList<CommandPackage> remoteList = new ArrayList<>();
        remoteList.add(powerCommandRemote);

        activity.showLoadingWithMessage(getString(R.string.txt_Loading));

        activity.sendCommandListsAsync(localList, remoteList, () -> onGroupPowerSet(localDevices, powerOn,
                remoteDevices, group));
    }

    /**
     * ANDs the type masks of all devices, then returns the first of six flags still set, checked
     * in this order: 33554432, 67108864, 16777216, 134217728, 268435456, 536870912. Example: masks
     * 33554432|16777216 and 16777216|67108864 share only 16777216, so 16777216 is returned. An
     * empty list, or no shared flag, gives 0.
     */
    private int getCommonWiringType(List<BaseDeviceInfo> list) {
        int result = 0;
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                result = getWiringType(list.get(i));
            } else {
                result &= getWiringType(list.get(i));
            }
        }

        if ((result & 33554432) == 33554432) {
            return 33554432;
        } else if ((result & 67108864) == 67108864) {
            return 67108864;
        } else if ((result & 16777216) == 16777216) {
            return 16777216;
        } else if ((result & 134217728) == 134217728) {
            return 134217728;
        } else if ((result & 268435456) == 268435456) {
            return 268435456;
        } else if ((result & 536870912) == 536870912) {
            return 536870912;
        }

        return 0;
    }

    /**
     * Logged in, the change is sent as a diff by MAC: selected devices not yet in the group are
     * added, and members that were not selected are removed, both tested with contains. The local
     * copy is updated only after the server agrees.
     */
    private void setGroupDevices(DeviceGroup group, ArrayList<BaseDeviceInfo> devices) {
        if (!AppPrefs.getInstance().isUserLoggedIn()) {
            saveGroupDevicesLocal(group, devices);
        } else {
            activity.showLoading();
            ArrayList<String> addDeviceUniIds = new ArrayList<>();
            ArrayList<String> deleteDeviceUniIds = new ArrayList<>();

            Iterator<BaseDeviceInfo> it = devices.iterator();

            while (it.hasNext()) {
                BaseDeviceInfo k = it.next();
                if (!group.getDevices().contains(k)) {
                    addDeviceUniIds.add(k.getMacAddress());
                }
            }

            it = group.getDevices().iterator();

            while (it.hasNext()) {
                BaseDeviceInfo k = it.next();
                if (!devices.contains(k)) {
                    deleteDeviceUniIds.add(k.getMacAddress());
                }
            }

            SOGroupAddDelete groupChangeInfo = new SOGroupAddDelete();
            groupChangeInfo.groupName = group.getName();
            groupChangeInfo.groupUniID = group.getUniId();
            groupChangeInfo.addGroupDevices = addDeviceUniIds;
            groupChangeInfo.deleteGroupDevices = deleteDeviceUniIds;
            WebServiceClient.updateGroupAndDevices(groupChangeInfo)
                    .subscribe((SOGroupInfo) -> {
                        onAssignGroupResponse(group, devices, SOGroupInfo);
                    }, new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException e) {
                            activity.dismissLoading();

                            activity.showRequestError(e);
                        }
                    });
        }
    }

    /**
     * Called only after the server accepted the diff.
     */
    private void onAssignGroupResponse(DeviceGroup group, ArrayList<BaseDeviceInfo> devices, SOGroupInfo SOGroupInfo) {
        saveGroupDevicesLocal(group, devices);
        activity.dismissLoading();
    }

    /**
     * Replaces the in-memory members and rewrites the stored links to match.
     */
    private void saveGroupDevicesLocal(DeviceGroup group, ArrayList<BaseDeviceInfo> devices) {
        group.setDevices(devices);
        DeviceStore.relinkSceneDevices(activity, group);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the collapsed state by section type, not by position, so buildGroupLayout can restore
     * it even when the set of sections changes.
     */
    private void onGroupCollapsed(int i) {
        GroupLayoutItem item = groupItems.get(i);
        if (item != null) {
            AppPrefs.getInstance().saveBoolean("MainExpandableListViewIsExpandableOfIndex" + item.type, false);
        }
    }

    /**
     * Counterpart of onGroupCollapsed; writes the same preference key with true.
     */
    private void onGroupExpanded(int i) {
        GroupLayoutItem item = groupItems.get(i);
        if (item != null) {
            AppPrefs.getInstance().saveBoolean("MainExpandableListViewIsExpandableOfIndex" + item.type, true);
        }
    }

    private void onStatusClick(View view) {
        onStatusClicked();
    }

    /**
     * Network state 1 offers login with request code 6, cancel, or a third choice that logs out
     * and then refreshes whether or not the logout succeeded. States 2 and 3 offer a reload. Any
     * other state just hides the bar. The dialog text is the bar's current text.
     */
    private void onStatusClicked() {
        int netWorkState = ConnectionManager.getCurrent().getNetWorkState();
        if (netWorkState == 1) {
            activity.showThreeChoiceDialog("", statusText.getText().toString(),
                    activity.getString(R.string.oginAccount_btnLogin),
                    activity.getString(R.string.str_cancel),
                    activity.getString(R.string.no_more_tips),
                    new ActivityBase.ThreeChoiceCallback() {
                        private void onLoginResult(Boolean aBoolean) {
                            activity.dismissLoading();
                            refresh();
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive() {
                            activity.startActivityForResult(new Intent(activity.getApplicationContext(),
                                    LoginActivity.class), 6);
                        }

                        @Override
                        public void onNeutral() {
                            activity.showLoading();
                            AccountManageActivity.createLogoutObservable(ConnectionManager.getCurrent().getUserUniId())
                                    .subscribe((aBoolean1) -> onLoginResult(aBoolean1), error -> {
                                        error.printStackTrace();
                                        onLoginResult(false);
                                    });
                        }
                    });
            return;
        }

        String message;
        ActivityBase.BooleanCallback callback;
        if (netWorkState == 2 || netWorkState == 3) {
            message = statusText.getText().toString();
            callback = (b) -> onRetryConfirm(b);
            activity.showCustomYesNoDialog("",
                    message, activity.getString(R.string.txt_reload),
                    activity.getString(R.string.str_cancel), callback);
            return;
        }

        statusView.setVisibility(View.GONE);
    }

    /**
     * Hands the exception to ConnectionManager; updateStatusBar later reads it back through
     * getNetWorkState and getException.
     */
    private void setConnectionError(RequestErrorException e) {
        ConnectionManager.getCurrent().setState(e);
    }

    /**
     * The bar shows only when the phone is not on a device access point. States 1 and 2 use fixed
     * texts and state 3 shows the stored exception's message; in every other case the bar is
     * hidden.
     */
    private void updateStatusBar() {
        if (!activity.isOnDeviceAp()) {
            int netWorkState = ConnectionManager.getCurrent().getNetWorkState();
            RuntimeException runtimeException = ConnectionManager.getCurrent().getException();

            if (netWorkState == 1) {
                statusView.setVisibility(View.VISIBLE);
                statusText.setText(activity.getString(R.string.header_overdue));
                return;
            }

            if (netWorkState == 2) {
                statusView.setVisibility(View.VISIBLE);
                statusText.setText(activity.getString(R.string.header_not_network));
                return;
            }

            if (netWorkState == 3) {
                statusView.setVisibility(View.VISIBLE);
                statusText.setText(runtimeException.getMessage());
                return;
            }
        }

        statusView.setVisibility(View.GONE);
    }

    /**
     * Shown only on a device access point without a Wi-Fi connection, and only while no device is
     * listed or the first device is still connecting or offline. Back and outside touches cannot
     * dismiss it, and the flag prevents a second copy until a button is pressed.
     */
    private void showMobileNetDialog() {
        if (activity.isOnDeviceAp() && !CurrentWifiReader.isWifiConnected(activity) &&
                ((this.devices.size() == 0 || this.devices.get(0).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.Connecting ||
                this.devices.get(0).getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OffLine)) && !this.mobileNetDialogShown) {
            this.mobileNetDialogShown = true;
            new AlertDialog.Builder(activity).setTitle("").setMessage(R.string.turnoff_mobilenet).setCancelable(false).setPositiveButton("",
                    (dialog, which) -> onMobileNetDialogDismissed(dialog, which)).setNeutralButton(getString(R.string.setup_how_to_solve),
                    (dialog, which) -> openHowToSolve(dialog, which)).show();
        }
    }

    /**
     * Clears the flag so that a later delayed check can show the dialog again.
     */
    private void onMobileNetDialogDismissed(DialogInterface dialog, int which) {
        this.mobileNetDialogShown = false;
    }

    /**
     * Opens the help screen and clears the flag, as the other button does.
     */
    private void openHowToSolve(DialogInterface dialog, int which) {
        startActivity(new Intent(activity, ActivityHowToSolveAdd.class));
        this.mobileNetDialogShown = false;
    }

    /**
     * Rebuilds only when the section count disagrees with the new mode: more than one section on a
     * device access point, or one or none off it. After rebuilding it reloads the data and updates
     * the status bar.
     */
    @Subscribe
    public void apChange(ConnectionManager.ApModeChangedEvent event) {
        boolean isOnDeviceAp = event.apMode;
        Log.e("Fragment", "apChange = " + isOnDeviceAp);
        if ((isOnDeviceAp && groupItems.size() > 1) || (!isOnDeviceAp && groupItems.size() <= 1)) {
            buildGroupLayout(isOnDeviceAp);
            refresh();
            updateStatusBar();
        }
    }

    /**
     * Keeps the status bar in step with ConnectionManager's network changes while the fragment is
     * started.
     */
    @Subscribe
    public void checkState(ConnectionManager.NetworkStateChangedEvent event) {
        updateStatusBar();
    }
}
