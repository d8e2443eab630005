/*
 * Edits only a light timer's time and weekdays, hiding every other field.
 */
package com.welrerio.wifi;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.TimerDetailItem;

/**
 * Timer editor of a light, opened from the timer list: time and weekdays of a timer that switches
 * the light on (duration 0x00, the action the list shows as "on").
 */
public class ActivityCMDTimerEditorLight extends TimerEditorActivityBase {

    @Override
    protected void initViews() {
        hide(R.id.timer_editor_layDelay, R.id.timer_editor_layChannel1, R.id.timer_editor_layChannel2,
                R.id.timer_editor_layChannel3, R.id.timer_editor_layChannel4, R.id.timer_editor_spAction,
                R.id.timer_editor_cbAlarm);
    }

    @Override
    protected TimerDetailItem createNewItem() {
        // A new timer is placed one minute ahead.
        return TimerDetailItem.createAfterMinutes(1);
    }

    @Override
    protected void bindItem(TimerDetailItem item) {
        bindTimeAndDays(item);
    }

    @Override
    protected boolean readItem(TimerDetailItem item) {
        readTimeAndDays(item);
        // Every saved timer gets duration 0x00, which replaces whatever action it had.
        item.duration = 0x00;
        // Saving also re-enables a timer that was switched off in the list.
        item.active = true;
        return true;
    }
}
