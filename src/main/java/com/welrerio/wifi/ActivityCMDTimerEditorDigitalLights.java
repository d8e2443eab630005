/*
 * Edits one digital-light timer. Time and weekdays go through the base helpers, the action through
 * a three-entry spinner whose position is the stored duration, and the alarm through a checkbox.
 * The channel rows and the delay pickers are hidden.
 */
package com.welrerio.wifi;

import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.TimerDetailItem;

/**
 * Timer editor of a digital light: time, weekdays, the light action (duration 0 off, 1 on,
 * 2 none) and the alarm (param1 1). Only timers still to come are kept by the list, so a one-off
 * timer in the past is refused.
 */
public class ActivityCMDTimerEditorDigitalLights extends TimerEditorActivityBase {
    private static final int ACTION_OFF = 0;
    private static final int ACTION_ON = 1;
    /**
     * These values double as the spinner positions set up in initViews.
     */
    private static final int ACTION_NONE = 2;

    private Spinner actionSpinner;
    private CheckBox alarmBox;

    @Override
    protected void initViews() {
        hide(R.id.timer_editor_layDelay, R.id.timer_editor_layChannel1, R.id.timer_editor_layChannel2,
                R.id.timer_editor_layChannel3, R.id.timer_editor_layChannel4);
        actionSpinner = (Spinner) findViewById(R.id.timer_editor_spAction);
        alarmBox = (CheckBox) findViewById(R.id.timer_editor_cbAlarm);
        // Positions follow the action values: 0 off, 1 on, 2 none.
        String[] actions = {getString(R.string.TIMER_Edit_Action_Off), getString(R.string.TIMER_Edit_Action_On),
                getString(R.string.srt_none)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, actions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(adapter);
    }

    @Override
    protected TimerDetailItem createNewItem() {
        TimerDetailItem item = TimerDetailItem.createAfterMinutes(1);
        // A new timer sits one minute ahead and switches on, with the alarm off.
        item.duration = ACTION_ON;
        item.param1 = 0;
        return item;
    }

    @Override
    protected void bindItem(TimerDetailItem item) {
        bindTimeAndDays(item);
        // Any stored value other than 0 or 1 is shown as none.
        int action = item.duration == ACTION_OFF || item.duration == ACTION_ON ? item.duration : ACTION_NONE;
        actionSpinner.setSelection(action);
        alarmBox.setChecked(item.param1 == 1);
    }

    @Override
    protected boolean readItem(TimerDetailItem item) {
        readTimeAndDays(item);
        // The position is stored directly, so position 2 writes ACTION_NONE.
        item.duration = actionSpinner.getSelectedItemPosition();
        // Only 1 marks the alarm on, matching bindItem.
        item.param1 = (byte) (alarmBox.isChecked() ? 1 : 0);
        // Saving always re-enables the timer.
        item.active = true;
        // The item fields are already overwritten when this refuses, so the caller gets a changed
        // item together with false.
        if (!item.isInFuture()) {
            Toast.makeText(this, R.string.sw_timer_past, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
