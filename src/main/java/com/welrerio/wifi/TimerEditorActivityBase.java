/*
 * Template for the timer editors: onCreate builds the shared layout and then calls initViews,
 * readItems and bindItem in that order. save asks the subclass's readItem to copy the views into
 * the item, merges a new item into the list, sends the whole list to local and remote devices and
 * returns it only once sending is done. Subclasses supply initViews, createNewItem, bindItem and
 * readItem and may replace buildTimerPackage; bindTimeAndDays and readTimeAndDays give them shared
 * handling of the picker and the seven day boxes.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.TimerCommandPackage;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.TimerDetailItem;

import java.util.ArrayList;

/**
 * Shared part of the timer editors. Extras: the DEVICE_* extras read by ActivityCMDBase,
 * "TimerItems" (the device's whole timer list) and "EditUniID" (the uuid of the timer to edit;
 * empty or absent adds a new one). Save writes the edited list to the devices and returns it as
 * "TimerItems" with RESULT_OK.
 */
public abstract class TimerEditorActivityBase extends ActivityCMDBase {
    protected ArrayList<TimerDetailItem> timerItems;
    protected TimerDetailItem editItem;
    protected boolean isNewItem;
    protected TimePicker timePicker;
    /**
     * Indices 0 to 6 follow the ids cbDay0 to cbDay6 and line up index by index with the day flag
     * arrays.
     */
    protected final CheckBox[] dayBoxes = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base setup already finished the activity, no views are built.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_timer_editor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getDeviceTitle());
        timePicker = (TimePicker) findViewById(R.id.timer_editor_timePicker);
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(this));
        int[] dayIds = {R.id.timer_editor_cbDay0, R.id.timer_editor_cbDay1, R.id.timer_editor_cbDay2,
                R.id.timer_editor_cbDay3, R.id.timer_editor_cbDay4, R.id.timer_editor_cbDay5, R.id.timer_editor_cbDay6};
        for (int i = 0; i < dayIds.length; i++) {
            dayBoxes[i] = (CheckBox) findViewById(dayIds[i]);
        }
        Button saveButton = (Button) findViewById(R.id.timer_editor_btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // bindItem needs editItem, which readItems sets, so this order must hold.
        initViews();
        readItems(getIntent());
        bindItem(editItem);
    }

    private void readItems(Intent intent) {
        ArrayList<TimerDetailItem> items = intent.getParcelableArrayListExtra("TimerItems");
        // A fresh list so adding the new item leaves the intent's list alone; a missing extra
        // becomes an empty list.
        timerItems = items == null ? new ArrayList<TimerDetailItem>() : new ArrayList<>(items);
        String uniId = intent.getStringExtra("EditUniID");
        editItem = null;
        // A null or empty uuid skips the search and makes a new item.
        if (uniId != null && !uniId.isEmpty()) {
            for (TimerDetailItem item : timerItems) {
                // Calling equals on uniId also copes with items whose uuid is null.
                if (uniId.equals(item.uuid)) {
                    editItem = item;
                    break;
                }
            }
        }
        // A uuid that matches no item is also treated as a new item.
        isNewItem = editItem == null;
        if (isNewItem) {
            editItem = createNewItem();
        }
    }

    /** Hides the sections of the shared layout this editor does not use and fills the rest. */
    protected abstract void initViews();

    protected abstract TimerDetailItem createNewItem();

    /** Shows the item in the views. */
    protected abstract void bindItem(TimerDetailItem item);

    /** Copies the views into the item; false (after telling the user why) keeps the screen open. */
    protected abstract boolean readItem(TimerDetailItem item);

    protected void bindTimeAndDays(TimerDetailItem item) {
        timePicker.setCurrentHour(item.hour);
        timePicker.setCurrentMinute(item.minute);
        // Indices 0 to 6 are read, so getDayFlags must return at least seven flags.
        boolean[] days = item.getDayFlags();
        for (int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i].setChecked(days[i]);
        }
    }

    /** A timer without weekdays is set for the next time the picked hour and minute come round. */
    protected void readTimeAndDays(TimerDetailItem item) {
        boolean[] days = new boolean[7];
        for (int i = 0; i < dayBoxes.length; i++) {
            days[i] = dayBoxes[i].isChecked();
        }
        item.setTimeAndDays(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), days);
    }

    protected void hide(int... ids) {
        for (int id : ids) {
            // Every id must exist in the current layout, or findViewById returns null and this
            // throws.
            findViewById(id).setVisibility(View.GONE);
        }
    }

    protected void save() {
        // On failure the list and isNewItem stay untouched, so the user can correct and save
        // again.
        if (!readItem(editItem)) {
            return;
        }
        // Saving always enables the timer, even one that was disabled.
        editItem.enabled = true;
        if (isNewItem) {
            timerItems.add(editItem);
            // Cleared so a second tap before sending ends does not append the item twice.
            isNewItem = false;
        }
        // One snapshot is sent to both device sets and returned to the caller, so all see the same
        // list.
        final ArrayList<TimerDetailItem> list = new ArrayList<>(timerItems);
        CommandPackage localPackage = buildTimerPackage(getLocalDevices(), list);
        CommandPackage remotePackage = buildTimerPackage(getRemoteDevices(), list);
        showLoadingWithMessage(getString(R.string.str_Saving));
        sendCommandsAsync(localPackage, remotePackage, new ActivityBase.DoneCallback() {
            @Override
            public void onDone() {
                // The result is set only when sending is done; until then the screen stays open
                // behind the loading message.
                dismissLoading();
                Intent data = new Intent();
                data.putParcelableArrayListExtra("TimerItems", list);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /** The command writing the whole list to the devices. */
    protected CommandPackage buildTimerPackage(ArrayList<BaseDeviceInfo> devices, ArrayList<TimerDetailItem> list) {
        return new TimerCommandPackage(devices, list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes without setting a result, so the caller gets RESULT_CANCELED and no list.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
