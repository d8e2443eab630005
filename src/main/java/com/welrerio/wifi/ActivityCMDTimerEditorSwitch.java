/*
 * Builds up to four channel rows from the first device's channel count and names, then maps each
 * row's on/off spinner to and from the timer's four action fields. Subclasses reuse initChannels,
 * bindChannels, readChannels and setChannelActions. All of these rely on the channelCount and
 * channelSpinners that initChannels sets, so initChannels must run first.
 */
package com.welrerio.wifi;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.SwitchDeviceInfo;
import com.welrerio.wifi.Model.TimerDetailItem;

/**
 * Timer editor of a switch: time, weekdays and one on/off action per channel. The actions go into
 * duration (channel 1) and param1 to param3 (channels 2 to 4): 35 on, 36 off.
 */
public class ActivityCMDTimerEditorSwitch extends TimerEditorActivityBase {
    static final int ACTION_ON = 35;
    static final int ACTION_OFF = 36;

    /**
     * Index i is channel i + 1; entries at or beyond channelCount stay null.
     */
    protected final Spinner[] channelSpinners = new Spinner[4];
    protected int channelCount = 1;

    @Override
    protected void initViews() {
        hide(R.id.timer_editor_layDelay, R.id.timer_editor_spAction, R.id.timer_editor_cbAlarm);
        // Sets channelCount and the spinners that bindItem and readItem need.
        initChannels();
    }

    protected void initChannels() {
        String[] names = {getString(R.string.main_list_channel_1), getString(R.string.main_list_channel_2),
                getString(R.string.main_list_channel_3), getString(R.string.main_list_channel_4)};
        // An empty device list, or a device that is not a switch, keeps the generic names and one
        // channel.
        BaseDeviceInfo device = getDevices().isEmpty() ? null : getDevices().get(0);
        if (device instanceof SwitchDeviceInfo) {
            SwitchDeviceInfo switchDevice = (SwitchDeviceInfo) device;
            // Clamped to the range 1 to 4: a count of 0 gives 1, and a count of 6 gives 4.
            channelCount = Math.max(1, Math.min(4, switchDevice.getChannelCount()));
            names = new String[]{switchDevice.getChannel1Name(), switchDevice.getChannel2Name(),
                    switchDevice.getChannel3Name(), switchDevice.getChannel4Name()};
        }
        int[] rowIds = {R.id.timer_editor_layChannel1, R.id.timer_editor_layChannel2, R.id.timer_editor_layChannel3, R.id.timer_editor_layChannel4};
        int[] labelIds = {R.id.timer_editor_tvChannel1, R.id.timer_editor_tvChannel2, R.id.timer_editor_tvChannel3, R.id.timer_editor_tvChannel4};
        int[] spinnerIds = {R.id.timer_editor_spChannel1, R.id.timer_editor_spChannel2, R.id.timer_editor_spChannel3, R.id.timer_editor_spChannel4};
        // Position 0 is on and position 1 is off, which bindChannels and readChannels rely on.
        String[] actions = {getString(R.string.switch_on), getString(R.string.switch_off)};
        for (int i = 0; i < 4; i++) {
            if (i >= channelCount) {
                // Hidden rows get no spinner, so every loop over the spinners stops at
                // channelCount.
                hide(rowIds[i]);
                continue;
            }
            ((TextView) findViewById(labelIds[i])).setText(names[i]);
            channelSpinners[i] = (Spinner) findViewById(spinnerIds[i]);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, actions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            channelSpinners[i].setAdapter(adapter);
        }
    }

    @Override
    protected TimerDetailItem createNewItem() {
        TimerDetailItem item = TimerDetailItem.createAfterMinutes(1);
        // A new timer starts one minute ahead with all shown channels on.
        setChannelActions(item, new boolean[]{true, true, true, true});
        return item;
    }

    @Override
    protected void bindItem(TimerDetailItem item) {
        bindTimeAndDays(item);
        bindChannels(item);
    }

    protected void bindChannels(TimerDetailItem item) {
        int[] actions = {item.duration, item.param1, item.param2, item.param3};
        for (int i = 0; i < channelCount; i++) {
            // Any stored value other than 35, including 0, shows as off.
            channelSpinners[i].setSelection(actions[i] == ACTION_ON ? 0 : 1);
        }
    }

    @Override
    protected boolean readItem(TimerDetailItem item) {
        readTimeAndDays(item);
        readChannels(item);
        return true;
    }

    protected void readChannels(TimerDetailItem item) {
        // Channels not shown stay false, and setChannelActions writes them as off anyway.
        boolean[] on = new boolean[4];
        for (int i = 0; i < channelCount; i++) {
            on[i] = channelSpinners[i].getSelectedItemPosition() == 0;
        }
        setChannelActions(item, on);
    }

    /** Channels beyond the device's count are written as off. */
    protected void setChannelActions(TimerDetailItem item, boolean[] on) {
        item.duration = on[0] ? ACTION_ON : ACTION_OFF;
        // For example, channelCount 2 with all channels on gives duration 35, param1 35, param2 36
        // and param3 36.
        item.param1 = (byte) (on[1] && channelCount > 1 ? ACTION_ON : ACTION_OFF);
        item.param2 = (byte) (on[2] && channelCount > 2 ? ACTION_ON : ACTION_OFF);
        item.param3 = (byte) (on[3] && channelCount > 3 ? ACTION_ON : ACTION_OFF);
    }

    protected void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
