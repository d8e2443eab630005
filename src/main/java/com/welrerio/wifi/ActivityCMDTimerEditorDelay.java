/*
 * Reuses the switch editor's channel rows but replaces the time and weekday fields with hour and
 * minute pickers. bindItem turns a stored target time back into the remaining delay. readItem
 * turns the picked delay into a target time from now. The channel actions go through the switch
 * editor's helpers.
 */
package com.welrerio.wifi;

import android.widget.NumberPicker;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.TimerCommand;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.TimerDetailItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Delay editor of a switch: after how many hours and minutes the channels switch. The delay is
 * stored as a one-off timer at now plus the delay, with the switch timer's channel actions.
 */
public class ActivityCMDTimerEditorDelay extends ActivityCMDTimerEditorSwitch {

    /** A span of time split into days, hours, minutes and seconds; millis is the whole span. */
    public static class DelayTime {
        public final long millis;
        public final int days;
        public final int hours;
        public final int minutes;
        public final int seconds;

        /**
         * For example, 90061000 ms is 90061 s, giving 1 day, 1 hour, 1 minute and 1 second;
         * sub-second remainders are dropped.
         */
        DelayTime(long millis) {
            this.millis = millis;
            long totalSeconds = millis / 1000;
            this.days = (int) (totalSeconds / 86400);
            this.hours = (int) (totalSeconds % 86400 / 3600);
            this.minutes = (int) (totalSeconds % 3600 / 60);
            this.seconds = (int) (totalSeconds % 60);
        }
    }

    /** A negative span (a time already passed) counts as zero. */
    public static DelayTime toDelayTime(long millis) {
        return new DelayTime(Math.max(0L, millis));
    }

    /** The span from now to the given time in milliseconds since the epoch. */
    public static DelayTime toDelayFromNow(long targetMillis) {
        // Reads the clock at each call, so the same target gives a shrinking delay.
        return toDelayTime(targetMillis - System.currentTimeMillis());
    }

    /** Delays are the switch's own list, written with TimerCommand as SwitchDelayFragment writes it. */
    @Override
    protected CommandPackage buildTimerPackage(ArrayList<BaseDeviceInfo> devices, ArrayList<TimerDetailItem> list) {
        return new TimerCommand(devices, list);
    }

    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;

    @Override
    protected void initViews() {
        // Hides the fields this editor does not use; the picker bounds set below match the 23:59
        // cap in bindItem.
        hide(R.id.timer_editor_timePicker, R.id.timer_editor_layDays, R.id.timer_editor_spAction, R.id.timer_editor_cbAlarm);
        hoursPicker = (NumberPicker) findViewById(R.id.timer_editor_npHours);
        minutesPicker = (NumberPicker) findViewById(R.id.timer_editor_npMinutes);
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        initChannels();
    }

    @Override
    protected TimerDetailItem createNewItem() {
        // setChannelActions reads channelCount, which is 1 until initChannels has run, so channels
        // 2 to 4 come out on only after that.
        TimerDetailItem item = TimerDetailItem.createAfterMinutes(10);
        setChannelActions(item, new boolean[]{true, true, true, true});
        return item;
    }

    @Override
    protected void bindItem(TimerDetailItem item) {
        Calendar target = Calendar.getInstance();
        // Items store years counted from 2000 and months from 1, while Calendar counts months from
        // 0; the milliseconds stay those of now.
        target.set(item.year + 2000, item.month - 1, item.day, item.hour, item.minute, item.second);
        // For example, 61.5 minutes left is 3690000 ms; adding 59999 and dividing by 60000 gives
        // 62, shown as 1 h 2 min. A past target gives 0:00.
        DelayTime delay = toDelayFromNow(target.getTimeInMillis());
        // Rounded up to whole minutes, at most the pickers' 23:59.
        long totalMinutes = Math.min(23 * 60 + 59, (delay.millis + 59999) / 60000);
        hoursPicker.setValue((int) (totalMinutes / 60));
        minutesPicker.setValue((int) (totalMinutes % 60));
        bindChannels(item);
    }

    @Override
    protected boolean readItem(TimerDetailItem item) {
        int totalMinutes = hoursPicker.getValue() * 60 + minutesPicker.getValue();
        // Returns before touching item, so a refused zero delay leaves the item unchanged.
        if (totalMinutes == 0) {
            toast(R.string.sw_delay_zero);
            return false;
        }
        Calendar target = Calendar.getInstance();
        // The seconds are those of now, so the target is exactly the picked minutes ahead, to the
        // second.
        target.add(Calendar.MINUTE, totalMinutes);
        item.year = target.get(Calendar.YEAR) - 2000;
        item.month = target.get(Calendar.MONTH) + 1;
        item.day = target.get(Calendar.DAY_OF_MONTH);
        item.hour = target.get(Calendar.HOUR_OF_DAY);
        item.minute = target.get(Calendar.MINUTE);
        item.second = target.get(Calendar.SECOND);
        // Zero weekdays makes this the one-off timer the delay is stored as.
        item.repeatDays = 0;
        readChannels(item);
        return true;
    }
}
