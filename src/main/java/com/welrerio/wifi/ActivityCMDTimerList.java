/*
 * Shows a device's timers and its clock, keeping one in-memory list that the adapter, the editor
 * result and every save share. Loading asks the primary local device in a background task and
 * picks the query by device type. Toggling or deleting a timer edits the list and then sends all
 * of it to the local and remote devices. The editor receives a copy of the list, and the list it
 * returns replaces the contents.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.TimerCommandPackage;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.TimerDetailItem;

import java.text.DateFormat;
import java.util.ArrayList;

import app.device.query.DeviceQueries;
import app.music.TimerSetting;
import app.popup.ActionSheetPopup;
import app.ui.list.TimerListAdapter2;
import result.Result2;

/**
 * Timer list of a light or a group (extras DEVICE_TITLE, DEVICE_TYPE, GROUP_DEVICE_MAC,
 * WIRING_TYPE). Reads the timers and the clock of the primary device over the local connection;
 * switching a timer on or off, or deleting it, writes the whole list to every device of the group;
 * adding and editing go through the light timer editor, which writes the list itself.
 */
public class ActivityCMDTimerList extends ActivityCMDBase {
    /**
     * The adapter holds this same list, so it is changed in place, never replaced, and refreshList
     * is called after each change.
     */
    private final ArrayList<TimerDetailItem> timers = new ArrayList<>();
    private TimerListAdapter2 adapter;
    private TextView timeText;
    private TextView noTimerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when super.onCreate has already finished the activity, since the views below
        // would never be shown.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_cmd_timer_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getDeviceTitle());
        timeText = (TextView) findViewById(R.id.a_timer_list_tvTime);
        noTimerText = (TextView) findViewById(R.id.a_timer_list_tvNoTimer);
        ListView listView = (ListView) findViewById(R.id.a_timer_list_listView);
        adapter = new TimerListAdapter2(this, timers, getDeviceType(), getWiringType(), getGroupMacs());
        // The adapter reports one changed timer, but saveTimers sends the entire list.
        adapter.setOnTimerChangeListener(new TimerListAdapter2.OnTimerChangeListener() {
            @Override
            public void onTimerChanged(TimerDetailItem item) {
                saveTimers();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(position);
            }
        });
        findViewById(R.id.a_timer_list_btnAddTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor("");
            }
        });
        loadTimers();
    }

    /** Opens the light timer editor on the whole list; an empty uuid adds a timer. */
    private void openEditor(String uuid) {
        Intent intent = new Intent(this, ActivityCMDTimerEditorLight.class);
        intent.putExtra("DEVICE_TITLE", getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", getGroupMacs());
        intent.putExtra("WIRING_TYPE", getWiringType());
        // The editor receives the full list, not just one item, because it writes the whole list
        // to the devices before returning it.
        intent.putExtra("TimerItems", new ArrayList<>(timers));
        intent.putExtra("EditUniID", uuid);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor has written the list to the devices and returns it.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The contents are swapped in place so that the adapter, which holds this list, sees
            // them; a missing list leaves the current one.
            ArrayList<TimerDetailItem> items = data.getParcelableArrayListExtra("TimerItems");
            if (items != null) {
                timers.clear();
                timers.addAll(items);
                refreshList();
            }
        }
    }

    /** Reads the list in the entry format TimerCommandPackage writes for the device's type. */
    private static Result2<TimerSetting> readTimers(BaseDeviceInfo device) {
        // The groups are tried in order, so a type in the first group never reaches the
        // version-specific queries; any type not listed uses the default query.
        int type = device.getDeviceType();
        if (BaseDeviceInfo.isTypeR(type) || type == 37 || type == 0x10 || type == 0x1a || type == 29
                || (type >= 147 && type <= 151) || type == 11) {
            return DeviceQueries.getSchedulesWithCode(device, 100);
        }
        if (type == 209) {
            return DeviceQueries.getSchedulesV58(device);
        }
        if (type == 161) {
            return DeviceQueries.getSchedulesV94(device);
        }
        if (type == 24) {
            return DeviceQueries.getSchedulesV106(device);
        }
        return DeviceQueries.getSchedules(device);
    }

    private void loadTimers() {
        // Only the primary local device is read; when there is none, the retry dialog appears at
        // once.
        final BaseDeviceInfo device = BaseDeviceInfo.getPrimaryDevice(getLocalDevices());
        if (device == null) {
            showLoadError();
            return;
        }
        showLoadingWithMessage(getString(R.string.txt_Loading));
        // The query runs off the main thread; onPostExecute runs on the main thread and may touch
        // the views.
        new AsyncTask<Void, Void, Result2<TimerSetting>>() {
            @Override
            protected Result2<TimerSetting> doInBackground(Void... params) {
                return readTimers(device);
            }

            @Override
            protected void onPostExecute(Result2<TimerSetting> result) {
                // The activity may have closed while the query ran; the result is then dropped
                // without touching the views.
                if (isActivityGone()) {
                    return;
                }
                dismissLoading();
                // A non-zero code or missing data opens the dialog that offers to retry or leave.
                if (result.getCode() != 0 || result.getData() == null) {
                    showLoadError();
                    return;
                }
                TimerSetting setting = result.getData();
                // Without a device time, the label keeps its previous text.
                if (setting.time != null) {
                    timeText.setText(DateFormat.getDateTimeInstance().format(setting.time.getTime()));
                }
                // Cleared first so that a reload replaces the list rather than appending to it;
                // null items give an empty list.
                timers.clear();
                if (setting.items != null) {
                    timers.addAll(setting.items);
                }
                refreshList();
            }
        }.execute();
    }

    private void showLoadError() {
        showYesNoDialog(getString(R.string.TIMER_Load_timer_failed), getString(R.string.TIMER_Load_timer_failed_try_again),
                new ActivityBase.BooleanCallback() {
                    @Override
                    public void onResult(boolean retry) {
                        // Yes runs the whole load again; no closes the list.
                        if (retry) {
                            loadTimers();
                        } else {
                            finish();
                        }
                    }
                });
    }

    private void refreshList() {
        noTimerText.setVisibility(timers.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void showItemMenu(int position) {
        // The item is captured now and deleted by object, not by the position it had when tapped.
        final TimerDetailItem item = timers.get(position);
        ArrayList<ListValueItem> entries = new ArrayList<>();
        entries.add(new ListValueItem(1, getString(R.string.TIMER_Item_Edit)));
        entries.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));
        ActionSheetPopup popup = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int index, ListValueItem selected) {
                if (selected.value == 1) {
                    // Editing passes the timer's uuid; the add button passes an empty one instead.
                    openEditor(item.uuid);
                } else if (selected.value == 2) {
                    timers.remove(item);
                    refreshList();
                    // The list is redrawn before saving, so the deletion shows while the save
                    // runs.
                    saveTimers();
                }
            }
        };
        popup.setItems(entries);
        popup.showAt(findViewById(R.id.a_timer_list_listView));
    }

    private void saveTimers() {
        // Copied so that changes to timers during the send do not alter what is sent; both
        // packages share the copy.
        ArrayList<TimerDetailItem> list = new ArrayList<>(timers);
        showLoadingWithMessage(getString(R.string.str_Saving));
        // The same list goes to the group's local and remote devices in one call.
        sendCommandsAsync(new TimerCommandPackage(getLocalDevices(), list),
                new TimerCommandPackage(getRemoteDevices(), list), new ActivityBase.DoneCallback() {
                    @Override
                    public void onDone() {
                        // The callback only closes the progress and redraws; it reloads nothing
                        // from the devices.
                        dismissLoading();
                        refreshList();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
