/*
 * Fills a ListView of delay timers, where each row shows the target time, its repeat days or date,
 * the on/off state of the device channels and a live countdown. Each row also has a switch that
 * enables or disables the timer. For an enabled item, getView starts a one-second CountDownTimer
 * that rewrites the row's countdown text. Timers are kept in a map keyed by item, so a later
 * getView or cancelTimer can stop the previous one. Toggling the switch writes enabled straight
 * into the shared item and passes that item to the ToggleListener.
 */
package app.ui.list;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.all.view.SwitchButton;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityCMDTimerEditorDelay;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.SwitchDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Model.TimerDetailItem;

import app.util.AppPrefs;
import utils.TimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TimerDelayAdapter extends BaseAdapter
{

    public interface ToggleListener {
        void onToggled(TimerDetailItem item);
    }

    /**
     * Keyed by the item object, so lookups follow TimerDetailItem's equals and hashCode; a
     * finished timer removes its own entry.
     */
    private HashMap<TimerDetailItem, CountDownTimer> timers = new HashMap<>();

    private Context context;
    private ArrayList<TimerDetailItem> items;
    private BaseDeviceInfo device;
    private ToggleListener listener;

    public TimerDelayAdapter(Context context, ArrayList<TimerDetailItem> items, BaseDeviceInfo device, ToggleListener listener)
    {
        this.context = context;
        this.items = items;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    // A channel value of 0x23 means "on"; returns null when every channel is off
    private boolean[] getChannelStates(TimerDetailItem item) {
        boolean[] channels = new boolean[4];

        // Channel 1 is read from duration and channels 2 to 4 from param1 to param3; duration 0x23
        // with the rest at 0 gives {true, false, false, false}.
        channels[0] = item.duration == 0x23;
        channels[1] = item.param1 == 0x23;
        channels[2] = item.param2 == 0x23;
        channels[3] = item.param3 == 0x23;

        // An all-off result comes back as null rather than an all-false array, which setStatusText
        // uses to show the off action.
        for (boolean channel : channels) {
            if (channel)
                return channels;
        }

        return null;
    }

    private String wrapColor(String str) {
        // An AppTheme value of 3 picks the lighter grey #a0a0a0 and any other value, including the
        // default 1, picks #202020; unselected weekdays are wrapped in it.
        return AppPrefs.getInstance().getInt("AppTheme",1) == 3 ? "<font color=\"#a0a0a0\">" + str + "</font>" : "<font color=\"#202020\">" + str + "</font>";
    }

    private void setRepeatText(TextView tv, TimerDetailItem item)
    {
        CharSequence content = "";

        // The "00" pattern pads month and day to two digits and leaves the four-digit year
        // unchanged.
        DecimalFormat decimalFormat = new DecimalFormat("00");

        boolean[] days = item.getDayFlags();

        // 指定日期
        if (TimerDetailItem.allFalse(days)) {
            content = decimalFormat.format(item.year + 2000) + "-" + decimalFormat.format(item.month) + "-" + decimalFormat.format(item.day);
        }
        // 每一天
        else if (TimerDetailItem.allTrue(days)) {
            content = this.context.getString(R.string.TIMER_Every_Day);
        }
        // 某几天
        else {
            String html = "";
            // Index 0 is Sunday through 6 Saturday; selected days stay plain and the rest are
            // greyed by wrapColor before the HTML becomes styled text.
            for (int i = 0; i < days.length; i++) {
                boolean v = days[i];
                String add = "";

                if (i == 0) {
                    add = context.getString(R.string.TIMER_Su) + " ";
                } else if (i == 1) {
                    add = context.getString(R.string.TIMER_Mo) + " ";
                } else if (i == 2) {
                    add = context.getString(R.string.TIMER_Tu) + " ";
                } else if (i == 3) {
                    add = context.getString(R.string.TIMER_We) + " ";
                } else if (i == 4) {
                    add = context.getString(R.string.TIMER_Th) + " ";
                } else if (i == 5) {
                    add = context.getString(R.string.TIMER_Fr) + " ";
                } else if (i == 6) {
                    add = context.getString(R.string.TIMER_Sa) + " ";
                }

                if (v) {
                    html += add;
                } else {
                    html += wrapColor(add);
                }
            }

            content = Html.fromHtml(html);
        }

        tv.setText(content);
    }

    private void setStatusText(TextView tvMode, TextView tvChannel, TimerDetailItem item) {

        // A device object is built only to read the channel count for this device type; the cast
        // throws ClassCastException if the factory returns anything other than a SwitchDeviceInfo.
        SwitchDeviceInfo switchDeviceInfo = (SwitchDeviceInfo) DeviceUiFactory.createDevice(this.device.getDeviceType(), null);

        // Single-channel devices hide the channel line and show on or off from duration alone.
        if (switchDeviceInfo.getChannelCount() == 1)
        {
            tvChannel.setVisibility(View.GONE);
            String txtStatus = item.duration == 0x23 ? context.getString(R.string.switch_on) : context.getString(R.string.switch_off);
            tvMode.setText(txtStatus);
        }
        else
        {
            boolean[] channels = getChannelStates(item);

            if (channels != null)
            {
                String strchannel = "";

                // Only channel counts of 2 and 4 build the text; any other count leaves it empty,
                // and tvMode keeps its layout text in this branch.
                if (switchDeviceInfo.getChannelCount() == 2)
                {
                    tvChannel.setVisibility(View.VISIBLE);
                    strchannel = App.getInstance().getString(R.string.main_list_channel_1) + (channels[0] ? App.getInstance().getString(R.string.txt_ON) : App.getInstance().getString(R.string.txt_OFF)) + " " + App.getInstance().getString(R.string.main_list_channel_2) + (channels[1] ? App.getInstance().getString(R.string.txt_ON) : App.getInstance().getString(R.string.txt_OFF));
                }
                if (switchDeviceInfo.getChannelCount() == 4)
                {
                    tvChannel.setVisibility(View.VISIBLE);
                    strchannel = App.getInstance().getString(R.string.main_list_channel_1) + (channels[0] ? App.getInstance().getString(R.string.txt_ON) : App.getInstance().getString(R.string.txt_OFF)) + " " + App.getInstance().getString(R.string.main_list_channel_2) + (channels[1] ? App.getInstance().getString(R.string.txt_ON) : App.getInstance().getString(R.string.txt_OFF)) + " " + App.getInstance().getString(R.string.main_list_channel_3) + (channels[2] ? App.getInstance().getString(R.string.txt_ON) : App.getInstance().getString(R.string.txt_OFF)) + " " + App.getInstance().getString(R.string.main_list_channel_4) + (channels[3] ? App.getInstance().getString(R.string.txt_ON) : App.getInstance().getString(R.string.txt_OFF));
                }

                tvChannel.setText(strchannel);
            }
            else
            {
                tvChannel.setVisibility(View.GONE);

                tvMode.setText(R.string.TIMER_Edit_Action_Off);
            }

        }

    }


    @Override
    public View getView(int i, View view, ViewGroup vg)
    {
        // The convertView argument is ignored, so every call inflates a new row and, for an
        // enabled item, creates a new timer.
        View v = View.inflate(this.context, R.layout.list_item_switch_delay, null);

        final TimerDetailItem item = this.items.get(i);

        TextView tvTime = (TextView) v.findViewById(R.id.list_item_timer_list_tvTime);
        final TextView tvRepeat = (TextView) v.findViewById(R.id.list_item_timer_list_tvDate);
        final TextView tvMode = (TextView) v.findViewById(R.id.list_item_timer_list_tvMode);
        final TextView tvChannel = (TextView) v.findViewById(R.id.list_item_timer_list_tvChannel);
        TextView tvDelay = v.findViewById(R.id.tv_delay_time);
        SwitchButton switchButton = (SwitchButton) v.findViewById(R.id.list_item_timer_list_SwitchButton);


        if(!item.enabled) {
            tvTime.setAlpha(0.5f);
            tvRepeat.setAlpha(0.5f);
            tvMode.setAlpha(0.5f);
            tvChannel.setAlpha(0.5f);
            tvDelay.setAlpha(0.5f);
            tvDelay.setText(context.getString(R.string.delay_timer_forbid));
            // A disabled row stops any countdown still running for this item.
            cancelTimer(item);
        } else {
            tvTime.setAlpha(1.0f);
            tvRepeat.setAlpha(1.0f);
            tvMode.setAlpha(1.0f);
            tvChannel.setAlpha(1.0f);
            tvDelay.setAlpha(1.0f);
            Calendar target = Calendar.getInstance();
            // Calendar months are zero-based, hence month - 1, and the stored year is an offset
            // added to 2000.
            target.set(item.year+2000, item.month - 1, item.day, item.hour, item.minute, item.second);
            ActivityCMDTimerEditorDelay.DelayTime delayTime = ActivityCMDTimerEditorDelay.toDelayFromNow(target.getTimeInMillis());
            // The countdown text is filled at once instead of waiting for the timer's first tick.
            tvDelay.setText(String.format(App.getInstance().getString(R.string.delay_timer_time_different),delayTime.days, delayTime.hours, delayTime.minutes, delayTime.seconds));


            // Ticks every second over the remaining delay; CountDownTimer calls onFinish straight
            // away when the duration is not positive.
            CountDownTimer timer = new CountDownTimer(delayTime.millis, 1000){
                @Override
                public void onTick(long l) {
                    ActivityCMDTimerEditorDelay.DelayTime time = ActivityCMDTimerEditorDelay.toDelayTime(l);
                    String str = String.format(App.getInstance().getString(R.string.delay_timer_time_different),time.days, time.hours, time.minutes, time.seconds);
                    tvDelay.setText(str);
                }

                @Override
                public void onFinish() {
                    tvTime.setAlpha(0.5f);
                    tvRepeat.setAlpha(0.5f);
                    tvMode.setAlpha(0.5f);
                    tvChannel.setAlpha(0.5f);
                    tvDelay.setAlpha(0.5f);
                    tvDelay.setText(context.getString(R.string.delay_timer_done));
                    // Drops this item's entry so cancelTimer finds nothing once the countdown is
                    // over.
                    timers.remove(item);
                }
            };
            cancelTimer(item);
            timer.start();
            // Replaces the map entry; a timer already stored for the same item is cancelled
            // first.
            timers.put(item, timer);
        }

        // The checked state is set before the listener is attached, so showing the stored value is
        // not reported as a toggle.
        switchButton.setChecked(item.enabled);
        tvTime.setText(TimeFormatter.formatTime(context, item.hour, item.minute));

        setRepeatText(tvRepeat, item);

        setStatusText(tvMode, tvChannel, item);

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // Writes into the list's own item object, so the list holds the new state before
                // the listener is told.
                item.enabled = b;
                listener.onToggled(item);
            }
        });
        return v;
    }

    /**
     * Stops the timer but leaves its map entry; the next put for the item replaces it.
     */
    public void cancelTimer(TimerDetailItem item) {
        CountDownTimer timer = timers.get(item);
        if(timer != null) {
            timer.cancel();
        }
    }
}
