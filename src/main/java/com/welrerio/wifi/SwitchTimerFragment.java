/*
 * Shows a switch device's clock and its list of timers, and lets the user add, edit and delete
 * those timers. Loading goes straight to the device when it is connected locally over Wi-Fi or
 * BLE, and through the web service when the device is remote-only. setUserVisibleHint starts a
 * single delayed load, which needs onViewCreated to have set deviceInfo and bound the views first.
 * Loaded timers replace the contents of the shared timers list that the adapter draws from.
 * Adapter changes, deletions and editor results all lead to the list being saved to the devices or
 * reloaded from them.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.TimerCommandPackage;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import util.HexUtils;
import utils.TimeFormatter;

import app.device.query.CommandBuilder;
import app.music.TimerSetting;
import app.popup.ActionSheetPopup;
import app.scene.WebServiceClient;
import app.ui.list.TimerListAdapter;

import callback.RequestErrorCallback;

import java.util.ArrayList;
import java.util.Calendar;

public class SwitchTimerFragment extends BaseFragment {
    private BaseDeviceInfo deviceInfo;
    /**
     * Backing list for timerAdapter; it is cleared and refilled in place so the adapter keeps
     * working on the same object.
     */
    private ArrayList<TimerDetailItem> timers = new ArrayList<>();
    private TimerListAdapter timerAdapter;
    /**
     * Starts true so the first time the tab becomes visible it loads; loadTimersOnce clears it so
     * later visibility changes do not reload.
     */
    private boolean needsLoad = true;
    private TextView timeText, noTimerText;
    private Button addTimerButton;
    private ListView timerListView;
    private LinearLayout timeLayout;
    /**
     * Host activity, cast in onViewCreated; its pendingText carries the clock text from
     * setTimeText to onStart.
     */
    private ActivityTabForSwitch switchActivity;

    /**
     * Refreshes the clock label: local Wi-Fi or BLE uses a ClockQueryTask, remote-only uses
     * queryClockRemote, and any other status does nothing.
     */
    private void pickTime() {
        if (this.deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi ||
                this.deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            new ActivityTabForSwitch.ClockQueryTask(this.deviceInfo, new ActivityTabForSwitch.ClockCallback() {
                @Override
                public void onError() {
                    if (getActivity() == null) {
                        return;
                    }
                    timeText.setText(getActivity().getString(R.string.electrify_state_failed));
                }

                @Override
                public void onSuccess(Calendar calendar) {
                    setTimeText(calendar);
                }
            }).execute();
        } else {
            if (this.deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                queryClockRemote(this.deviceInfo);
            }
        }
    }

    /**
     * Writes "Error!" first so a null calendar still leaves a visible value. The text is kept in
     * pendingText so onStart can show it again; nothing happens once the fragment is detached.
     */
    private void setTimeText(Calendar calendar) {
        if (getActivity() == null) {
            return;
        }
        switchActivity.pendingText = "Error!";
        if (calendar != null) {
            switchActivity.pendingText = TimeFormatter.formatTime(getTabActivity(), calendar.getTime());
        }
        timeText.setText(switchActivity.pendingText);
    }

    /**
     * Sends a clock query by MAC through the web service, passing 12 as the third argument where
     * the timer query passes 100. A hex reply goes to parseClock, and a failure shows the
     * failed-state string unless the fragment is detached.
     */
    private void queryClockRemote(BaseDeviceInfo deviceInfo) {
        WebServiceClient.sendRequestCommand(deviceInfo.getMacAddress(),
                CommandBuilder.buildClockQuery(true), 12)
                .subscribe(this::parseClock, new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException exp) {
                        if (getActivity() == null) {
                            return;
                        }
                        timeText.setText(getActivity().getString(R.string.electrify_state_failed));
                    }
                });
    }

    /**
     * The local status result is a TimerSetting holding both the clock and the timers, so one
     * query fills the whole screen; a failure opens the retry dialog for the local path.
     */
    private void loadTimersLocal(BaseDeviceInfo deviceInfo) {
        getTabActivity().showLoadingWithMessage(getString(R.string.txt_Loading));
        new ActivityTabForSwitch.StatusQueryTask(deviceInfo, new ActivityTabForSwitch.StatusCallback() {
            @Override
            public void onError() {
                getTabActivity().dismissLoading();
                showLoadError(deviceInfo, false);
            }

            @Override
            public void onSuccess(TimerSetting status) {
                showLoadResult(status);
                getTabActivity().dismissLoading();
            }
        }).execute();
    }

    /**
     * The remote path asks only for timers here; the clock is queried afterwards, from
     * parseTimerList, once the timers have parsed.
     */
    private void loadTimersRemote(BaseDeviceInfo deviceInfo) {
        getTabActivity().showLoadingWithMessage(getString(R.string.txt_Loading));
        byte b[] = CommandBuilder.buildTimerQuery(true);
        WebServiceClient.sendRequestCommand(deviceInfo.getMacAddress(), b, 100)
                .subscribe(resp -> parseTimerList(deviceInfo, resp),
                        new RequestErrorCallback() {
                            @Override
                            public void onError(RequestErrorException exp) {
                                getTabActivity().dismissLoading();
                                showLoadError(deviceInfo, true);
                            }
                        });

    }

    /**
     * Must run after deviceInfo is set because the adapter receives it; any timer change reported
     * by the adapter saves the whole list.
     */
    private void bindViews(View view) {
        timeText = view.findViewById(R.id.a_timer_list_tvTime);
        addTimerButton = view.findViewById(R.id.a_timer_list_btnAddTimer);
        timerListView = view.findViewById(R.id.a_timer_list_listView);
        noTimerText = view.findViewById(R.id.a_timer_list_tvNoTimer);
        timeLayout = view.findViewById(R.id.a_timer_list_layTime);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime();
            }
        });

        timerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                showItemMenu(pos);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        timerAdapter = new TimerListAdapter(this.getTabActivity(), timers,
                deviceInfo, new TimerListAdapter.OnTimerChangeListener() {
            @Override
            public void onTimerChanged(TimerDetailItem item) {
                saveTimers();
            }
        });
        timerListView.setAdapter(timerAdapter);
        addTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty uuid tells the editor to create a new timer instead of editing an
                // existing one.
                openTimerEditor(timers, "");
            }
        });
    }

    /**
     * A null parse result is ignored, which leaves the previous time text on screen.
     */
    private void parseClock(String resp) {
        byte[] data = HexUtils.hexToBytes(resp);
        Calendar calendar = CommandBuilder.ResponseParser.parseClock(data);
        if (calendar != null) {
            setTimeText(calendar);
        }
    }

    /**
     * Keeps only timers whose isInFuture is true, so 5 parsed items with 2 already past show 3. A
     * null parse is handled like a request error and offers a remote retry.
     */
    private void parseTimerList(BaseDeviceInfo deviceInfo, String resp) {
        byte[] data = HexUtils.hexToBytes(resp);
        ArrayList<TimerDetailItem> items = CommandBuilder.ResponseParser.parseTimers(data);
        if (items != null) {
            ArrayList<TimerDetailItem> inFuture = new ArrayList<>();
            for (TimerDetailItem i : items) {
                if (i.isInFuture()) {
                    inFuture.add(i);
                }
            }
            updateTimerList(inFuture);
            getTabActivity().dismissLoading();
            queryClockRemote(deviceInfo);
        } else {
            getTabActivity().dismissLoading();
            showLoadError(deviceInfo, true);
        }
    }

    /**
     * ts.time may be null, in which case setTimeText shows "Error!".
     */
    private void showLoadResult(TimerSetting ts) {
        setTimeText(ts.time);
        updateTimerList(ts.items);
    }

    /**
     * Copies into the shared list in place. An empty list swaps the list view for the no-timer
     * text. The add button hides at 8 or more timers, so 7 timers keep it visible and 8 hide it.
     */
    private void updateTimerList(ArrayList<TimerDetailItem> remoteTimers) {
        timers.clear();
        timers.addAll(remoteTimers);
        if(timers.size()==0){
            timerListView.setVisibility(View.GONE);
            noTimerText.setVisibility(View.VISIBLE);
        }else{
            timerListView.setVisibility(View.VISIBLE);
            noTimerText.setVisibility(View.GONE);
        }
        if(timers.size()>=8){
            addTimerButton.setVisibility(View.GONE);
        }else{
            addTimerButton.setVisibility(View.VISIBLE);
        }
        timerAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the load path from the connection status; any status other than the two local ones and
     * remote-only closes the host activity.
     */
    private void loadTimers(BaseDeviceInfo deviceInfo) {
        if (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi ||
                deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            loadTimersLocal(deviceInfo);
        } else {
            if (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
                loadTimersRemote(deviceInfo);
            } else {
                getTabActivity().finish();
            }
        }
    }

    /**
     * With no deviceInfo yet, needsLoad stays true, so a later visibility change tries again.
     */
    private void loadTimersOnce() {
        if (deviceInfo == null) {
            return;
        }
        loadTimers(deviceInfo);
        needsLoad = false;
    }

    /**
     * Sends a copy of the timers, packaged once for the local devices and once for the remote
     * devices. When sending finishes, the 8-timer limit on the add button is checked again and the
     * loader is hidden.
     */
    private void saveTimers() {
        ArrayList<TimerDetailItem> list = new ArrayList<>(timers);
        ArrayList<BaseDeviceInfo> aliveDevices = getTabActivity().getLocalDevices(),
                onlineDevices = getTabActivity().getRemoteDevices();

        TimerCommandPackage bleDevicePackage = new TimerCommandPackage(aliveDevices, list),
                onlineDevicePackage = new TimerCommandPackage(onlineDevices, list);

        getTabActivity().showLoadingWithMessage(getString(R.string.str_Saving));
        getTabActivity().sendCommandsAsync(bleDevicePackage,
                onlineDevicePackage,
                new ActivityBase.DoneCallback() {
                    @Override
                    public void onDone() {
                        if (timers.size() >= 8) {
                            addTimerButton.setVisibility(View.GONE);
                        } else {
                            addTimerButton.setVisibility(View.VISIBLE);
                        }
                        getTabActivity().dismissLoading();
                    }
                });
    }

    /**
     * Yes retries on the same path chosen by remote; No closes the host activity.
     */
    private void showLoadError(final BaseDeviceInfo deviceInfo, final boolean remote) {
        getTabActivity().showYesNoDialog(getString(R.string.TIMER_Load_timer_failed),
                getString(R.string.TIMER_Load_timer_failed_try_again),
                new ActivityBase.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            if (!remote) {
                                loadTimersLocal(deviceInfo);
                            } else {
                                loadTimersRemote(deviceInfo);
                            }
                        } else {
                            getTabActivity().finish();
                        }
                    }
                });
    }

    /**
     * Builds an action sheet with Edit as value 1 and Delete as value 2. The timer object is
     * captured when the menu opens, and Delete removes that object rather than whatever now sits
     * at the index.
     */
    private void showItemMenu(int index) {
        final TimerDetailItem item = timers.get(index);
        ArrayList<ListValueItem> popupList = new ArrayList<>();

        popupList.add(new ListValueItem(1, getString(R.string.TIMER_Item_Edit)));
        popupList.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));
        ActionSheetPopup popup = new ActionSheetPopup(getTabActivity()) {
            @Override
            public void onItemSelected(int index, ListValueItem selectedItem) {
                int type = selectedItem.value;
                if (type == 1) {//edit
                    openTimerEditor(timers, item.uuid);

                } else if (type == 2) {//delete
                    // Saves the remaining list to the devices before refreshing the adapter.
                    timers.remove(item);
                    saveTimers();
                    timerAdapter.notifyDataSetChanged();
                }
            }
        };
        popup.setItems(popupList);
        popup.showAt(getView());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The load is posted 100 ms later on the app handler, and only while needsLoad is still
        // true.
        if (isVisibleToUser && needsLoad) {
            App.getHandler().postDelayed(this::loadTimersOnce, 100L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both bindViews and every load depend on this device taken from the host activity.
        this.deviceInfo = getTabActivity().getOnlineDevice();
        // finish() does not return here, so the method returns itself and skips binding with a
        // null deviceInfo.
        if (deviceInfo == null) {
            getTabActivity().finish();
            return;
        }
        // The host activity must be an ActivityTabForSwitch, or this cast throws.
        switchActivity = (ActivityTabForSwitch) this.getActivity();
        bindViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_timer, null);
    }

    /**
     * Hands the editor the full timer list, the uuid to edit (empty for a new timer) and device
     * details from the host activity; request code 1 is matched in onActivityResult.
     */
    public void openTimerEditor(ArrayList<TimerDetailItem> items, String uuid) {
        Intent i = new Intent(getActivity(), ActivityCMDTimerEditorSwitch.class);
        i.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
        i.putExtra("DEVICE_TYPE", getTabActivity().getDeviceType());
        i.putExtra("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());
        i.putExtra("WIRING_TYPE", getTabActivity().getWiringType());
        i.putExtra("TimerItems", items);
        i.putExtra("EditUniID", uuid);
        startActivityForResult(i, 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // timeText is still null when onViewCreated returned early without binding the views.
        if (timeText == null) {
            return;
        }
        timeText.setText(switchActivity.pendingText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the editor returns OK, the list is reloaded from the device rather than read from
        // the result intent.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                loadTimers(deviceInfo);
            }
        }
    }
}
