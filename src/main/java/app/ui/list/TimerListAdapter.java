/*
 * Shows a device's timers as rows, each with its time, a date or weekday line, the switch action
 * or per-channel states, and a toggle that enables or disables the timer. getView binds the time
 * itself, hands the date text to bindDate and the action text to bindModeAndChannel.
 * bindModeAndChannel builds a throwaway device object from the stored device's type to learn its
 * channel count. Flipping the toggle writes the new state into the TimerDetailItem and passes it
 * to the OnTimerChangeListener given at construction, which is called without a null check.
 */
package app.ui.list;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.all.view.SwitchButton;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.SwitchDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Model.TimerDetailItem;

import utils.TimeFormatter;

import app.util.AppPrefs;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TimerListAdapter extends BaseAdapter {
    private ArrayList<TimerDetailItem> items;
    private Context context;
    /**
     * Only its device type is read, to decide how many channels a row describes.
     */
    private BaseDeviceInfo deviceInfo;
    private OnTimerChangeListener listener;

    public TimerListAdapter(Context context, ArrayList<TimerDetailItem> items, BaseDeviceInfo deviceInfo, OnTimerChangeListener listener) {
        this.context = context;
        this.items = items;
        this.deviceInfo = deviceInfo;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no listener or alpha
        // value from an earlier row can carry over.
        View view = View.inflate(context, R.layout.list_item_switch_timer, null);
        final TimerDetailItem item = items.get(position);
        final TextView tvHour = (TextView) view.findViewById(R.id.list_item_timer_list_tvTime);
        final TextView tvDate = (TextView) view.findViewById(R.id.list_item_timer_list_tvDate);
        final TextView tvType = (TextView) view.findViewById(R.id.list_item_timer_list_tvMode);
        final TextView tvChannel = (TextView) view.findViewById(R.id.list_item_timer_list_tvChannel);
        SwitchButton button = (SwitchButton) view.findViewById(R.id.list_item_timer_list_SwitchButton);

        // Disabled timers draw every text field at half opacity, while the toggle stays fully
        // opaque and can still be switched.
        if (item.enabled == false) {
            tvHour.setAlpha(0.5f);
            tvDate.setAlpha(0.5f);
            tvType.setAlpha(0.5f);
            tvChannel.setAlpha(0.5f);
        } else {
            tvHour.setAlpha(1f);
            tvDate.setAlpha(1f);
            tvType.setAlpha(1f);
            tvChannel.setAlpha(1f);
        }

        // The checked state is set before the listener is attached, so binding a row does not
        // report a change back to the caller.
        button.setChecked(item.enabled);

        tvHour.setText(TimeFormatter.formatTime(context, item.hour, item.minute));
        bindDate(tvDate, item);
        bindModeAndChannel(tvType, tvChannel, item);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is changed in place, so the adapter's list already holds the new state
                // when the listener runs.
                item.enabled = isChecked;
                listener.onTimerChanged(item);
            }
        });

        return view;
    }

    private void bindDate(TextView tvDate, TimerDetailItem item) {
        // The "00" pattern pads to at least two digits, so a stored year 5, month 3 and day 9
        // print as 2005-03-09.
        DecimalFormat format = new DecimalFormat("00");
        boolean[] aWeek = item.getDayFlags();
        CharSequence text;
        // No weekday selected: the timer runs once on a fixed date
        if (TimerDetailItem.allFalse(aWeek)) {
            text = format.format(item.year + 2000) + "-" + format.format(item.month) + "-" + format
                    .format(item.day);
        } else if (TimerDetailItem.allTrue(aWeek)) {
            text = context.getString(R.string.TIMER_Every_Day);
        } else {
            // Index 0 is Sunday and index 6 is Saturday. Selected days are added as plain text and
            // unselected ones are wrapped in a font colour, so for a Monday-to-Friday timer only
            // the weekend names come out tinted. Each name ends with a space, and any index past 6
            // adds nothing.
            String str1 = "";
            for (int i = 0; i < aWeek.length; i++) {
                final boolean isEnabled = aWeek[i];
                String dayName = "";
                if (i == 0) {
                    dayName = context.getString(R.string.TIMER_Su) + " ";
                } else if (i == 1) {
                    dayName = context.getString(R.string.TIMER_Mo) + " ";
                } else if (i == 2) {
                    dayName = context.getString(R.string.TIMER_Tu) + " ";
                } else if (i == 3) {
                    dayName = context.getString(R.string.TIMER_We) + " ";
                } else if (i == 4) {
                    dayName = context.getString(R.string.TIMER_Th) + " ";
                } else if (i == 5) {
                    dayName = context.getString(R.string.TIMER_Fr) + " ";
                } else if (i == 6) {
                    dayName = context.getString(R.string.TIMER_Sa) + " ";
                }
                if (isEnabled == true) {
                    str1 = str1 + dayName;
                } else {
                    str1 = str1 + colorText(dayName);
                }
            }
            // fromHtml turns the font tags into coloured spans that the TextView can show.
            text = Html.fromHtml(str1);
        }
        tvDate.setText(text);
    }

    // Per-channel "on" flags (value 35 means on), or null when no channel is on
    private boolean[] getChannelStates(TimerDetailItem item) {
        boolean[] flags = new boolean[4];
        flags[0] = item.duration == 35;
        flags[1] = item.param1 == 35;
        flags[2] = item.param2 == 35;
        flags[3] = item.param3 == 35;
        for (boolean flag : flags) {
            if (flag)
                return flags;
        }
        return null;
    }

    private void bindModeAndChannel(TextView tvMode, TextView tvChanel, TimerDetailItem item) {
        // The device is created from the type alone, with no further data, only to read
        // getChannelCount. The cast throws if the type does not produce a SwitchDeviceInfo.
        SwitchDeviceInfo info = (SwitchDeviceInfo) DeviceUiFactory.createDevice(deviceInfo.getDeviceType(), null);
        if (info.getChannelCount() == 1) {
            tvChanel.setVisibility(View.GONE);
            // With one channel only the mode label is used, and duration alone decides between the
            // on and off text.
            tvMode.setText(context.getString(item.duration == 35 ? R.string.switch_on : R.string.switch_off));
        } else {
            boolean[] flags = getChannelStates(item);
            // When some channel is on, the channel line carries the states and the mode label
            // keeps the text from the layout.
            if (flags != null) {
                String text = "";
                if (info.getChannelCount() == 2) {
                    tvChanel.setVisibility(View.VISIBLE);
                    // With two channels, duration on and param1 off, this yields the channel-1
                    // label plus the ON text, a space, then the channel-2 label plus the OFF text.
                    // Channel counts other than 2 or 4 leave the text empty.
                    text = App.getInstance().getString(R.string.main_list_channel_1) +
                            App.getInstance().getString(flags[0] ? R.string.txt_ON : R.string.txt_OFF) +
                            " " +
                            App.getInstance().getString(R.string.main_list_channel_2) +
                            App.getInstance().getString(flags[1] ? R.string.txt_ON : R.string.txt_OFF);
                }
                if (info.getChannelCount() == 4) {
                    tvChanel.setVisibility(View.VISIBLE);
                    text = App.getInstance().getString(R.string.main_list_channel_1) +
                            App.getInstance().getString(flags[0] ? R.string.txt_ON : R.string.txt_OFF) +
                            " " +
                            App.getInstance().getString(R.string.main_list_channel_2) +
                            App.getInstance().getString(flags[1] ? R.string.txt_ON : R.string.txt_OFF) +
                            " " +
                            App.getInstance().getString(R.string.main_list_channel_3) +
                            App.getInstance().getString(flags[2] ? R.string.txt_ON : R.string.txt_OFF) +
                            " " +
                            App.getInstance().getString(R.string.main_list_channel_4) +
                            App.getInstance().getString(flags[3] ? R.string.txt_ON : R.string.txt_OFF);
                }
                tvChanel.setText(text);
            } else {
                // When no channel is on, the row shows a single off label and hides the channel
                // line.
                tvChanel.setVisibility(View.GONE);
                tvMode.setText(R.string.switch_off);
            }
        }

    }

    private String colorText(String str) {
        String white = "<font color=\"#202020\">";
        // The first colour applies unless the "AppTheme" preference, read with a default of 1,
        // equals 3.
        if (AppPrefs.getInstance().getInt("AppTheme", 1) == 3) {
            white = "<font color=\"#a0a0a0\">";
        }
        return white + str + "</font>";
    }

    public interface OnTimerChangeListener {
        void onTimerChanged(TimerDetailItem item);
    }
}
