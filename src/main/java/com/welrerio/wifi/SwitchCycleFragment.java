/*
 * Shows and edits the repeating on/off cycle timers of a switch device, one ViewPager page per
 * channel timer. When the fragment first becomes visible, it loads the timer list. The list comes
 * from the device over a local connection or through the cloud request service. The entries are
 * kept in timers for editing, and copies are kept in originalTimers as the stored state. Each
 * page's pickers write straight into its CycleItem and enable the save button; saving checks the
 * delay rule and sends the list to the activity's local and remote devices, while the on/off
 * switch sends the stored copies at once. The adapter shares one set of view fields across pages,
 * so bindItem must repoint them before each redraw.
 */
package com.welrerio.wifi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import callback.RequestErrorCallback;

import app.scene.WebServiceClient;

import com.all.view.SwitchButton;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.TimerListCommand;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.SwitchDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.UserControl.TimePickerPopup;
import com.welrerio.wifi.UserControl.ucPopupSymphonySetting;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.view.Indicator.TabPageIndicator;

import app.device.query.CommandBuilder;

import app.music.CycleItem;

import util.HexUtils;
import utils.TimeFormatter;

import app.popup.ActionSheetPopup;
import app.popup.DatePickerDialog;
import app.popup.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class SwitchCycleFragment extends BaseFragment {
    private ActivityTabForSwitch switchActivity;
    private CycleTimerAdapter timerAdapter;
    private BaseDeviceInfo deviceInfo;
    /**
     * Working entries shown and edited by the pages; page views are tagged with these exact
     * objects, and findPage matches them by reference, so replacing an entry object loses its
     * page.
     */
    private ArrayList<CycleItem> timers = new ArrayList<>();
    /**
     * Copies of the entries as loaded or last fully saved, indexed in step with timers; the on/off
     * switch saves this list rather than the working entries, so unsaved page edits are not sent
     * with it.
     */
    private ArrayList<CycleItem> originalTimers = new ArrayList<>();
    /**
     * Channel count of the switch: 1 keeps one timer and hides the tabs, 2 keeps two, and any
     * other value keeps every parsed entry.
     */
    private int switchType;
    private String[] channelNames;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private LinearLayout rootLayout;
    private Button saveButton;
    /**
     * Stays true until a load has started with a known device, so each time the fragment becomes
     * visible before that, another attempt is scheduled.
     */
    private boolean pendingLoad = true;

    // The delay before the after-action must be shorter than the cycle period.
    private boolean checkTimeRanges(ArrayList<CycleItem> cycles) {
        for(CycleItem cycle : cycles) {
            // Only entries with an after-action of 35 or 36 are checked; 0 means no after step.
            // Example: period 0:05 and delay 0:01 give 1 < 5 and pass, while a delay of 0:05 gives
            // 5 >= 5 and fails the whole list.
            if(cycle.afterAction == 35 || cycle.afterAction == 36) {
                int openTime = cycle.periodHour * 60 + cycle.periodMinute;
                int closeTime = cycle.afterHour * 60 + cycle.afterMinute;
                if(closeTime >= openTime) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the loading dialog and runs the activity's query task against the device. A failed
     * query offers a retry from the device, a null list closes the activity, and a list replaces
     * both timer lists and redraws the pager.
     */
    private void loadFromDevice(final BaseDeviceInfo device) {
        this.getTabActivity().showLoadingWithMessage(this.getString(R.string.txt_Loading));
        new ActivityTabForSwitch.CycleQueryTask(device, new ActivityTabForSwitch.CycleCallback() {
            @Override
            public void onError() {
                SwitchCycleFragment.this.getTabActivity().dismissLoading();
                SwitchCycleFragment.this.showLoadError(device, false);
            }

            @Override
            public void onSuccess(ArrayList<CycleItem> cycles) {
                if(cycles == null) {
                    SwitchCycleFragment.this.getTabActivity().finish();
                    return;
                }
                SwitchCycleFragment.this.setTimers(cycles);
                SwitchCycleFragment.this.timerAdapter.notifyDataSetChanged();
                SwitchCycleFragment.this.getTabActivity().dismissLoading();
            }
        }).execute();
    }

    /**
     * Sends a request command through the cloud client for the device's MAC address; the hex
     * response goes to onCloudDataLoaded, and a request error dismisses the loading dialog and
     * offers a retry through the cloud.
     */
    private void loadFromCloud(final BaseDeviceInfo device) {
        this.getTabActivity().showLoadingWithMessage(this.getString(R.string.txt_Loading));
        byte[] command = CommandBuilder.buildMusicToggle(true);
        WebServiceClient.sendRequestCommand(device.getMacAddress(), command, 56)
                .subscribe(response -> onCloudDataLoaded(device, response),
                new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException exception) {
                        SwitchCycleFragment.this.getTabActivity().dismissLoading();
                        SwitchCycleFragment.this.showLoadError(device, true);
                    }
                });
    }

    /**
     * Overwrites the stored copy at index with default values, then copies them into the working
     * entry at the same index via set; the enabled flag is left as the caller set it.
     */
    private void resetTimer(int index) {
        CycleItem original = this.originalTimers.get(index);
        Calendar calendar = Calendar.getInstance();
        // Five minutes from now, carried into the hour and date.
        calendar.add(12, 5);
        // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
        // MINUTE; the year is stored minus 2000 and the 0-based month plus 1, so January (0) is
        // stored as 1.
        original.year = calendar.get(1) - 2000;
        original.month = calendar.get(2) + 1;
        original.day = calendar.get(5);
        original.hour = calendar.get(11);
        original.minute = calendar.get(12);
        original.second = 0;
        // Defaults: action 35 (shown as switch on), a 5-minute period, no after step (0) and a
        // 1-minute after delay.
        original.action = 35;
        original.periodHour = 0;
        original.periodMinute = 5;
        original.afterAction = 0;
        original.afterHour = 0;
        original.afterMinute = 1;
        this.timers.get(index).set(original);
    }

    /**
     * Looks up the fragment views and wires the pager; it needs switchType, which onViewCreated
     * sets before calling it.
     */
    private void initViews(View view) {
        this.tabIndicator = view.findViewById(R.id.vp_indicator);
        this.viewPager = view.findViewById(R.id.vp_switch_cycle);
        this.rootLayout = view.findViewById(R.id.ll_root);
        this.saveButton = view.findViewById(R.id.btn_save);
        if (this.switchType == 1) {
            this.tabIndicator.setVisibility(View.GONE);
        } else {
            this.tabIndicator.setVisibility(View.VISIBLE);
        }
        // Four channel tab titles; getPageTitle wraps positions past the fourth.
        this.channelNames = new String[]{this.getString(R.string.name_channel_1), this.getString(R.string.name_channel_2), this.getString(R.string.name_channel_3), this.getString(R.string.name_channel_4)};
        this.timerAdapter = new CycleTimerAdapter();
        this.viewPager.setAdapter(this.timerAdapter);
        this.tabIndicator.setViewPager(this.viewPager);
        this.tabIndicator.setCurrentItem(0);
        this.saveButton.setOnClickListener(v -> onSaveClicked(v));
    }

    /**
     * Decodes the hex response to bytes and parses it as timer presets; a null parse result is
     * treated like a request error and offers a cloud retry.
     */
    private void onCloudDataLoaded(BaseDeviceInfo device, String response) {
        this.getTabActivity().dismissLoading();
        ArrayList<CycleItem> cycles = CommandBuilder.ResponseParser.parseTimerPresets(HexUtils.hexToBytes(response));
        if(cycles != null) {
            this.setTimers(cycles);
            this.timerAdapter.notifyDataSetChanged();
        } else {
            this.showLoadError(device, true);
        }
    }

    /**
     * The save button sends the working entries; passing true makes the done callback refresh
     * originalTimers from them.
     */
    private void onSaveClicked(View view) {
        this.saveTimers(this.timers, true);
    }

    /**
     * Runs from the delayed post in setUserVisibleHint; with no device yet it returns and leaves
     * pendingLoad true, so the next visible hint tries again.
     */
    private void loadIfNeeded() {
        if(this.deviceInfo == null) {
            return;
        }
        this.loadTimers();
        this.pendingLoad = false;
    }

    /**
     * Does nothing once entries are loaded, so repeated visibility does not refetch. The source
     * follows the connection status: local Wi-Fi or BLE queries the device, remote-only goes
     * through the cloud, and any other status closes the activity.
     */
    private void loadTimers() {
        if(this.timers.size() != 0) {
            return;
        }
        if(this.deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
                || this.deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            this.loadFromDevice(this.deviceInfo);
        } else if(this.deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            this.loadFromCloud(this.deviceInfo);
        } else {
            this.getTabActivity().finish();
        }
    }

    /**
     * Shows loading first, then either sends, or, when checkTimeRanges fails, dismisses it and
     * shows the time-error toast without sending.
     */
    private void saveTimers(ArrayList<CycleItem> timers, final boolean isNewTimer) {
        this.getTabActivity().showLoadingWithMessage(this.getString(R.string.txt_Loading));
        if(this.checkTimeRanges(timers)) {
            ArrayList<BaseDeviceInfo> localDevices = this.getTabActivity().getLocalDevices();
            ArrayList<BaseDeviceInfo> remoteDevices = this.getTabActivity().getRemoteDevices();
            // The same list is sent as two commands, one for the activity's local devices and one
            // for its remote devices, through the activity's async sender.
            TimerListCommand localCommand = new TimerListCommand(localDevices, timers);
            TimerListCommand remoteCommand = new TimerListCommand(remoteDevices, timers);
            this.getTabActivity().sendCommandsAsync(localCommand, remoteCommand, new ActivityBase.DoneCallback() {
                @Override
                public void onDone() {
                    // Only a full save refreshes the stored copies, as copies of the working
                    // entries so later page edits do not alter them; a toggle save has already
                    // changed its copy in place.
                    if(isNewTimer) {
                        SwitchCycleFragment.this.originalTimers.clear();
                        for (CycleItem timer : SwitchCycleFragment.this.timers) {
                            SwitchCycleFragment.this.originalTimers.add(timer.copy());
                        }
                    }
                    // After a send completes, the save button stays off until a page edit enables
                    // it again.
                    SwitchCycleFragment.this.setSaveEnabled(false);
                    SwitchCycleFragment.this.getTabActivity().dismissLoading();
                }
            });
        } else {
            this.getTabActivity().dismissLoading();
            Toast.makeText(this.getTabActivity(), this.getTabActivity().getString(R.string.alert_switch_cycle_time_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The working list keeps the parsed objects themselves while originalTimers gets copies, so
     * page edits change only the working list. With switchType 2 the parsed list needs at least
     * two entries, and with 1 at least one.
     */
    private void setTimers(ArrayList<CycleItem> timers) {
        this.timers.clear();
        this.originalTimers.clear();
        if(this.switchType == 1) {
            this.timers.add(timers.get(0));
            this.originalTimers.add(timers.get(0).copy());
        } else if(this.switchType == 2) {
            this.timers.add(timers.get(0));
            this.timers.add(timers.get(1));
            this.originalTimers.add(timers.get(0).copy());
            this.originalTimers.add(timers.get(1).copy());
        } else {
            this.timers.addAll(timers);
            for (CycleItem timer : timers) {
                this.originalTimers.add(timer.copy());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_cycle, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && this.pendingLoad) {
            // Posted to the main handler so the load starts 100 ms later instead of inside the
            // visibility callback.
            App.getMainHandler().postDelayed(() -> loadIfNeeded(), 100L);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be an ActivityTabForSwitch; its online device decides what is loaded.
        this.switchActivity = (ActivityTabForSwitch) this.getActivity();
        this.deviceInfo = this.switchActivity.getOnlineDevice();
        // Without an online device the activity is closed and the views are not set up.
        if(this.deviceInfo == null) {
            this.getTabActivity().finish();
            return;
        }
        // The device is cast to SwitchDeviceInfo, and its channel count becomes switchType before
        // initViews reads it.
        this.switchType = ((SwitchDeviceInfo) this.deviceInfo).getChannelCount();
        this.initViews(view);
    }

    /**
     * Called with true by page edits and with false after a send; both clickable and enabled are
     * set together.
     */
    final void setSaveEnabled(boolean enabled) {
        this.saveButton.setClickable(enabled);
        this.saveButton.setEnabled(enabled);
    }

    /**
     * Yes retries from the same source the failed load used, the device when isCloud is false and
     * the cloud otherwise; no closes the activity.
     */
    private void showLoadError(BaseDeviceInfo device, boolean isCloud) {
        this.getTabActivity().showYesNoDialog(this.getString(R.string.TIMER_Load_cycle_failed), this.getString(R.string.TIMER_Load_timer_failed_try_again), new ActivityBase.BooleanCallback() {
            @Override
            public void onResult(boolean confirmed) {
                if(confirmed) {
                    if(!isCloud) {
                        SwitchCycleFragment.this.loadFromDevice(device);
                    } else {
                        SwitchCycleFragment.this.loadFromCloud(device);
                    }
                } else {
                    SwitchCycleFragment.this.getTabActivity().finish();
                }
            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.5, 95 dp gives
     * 142.5 + 0.5 = 143 px.
     */
    private int dpToPx(float dp) {
        float density = this.getActivity().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Pager adapter with one page per entry in timers. It holds a single set of view fields for
     * whichever page it last looked up, so every redraw goes through bindItem, which first
     * repoints those fields at the page tagged with the timer.
     */
    class CycleTimerAdapter extends PagerAdapter {
        ArrayList<ucPopupSymphonySetting.ListItemValue> hourItems = new ArrayList<>();
        ArrayList<ucPopupSymphonySetting.ListItemValue> minutesList;
        private CheckBox cycleAfterCheck;
        private LinearLayout cycleAfterLayout;
        private LinearLayout cycleOnLayout;
        private LinearLayout afterLayout;
        private LinearLayout dateLayout;
        private LinearLayout timeLayout;
        private LinearLayout periodLayout;
        private LinearLayout executeLayout;
        private LinearLayout periodAfterLayout;
        private LinearLayout executeAfterLayout;
        private SwitchButton timerSwitch;
        private TextView timerStateText;
        private TextView dateText;
        private TextView timeText;
        private TextView periodText;
        private TextView actionText;
        private TextView periodAfterText;
        private TextView actionAfterText;
        private TextView picTimeText;
        private ImageView diagramView;

        /**
         * Builds pick lists of hours 0 to 23 and minutes 0 to 59, each value labelled with its
         * decimal string.
         */
        CycleTimerAdapter() {
            for(int i = 0; i < 24; ++i) {
                this.hourItems.add(new ucPopupSymphonySetting.ListItemValue(i, String.valueOf(i)));
            }
            this.minutesList = new ArrayList<>();
            for(int i = 0; i < 60; ++i) {
                this.minutesList.add(new ucPopupSymphonySetting.ListItemValue(i, String.valueOf(i)));
            }
        }

        /**
         * When the timer's page is already in the pager its views are looked up again; otherwise
         * the fields found last are used, which is what happens while instantiateItem sets up a
         * page before adding it to the container.
         */
        final void bindItem(CycleItem timer) {
            View page = this.findPage(timer);
            if(page != null) {
                this.findItemViews(page);
            }
            this.timerSwitch.setChecked(timer.enabled);
            this.timerStateText.setText(SwitchCycleFragment.this.getTabActivity().getString(timer.enabled ? R.string.txt_ON : R.string.txt_OFF));
            // 0 and 8 are View.VISIBLE and View.GONE: the schedule rows, diagram and caption show
            // only for an enabled timer.
            this.cycleOnLayout.setVisibility(timer.enabled ? 0 : 8);
            this.diagramView.setVisibility(timer.enabled ? 0 : 8);
            this.picTimeText.setVisibility(timer.enabled ? 0 : 8);
            // The stored year minus 2000 and 1-based month are turned back into a full year and a
            // 0-based month before formatting.
            this.dateText.setText(TimeFormatter.formatDate(timer.year + 2000, timer.month - 1, timer.day));
            this.timeText.setText(TimeFormatter.formatTime(SwitchCycleFragment.this.getTabActivity(), timer.hour, timer.minute));
            this.periodText.setText(TimeFormatter.formatDuration(timer.periodHour, timer.periodMinute));
            this.periodAfterText.setText(TimeFormatter.formatDuration(timer.afterHour, timer.afterMinute));
            if(timer.action == 35) {
                this.actionText.setText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_on));
            } else if(timer.action == 36) {
                this.actionText.setText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_off));
            } else {
                // Any action other than 35 or 36 is shown as switch off, and except for 255 it is
                // rewritten to 36 in the working entry, so the next save sends 36.
                this.actionText.setText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_off));
                if(timer.action != 255) {
                    timer.action = 36;
                }
            }
            // An after-action of 0 unchecks the after box and hides the after rows; any other
            // value shows them, with 35 shown as switch on and anything else as switch off.
            if(timer.afterAction == 0) {
                this.cycleAfterCheck.setChecked(false);
                this.afterLayout.setVisibility(8);
            } else {
                this.cycleAfterCheck.setChecked(true);
                this.afterLayout.setVisibility(0);
                if(timer.afterAction == 35) {
                    this.actionAfterText.setText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_on));
                } else {
                    this.actionAfterText.setText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_off));
                }
            }
            this.drawCycleDiagram(timer);
        }

        /**
         * Matches by reference on the tag that instantiateItem set, so only the exact CycleItem
         * object from timers finds its page; only pages the pager currently holds are searched.
         */
        private View findPage(CycleItem timer) {
            for(int i = 0; i < SwitchCycleFragment.this.viewPager.getChildCount(); ++i) {
                View child = SwitchCycleFragment.this.viewPager.getChildAt(i);
                if(child.getTag() == timer) {
                    return child;
                }
            }
            return null;
        }

        /**
         * Repoints every shared view field at the given page; all later setters act on that page
         * until the next call.
         */
        private void findItemViews(View view) {
            this.cycleAfterLayout = view.findViewById(R.id.ll_cycle_after);
            this.afterLayout = view.findViewById(R.id.ll_after);
            this.cycleAfterCheck = view.findViewById(R.id.cb_cycle_after);
            this.cycleOnLayout = view.findViewById(R.id.ll_cycle_on);
            this.dateLayout = view.findViewById(R.id.ll_cycle_date);
            this.timeLayout = view.findViewById(R.id.ll_cycle_time);
            this.timerSwitch = view.findViewById(R.id.f_cycle_timer_switch);
            this.timerStateText = view.findViewById(R.id.f_cycle_timer_tvEnable);
            this.dateText = view.findViewById(R.id.tv_date);
            this.timeText = view.findViewById(R.id.tv_time);
            this.periodLayout = view.findViewById(R.id.ll_cycle_period);
            this.executeLayout = view.findViewById(R.id.ll_cycle_execute);
            this.periodAfterLayout = view.findViewById(R.id.ll_cycle_period_after);
            this.executeAfterLayout = view.findViewById(R.id.ll_cycle_execute_after);
            this.periodText = view.findViewById(R.id.tv_cycle);
            this.actionText = view.findViewById(R.id.tv_action);
            this.periodAfterText = view.findViewById(R.id.tv_cycle_after);
            this.actionAfterText = view.findViewById(R.id.tv_action_after);
            this.picTimeText = view.findViewById(R.id.tv_pic_time);
            this.diagramView = view.findViewById(R.id.iv_cycle);
        }

        /**
         * These view fields are overwritten for every page the pager creates, and bindItem points
         * them back at the page of the timer it draws. The listeners capture their own timer and
         * index.
         */
        private void initItemViews(View view, CycleItem timer, int index) {
            this.findItemViews(view);
            // Binding runs before the listeners are attached, so setting the check box and switch
            // here does not fire them for a new page.
            this.bindItem(timer);
            this.cycleAfterCheck.setOnCheckedChangeListener((button, checked) -> onCycleToggled(timer, button, checked));
            this.timerSwitch.setOnCheckedChangeListener((button, checked) -> onTimerToggled(index, timer, button, checked));
            this.dateLayout.setOnClickListener(v -> onDateClicked(timer, v));
            this.timeLayout.setOnClickListener(v -> onTimeClicked(timer, v));
            this.periodLayout.setOnClickListener(v -> onPeriodStartClicked(timer, v));
            this.periodAfterLayout.setOnClickListener(v -> onPeriodEndClicked(timer, v));
            this.executeLayout.setOnClickListener(v -> onActionClicked(timer, v));
             this.executeAfterLayout.setOnClickListener(v -> onActionAfterClicked(timer, v));
        }

        /**
         * Checking the box turns on an after step with action 35 and a 1-minute delay; unchecking
         * sets all three fields to 0, which bindItem reads as no after step. Only the working
         * entry changes, and save is enabled.
         */
        private void onCycleToggled(CycleItem timer, CompoundButton button, boolean checked) {
            SwitchCycleFragment.this.setSaveEnabled(true);
            if(checked) {
                timer.afterAction = 35;
                timer.afterHour = 0;
                timer.afterMinute = 1;
            } else {
                timer.afterAction = 0;
                timer.afterHour = 0;
                timer.afterMinute = 0;
            }
            this.bindItem(timer);
        }

        /**
         * Sets enabled on both the stored copy and the working entry, then sends the whole stored
         * list at once with isNewTimer false, so unsaved page edits are not sent and the stored
         * copies are not refreshed from the working list.
         */
        private void onTimerToggled(int index, CycleItem timer, CompoundButton button, boolean checked) {
            CycleItem original = SwitchCycleFragment.this.originalTimers.get(index);
            original.enabled = checked;
            timer.enabled = checked;
            // A stored action of 255 gets default values before it is sent. resetTimer also
            // gives them to this page's working entry.
            if(original.action == 255) {
                SwitchCycleFragment.this.resetTimer(index);
            }
            SwitchCycleFragment.this.saveTimers(SwitchCycleFragment.this.originalTimers, false);
            this.bindItem(timer);
        }

        /**
         * The picker's year and month are stored as year minus 2000 and month plus 1; for example,
         * a picker month of 0 is stored as 1.
         */
        private void onDateClicked(CycleItem timer, View view) {
            DatePickerDialog picker = new DatePickerDialog(SwitchCycleFragment.this.getTabActivity()) {
                @Override
                public void onDateSet(int year, int month, int day) {
                    SwitchCycleFragment.this.setSaveEnabled(true);
                    timer.year = year - 2000;
                    timer.month = month + 1;
                    timer.day = day;
                    bindItem(timer);
                }
            };
            picker.showAt(SwitchCycleFragment.this.rootLayout);
        }

        /**
         * The picker opens at the current time plus two minutes, not at the timer's stored start
         * time; the chosen hour and minute go into the working entry.
         */
        private void onTimeClicked(CycleItem timer, View view) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 2);
            TimePickerDialog picker = new TimePickerDialog(SwitchCycleFragment.this.getTabActivity()) {
                @Override
                public void onTimeSet(int hour, int minute) {
                    SwitchCycleFragment.this.setSaveEnabled(true);
                    timer.hour = hour;
                    timer.minute = minute;
                    bindItem(timer);
                }
            };
            picker.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            picker.showAt(SwitchCycleFragment.this.rootLayout);
        }

        /**
         * Sets the cycle period; the popup opens at the current period, and the value is checked
         * against the after delay only when saving.
         */
        private void onPeriodStartClicked(CycleItem timer, View view) {
            TimePickerPopup popup = new TimePickerPopup(SwitchCycleFragment.this.getActivity()) {
                @Override
                public void onConfirm(int hour, int minute) {
                    SwitchCycleFragment.this.setSaveEnabled(true);
                    timer.periodHour = hour;
                    timer.periodMinute = minute;
                    bindItem(timer);
                }
            };
            popup.setSelectedTime(timer.periodHour, timer.periodMinute);
            popup.showAt(SwitchCycleFragment.this.getView());
        }

        /**
         * Sets the delay before the after-action, kept in afterHour and afterMinute; saving
         * rejects it unless it is shorter than the period.
         */
        private void onPeriodEndClicked(CycleItem timer, View view) {
            TimePickerPopup popup = new TimePickerPopup(SwitchCycleFragment.this.getActivity()) {
                @Override
                public void onConfirm(int hour, int minute) {
                    SwitchCycleFragment.this.setSaveEnabled(true);
                    timer.afterHour = hour;
                    timer.afterMinute = minute;
                    bindItem(timer);
                }
            };
            popup.setSelectedTime(timer.afterHour, timer.afterMinute);
            popup.showAt(SwitchCycleFragment.this.getView());
        }

        /**
         * Offers the two action codes, 35 for switch on and 36 for switch off, and stores the
         * chosen code in the working entry.
         */
        private void onActionClicked(CycleItem timer, View view) {
            ArrayList<ListValueItem> actions = new ArrayList<>();
            actions.add(new ListValueItem(35, SwitchCycleFragment.this.getActivity().getString(R.string.switch_on)));
            actions.add(new ListValueItem(36, SwitchCycleFragment.this.getActivity().getString(R.string.switch_off)));
            ActionSheetPopup popup = new ActionSheetPopup(SwitchCycleFragment.this.getActivity()) {
                @Override
                public void onItemSelected(int position, ListValueItem item) {
                    SwitchCycleFragment.this.setSaveEnabled(true);
                    timer.action = item.value;
                    bindItem(timer);
                }
            };
            popup.setItems(actions);
            popup.showAt(SwitchCycleFragment.this.getView());
        }

        /**
         * Uses the same two codes as onActionClicked, stored as the after-action; either choice
         * keeps the after step on, since neither code is 0.
         */
        private void onActionAfterClicked(CycleItem timer, View view) {
            ArrayList<ListValueItem> actions = new ArrayList<>();
            actions.add(new ListValueItem(35, SwitchCycleFragment.this.getActivity().getString(R.string.switch_on)));
            actions.add(new ListValueItem(36, SwitchCycleFragment.this.getActivity().getString(R.string.switch_off)));
            ActionSheetPopup popup = new ActionSheetPopup(SwitchCycleFragment.this.getActivity()) {
                @Override
                public void onItemSelected(int position, ListValueItem item) {
                    SwitchCycleFragment.this.setSaveEnabled(true);
                    timer.afterAction = item.value;
                    bindItem(timer);
                }
            };
            popup.setItems(actions);
            popup.showAt(SwitchCycleFragment.this.getView());
        }

        // Draws the cycle diagram bitmap for given timer
        private void drawCycleDiagram(CycleItem timer) {
            String dateStr = TimeFormatter.formatDate(timer.year + 2000, timer.month - 1, timer.day);
            String timeStr = TimeFormatter.formatTime(SwitchCycleFragment.this.getTabActivity(), timer.hour, timer.minute);
            // The switch_pic_time text has its {%@} placeholder replaced by the formatted start
            // date and time.
            String patternStr = SwitchCycleFragment.this.getActivity().getString(R.string.switch_pic_time).replace("{%@}", dateStr + " " + timeStr);
            picTimeText.setText(patternStr);

            Bitmap baseBitmap;
            Canvas canvas;
            // Without an after step the first diagram gets only the period and the main action;
            // with one, the second diagram also gets the on-time before the after step, plus the
            // after delay and action.
            if(timer.afterAction == 0) {
                String scheduleStr = TimeFormatter.formatDuration(timer.periodHour, timer.periodMinute);
                // The decoded resource is copied to a mutable ARGB_8888 bitmap because a Canvas
                // can draw only into a mutable bitmap.
                baseBitmap = BitmapFactory.decodeResource(SwitchCycleFragment.this.getActivity().getResources(), R.drawable.cycle_diagram1).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(baseBitmap);
                Paint textPaint = new Paint();
                textPaint.setTextAlign(Paint.Align.CENTER);
                // Text size and positions are given in dp and converted with dpToPx for the screen
                // density.
                textPaint.setTextSize(dpToPx(24));
                canvas.drawText(scheduleStr, dpToPx(400), dpToPx(155), textPaint);
                if(timer.action == 35) {
                    canvas.drawText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_on), dpToPx(122), dpToPx(95), textPaint);
                } else {
                    canvas.drawText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_off), dpToPx(122), dpToPx(95), textPaint);
                }
                canvas.save();
            } else {
                // Time before the after step is the period minus the delay, in minutes: a 1:30
                // period with a 0:20 delay gives 90 - 20 = 70, passed to formatDuration as 70 / 60
                // = 1 and 70 % 60 = 10.
                int totalMinutes = timer.periodHour * 60 + timer.periodMinute - timer.afterHour * 60 - timer.afterMinute;
                String totalTimeStr = TimeFormatter.formatDuration(totalMinutes / 60, totalMinutes % 60);
                String afterTimeStr = TimeFormatter.formatDuration(timer.afterHour, timer.afterMinute);
                baseBitmap = BitmapFactory.decodeResource(SwitchCycleFragment.this.getActivity().getResources(), R.drawable.cycle_diagram2).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(baseBitmap);
                Paint textPaint = new Paint();
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(dpToPx(24));
                canvas.drawText(totalTimeStr, dpToPx(400), dpToPx(95), textPaint);
                canvas.drawText(afterTimeStr, dpToPx(120), dpToPx(158), textPaint);
                if(timer.action == 35) {
                    canvas.drawText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_on), dpToPx(122), dpToPx(95), textPaint);
                } else {
                    canvas.drawText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_off), dpToPx(122), dpToPx(95), textPaint);
                }
                if(timer.afterAction == 35) {
                    canvas.drawText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_on), dpToPx(265), dpToPx(216), textPaint);
                } else {
                    canvas.drawText(SwitchCycleFragment.this.getActivity().getString(R.string.switch_off), dpToPx(265), dpToPx(216), textPaint);
                }
                canvas.save();
            }
            // A new bitmap is decoded and drawn on each bind and set on the current page's image
            // view.
            diagramView.setImageBitmap(baseBitmap);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object returned by instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Page count follows timers; after setTimers the fragment calls notifyDataSetChanged
            // so the pager picks up the new count.
            return SwitchCycleFragment.this.timers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles wrap over the four channel names, so position 5 would get the name at index
            // 1.
            return SwitchCycleFragment.this.channelNames[position % SwitchCycleFragment.this.channelNames.length];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is tagged with its timer before initItemViews so findPage can locate it
            // later, and it is added to the container only after binding.
            View view = View.inflate(SwitchCycleFragment.this.getTabActivity(), R.layout.view_pager_cycle_timer, null);
            CycleItem timer = SwitchCycleFragment.this.timers.get(position);
            view.setTag(timer);
            this.initItemViews(view, timer, position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches the view returned by instantiateItem by identity.
            return view == object;
        }
    }
}
