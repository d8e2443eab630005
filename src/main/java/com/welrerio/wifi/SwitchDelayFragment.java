/*
 * Lists the delay timers of a switch device, loads them from the device itself or through a web
 * service depending on its connection status, and writes edits back. A load starts the first time
 * the tab becomes visible, on pull-to-refresh, and when the editor activity returns RESULT_OK.
 * Both load paths end in showTimers, which refills the one timers list handed to the adapter in
 * initViews; that list is changed only in place, never reassigned. A failed load opens a yes/no
 * dialog that either repeats the same path or closes the host activity.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.TimerCommand;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.ui.list.TimerDelayAdapter;
import callback.RequestErrorCallback;
import app.device.query.CommandBuilder;
import app.popup.ActionSheetPopup;
import app.scene.WebServiceClient;
import util.HexUtils;

import java.util.ArrayList;

public class SwitchDelayFragment extends com.welrerio.wifi.BaseFragment {
    /**
     * Set in onViewCreated from the host's online device; when that is null the host is finished
     * and no views are bound.
     */
    private BaseDeviceInfo deviceInfo;
    private FloatingActionButton addButton;
    private TimerDelayAdapter adapter;
    private TextView emptyText;
    private ListView timerList;
    private SwipeRefreshLayout refreshLayout;
    private ActivityTabForSwitch tabActivity;
    /**
     * The same instance is given to the adapter, so it is only cleared, refilled or shrunk, never
     * replaced.
     */
    private ArrayList<TimerDetailItem> timers = new ArrayList<>();
    /**
     * Stays true until reloadOnShow has started a load, whatever that load's outcome, so only the
     * first visible hint triggers a reload.
     */
    private boolean needsReload = true;

    /**
     * uniId is empty for a new timer (from onAddClick) or the selected timer's uuid for an edit;
     * the editor always receives the whole current list.
     */
    public void openEditor(final ArrayList<TimerDetailItem> items, String uniId) {
        Intent intent = new Intent(getActivity(), ActivityCMDTimerEditorDelay.class);
        intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", getTabActivity().getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());
        intent.putExtra("WIRING_TYPE", getTabActivity().getWiringType());
        intent.putExtra("TimerItems", items);
        intent.putExtra("EditUniID", uniId);
        // Request code 2 must match the check in onActivityResult or the list will not reload
        // after editing.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the shown list as it was.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            loadByConnection(deviceInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_delay, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && needsReload) {
            // The hint can arrive before onViewCreated has set deviceInfo, which is why
            // reloadOnShow checks for null after the 100 ms delay.
            App.getMainHandler().postDelayed(this::reloadOnShow, 100L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceInfo = getTabActivity().getOnlineDevice();
        // finish() does not stop this method, so it returns here and initViews does not run with
        // a null deviceInfo.
        if (deviceInfo == null) {
            getTabActivity().finish();
            return;
        }
        tabActivity = (ActivityTabForSwitch) getActivity();
        initViews(view);
    }

    /**
     * Reads timers directly from the device with a TimerQueryTask; on error the dialog is opened
     * with isServerLoad false, so a retry comes back here.
     */
    private void loadFromDevice(BaseDeviceInfo device) {
        getTabActivity().showLoadingWithMessage(getString(R.string.txt_Loading));
        ActivityTabForSwitch.TimerQueryTask queryTask = new ActivityTabForSwitch.TimerQueryTask(device, new ActivityTabForSwitch.TimerCallback() {
            @Override
            public void onSuccess(ArrayList<TimerDetailItem> timers) {
                showTimers(timers);
                getTabActivity().dismissLoading();
            }

            @Override
            public void onError() {
                getTabActivity().dismissLoading();
                showLoadError(device, false);
            }
        });
        // Runs the task with an empty argument array.
        queryTask.execute(new Void[0]);
    }

    /**
     * For example, 0 timers shows the empty label instead of the list, 7 keeps the add button
     * visible and 8 or more hides it.
     */
    private void showTimers(ArrayList<TimerDetailItem> timers) {
        this.timers.clear();
        this.timers.addAll(timers);
        if (this.timers.size() == 0) {
            timerList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            timerList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        // No more than 8 delay timers can be added
        if (this.timers.size() >= 8) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        // Needed because the adapter's list was changed in place.
        adapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        timerList = view.findViewById(R.id.lv_switch_delay);
        addButton = view.findViewById(R.id.a_timer_list_btnAddTimer);
        emptyText = view.findViewById(R.id.a_timer_list_tvNoTimer);
        // Whatever item the adapter reports through this callback, the whole list is saved.
        adapter = new TimerDelayAdapter(getTabActivity(), timers, deviceInfo, this::onTimerItemClick);
        timerList.setAdapter(adapter);
        addButton.setOnClickListener(this::onAddClick);
        timerList.setOnItemLongClickListener(this::onItemLongClick);
    }

    /**
     * Fetches timers through the web service by MAC address; the hex reply goes to
     * parseServerTimers, and a request error opens the dialog with isServerLoad true.
     */
    private void loadFromServer(BaseDeviceInfo device) {
        getTabActivity().showLoadingWithMessage(getString(R.string.txt_Loading));
        byte[] command = CommandBuilder.buildRemoteToggle(true);
        WebServiceClient.sendRequestCommand(device.getMacAddress(), command, 100)
                .subscribe(dataHex -> this.parseServerTimers(device, dataHex), new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException error) {
                        getTabActivity().dismissLoading();
                        showLoadError(device, true);
                    }
                });
    }

    /**
     * A null parse result counts as a failed load; a non-null but empty one shows the empty label.
     */
    private void parseServerTimers(BaseDeviceInfo device, String dataHex) {
        ArrayList<TimerDetailItem> timers = CommandBuilder.ResponseParser.parseTimerGroup(HexUtils.hexToBytes(dataHex));
        if (timers != null) {
            ArrayList<TimerDetailItem> validTimers = new ArrayList<>();
            for (TimerDetailItem timer : timers) {
                // Timers that are no longer in the future are dropped, e.g. 3 parsed with 1 past
                // leaves 2 shown.
                if (timer.isInFuture()) {
                    validTimers.add(timer);
                }
            }
            showTimers(validTimers);
            getTabActivity().dismissLoading();
        } else {
            getTabActivity().dismissLoading();
            showLoadError(device, true);
        }
    }

    private void onRefresh() {
        loadByConnection(deviceInfo);
        // The swipe spinner stops at once; progress is shown by the loading dialog that each load
        // path opens.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The item is ignored; the full list is sent.
     */
    private void onTimerItemClick(TimerDetailItem item) {
        saveTimers();
    }

    private void onAddClick(View view) {
        // Matches the limit of 8 applied to the button in showTimers.
        if (timers.size() < 8) {
            openEditor(timers, "");
        }
    }

    private boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        showItemMenu(position);
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Runs when saveTimers' commands finish; it re-applies the limit of 8 after a delete and ends
     * the loading dialog that saveTimers opened.
     */
    private void updateAddButton() {
        if (timers.size() >= 8) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        getTabActivity().dismissLoading();
    }

    private void reloadOnShow() {
        if (deviceInfo == null) {
            return;
        }
        loadByConnection(deviceInfo);
        needsReload = false;
    }

    /**
     * Retry repeats whichever path failed; declining closes the host activity.
     */
    private void onRetryChoice(boolean isServerLoad, BaseDeviceInfo device, boolean retry) {
        if (retry) {
            if (!isServerLoad) {
                loadFromDevice(device);
            } else {
                loadFromServer(device);
            }
        } else {
            getTabActivity().finish();
        }
    }

    // Locally connected devices are queried directly, remote-only ones through the server
    private void loadByConnection(BaseDeviceInfo device) {
        // Any status other than the three listed closes the host activity.
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                || device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            loadFromDevice(device);
        } else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            loadFromServer(device);
        } else {
            getTabActivity().finish();
        }
    }

    private void saveTimers() {
        // A separate copy, so removing items from timers afterwards cannot change what these
        // commands carry.
        ArrayList<TimerDetailItem> timersCopy = new java.util.ArrayList<>(timers);
        ArrayList<BaseDeviceInfo> localDevices = getTabActivity().getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteDevices = getTabActivity().getRemoteDevices();
        // One command for locally reachable devices and one for remote ones, both carrying the
        // same snapshot.
        TimerCommand localCmd = new TimerCommand(localDevices, timersCopy);
        TimerCommand remoteCmd = new TimerCommand(remoteDevices, timersCopy);
        getTabActivity().showLoadingWithMessage(getString(R.string.str_Saving));
        getTabActivity().sendCommandsAsync(localCmd, remoteCmd, this::updateAddButton);
    }

    private void showLoadError(BaseDeviceInfo device, boolean isServerLoad) {
        // isServerLoad records which path failed so onRetryChoice can repeat it.
        getTabActivity().showYesNoDialog(getString(R.string.TIMER_Load_delay_failed),
                getString(R.string.TIMER_Load_timer_failed_try_again),
                retry -> this.onRetryChoice(isServerLoad, device, retry));
    }

    private void showItemMenu(int position) {
        final TimerDetailItem selected = timers.get(position);
        ArrayList<ListValueItem> items = new ArrayList<>();
        // The values 1 and 2 are what onItemSelected switches on.
        items.add(new ListValueItem(1, getString(R.string.TIMER_Item_Edit)));
        items.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));

        ActionSheetPopup popup = new ActionSheetPopup(getTabActivity()) {
            @Override
            public void onItemSelected(int index, ListValueItem item) {
                if (item.value == 1) {
                    openEditor(timers, selected.uuid);
                } else if (item.value == 2) {
                    // Removed before saveTimers so the saved snapshot no longer holds it; the
                    // adapter is then told to cancel it and redraw.
                    timers.remove(selected);
                    saveTimers();
                    adapter.cancelTimer(selected);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        popup.setItems(items);
        popup.showAt(getView());
    }
}
