/*
 * Hosts the switch device screen with four fixed tabs for power, timer, delay and cycle, plus a
 * menu entry that opens the switch settings for the same group. Static AsyncTask classes fetch
 * timers, cycles, the device clock or the status in the background. They deliver the outcome on
 * the main thread through small callback interfaces. Each task reports success only when the
 * Result2 code is 0, otherwise calls onError without details, and drops its callback after that
 * one delivery.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;
import app.music.CycleItem;
import app.music.TimerSetting;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.LedCommandRequest;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.TimerDetailItem;
import result.Result2;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityTabForSwitch extends ActivityTabBase {

    private ArrayList<Fragment> tabFragments;
    public String pendingText = "";
    public BaseDeviceInfo device;


    private void openSwitchSettings() {
        // Hands the settings screen the group MACs, device type and title so it works on the same
        // devices.
        Intent intent = new Intent(this, ActivitySettingSwitch.class);
        intent.putExtra("GROUP_DEVICE_MAC", getGroupMacs());
        intent.putExtra("DEVICE_TYPE", getDeviceType());
        intent.putExtra("DEVICE_TITLE", getDeviceTitle());
        startActivity(intent);
    }

    @Override
    protected void initTabs(Bundle savedInstanceState) {
        // The fragments are collected first and then passed to addTab in the order power, timer,
        // delay, cycle.
        this.tabFragments = new ArrayList<>();
        SwitchPowerFragment powerFragment = new SwitchPowerFragment();
        this.tabFragments.add(powerFragment);
        SwitchTimerFragment timerFragment = new SwitchTimerFragment();
        this.tabFragments.add(timerFragment);
        SwitchDelayFragment delayFragment = new SwitchDelayFragment();
        this.tabFragments.add(delayFragment);
        SwitchCycleFragment cycleFragment = new SwitchCycleFragment();
        this.tabFragments.add(cycleFragment);
        addTab(this.tabFragments.size(), R.string.tab_name_switch, R.drawable.sle_img_tab_switch_power, powerFragment);
        addTab(this.tabFragments.size(), R.string.tab_name_timer, R.drawable.sle_img_tab_switch_timer, timerFragment);
        addTab(this.tabFragments.size(), R.string.tab_name_delay, R.drawable.sle_img_tab_switch_delay, delayFragment);
        addTab(this.tabFragments.size(), R.string.tab_name_cycle, R.drawable.sle_img_tab_switch_cycle, cycleFragment);
    }

    @Override
    protected void updateMenuItems() {
    }

    @Override
    protected void onPowerStateChanged(boolean isOn) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an online device the activity finishes at once; super.onCreate has already run
        // by that point.
        this.device = getOnlineDevice();
        if (this.device == null) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab_switch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID==R.id.menu_switch_setting) {
            openSwitchSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Being a static nested class, the task holds no implicit reference to the activity, only the
     * device and callback passed to the constructor.
     */
    public static class TimerQueryTask extends AsyncTask<Void, Void, Result2<ArrayList<TimerDetailItem>>> {
        private TimerCallback callback;
        private BaseDeviceInfo device;

        public TimerQueryTask(BaseDeviceInfo device, TimerCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        protected Result2<ArrayList<TimerDetailItem>> doInBackground(Void... params) {
            // Runs on a background thread; the timer query itself is done by DeviceQueries.
            return DeviceQueries.queryTimers(this.device);
        }

        @Override
        protected void onPostExecute(Result2<ArrayList<TimerDetailItem>> result) {
            // onPostExecute runs on the main thread, so callbacks may touch views. Any nonzero
            // code is reported as a bare onError.
            if (result.getCode()==0) {
                callback.onSuccess(result.getData());
            } else {
                callback.onError();
            }
            // Dropping the callback after delivery releases the caller. Since an AsyncTask runs
            // only once, each task calls back at most once.
            this.callback = null;
        }
    }

    /**
     * Queries the cycle list of a switch device.
     */
    public static class CycleQueryTask extends AsyncTask<Void, Void, Result2<ArrayList<CycleItem>>> {
        private CycleCallback callback;
        private BaseDeviceInfo device;

        public CycleQueryTask(BaseDeviceInfo device, CycleCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        protected Result2<ArrayList<CycleItem>> doInBackground(Void... params) {
            return DeviceQueries.queryCycles(this.device);
        }

        @Override
        protected void onPostExecute(Result2<ArrayList<CycleItem>> result) {
            if (result.getCode()==0) {
                callback.onSuccess(result.getData());
            } else {
                callback.onError();
            }
            this.callback = null;
        }
    }

    /**
     * Reads the device clock over a direct connection on port 5577.
     */
    public static class ClockQueryTask extends AsyncTask<Void, Void, Result2<Calendar>> {
        private ClockCallback callback;
        private BaseDeviceInfo device;

        public ClockQueryTask(BaseDeviceInfo device, ClockCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        protected Result2<Calendar> doInBackground(Void... params) {
            // Every failure path returns this result with an error set instead of throwing, so
            // onPostExecute always receives a non-null result.
            Result2<Calendar> result = new Result2<>();
            LedCommandRequest connection = new LedCommandRequest(this.device.getIpAddress());
            try {
                // A false return from connect ends the task with a connection error before any
                // command is sent.
                if (!connection.connect(5577)) {
                    result.setError("Connection failed!");
                    return result;
                }
                byte[] cmd = CommandBuilder.buildClockQueryCommand(false);
                byte[] response = connection.sendAndReceive(cmd, 3000, 12);
                Calendar calendar = CommandBuilder.ResponseParser.parseClock(response);
                // A reply that cannot be parsed yields null and is turned into an error rather
                // than a success without data.
                if (calendar == null) {
                    result.setError("Response empty");
                } else {
                    result.setData(calendar);
                }
                return result;
            } catch (Exception e) {
                result.setError(e.getMessage());
                return result;
            } finally {
                // Runs on every path, including the early return after a failed connect and after
                // a caught exception, so the connection is closed each time.
                connection.close();
            }
        }

        @Override
        protected void onPostExecute(Result2<Calendar> result) {
            if (result.getCode()==0) {
                callback.onSuccess(result.getData());
            } else {
                callback.onError();
            }
            this.callback = null;
        }
    }

    public static class StatusQueryTask extends AsyncTask<Void, Void, Result2<TimerSetting>> {
        private StatusCallback callback;
        private BaseDeviceInfo device;

        public StatusQueryTask(BaseDeviceInfo device, StatusCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        protected Result2<TimerSetting> doInBackground(Void... params) {
            return DeviceQueries.queryStatus(this.device, 100);
        }

        @Override
        protected void onPostExecute(Result2<TimerSetting> result) {
            if (result.getCode()==0) {
                callback.onSuccess(result.getData());
            } else {
                callback.onError();
            }
            this.callback = null;
        }
    }



    /**
     * Callbacks receive data only on success; the error text stored in Result2 is never passed to
     * onError.
     */
    public interface TimerCallback {
        void onSuccess(ArrayList<TimerDetailItem> list);
        void onError();
    }


    public interface ClockCallback {
        void onSuccess(Calendar calendar);
        void onError();
    }

    public interface StatusCallback {
        void onSuccess(TimerSetting setting);
        void onError();
    }


    public interface CycleCallback {
        void onSuccess(ArrayList<CycleItem> list);
        void onError();
    }


}
