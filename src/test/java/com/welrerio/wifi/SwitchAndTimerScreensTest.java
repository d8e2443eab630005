/*
 * Opens the control, settings and timer screens for five simulated devices and checks both what
 * the screens show and what ends up in each device's state. setUp swaps the harness's default
 * device set for one holding three switches, a digital light and a bulb, and starts the app. open
 * then builds each screen with the extras that the main list would pass. Editor screens are
 * started from the intent their caller asked for with a result, by startForResult, and their
 * result is handed back by returnResult. Screens send their commands off the main thread, so
 * waitFor advances the main looper's clock and also sleeps in real time between checks. Timer
 * checks read the device's stored timers back through the app's own reply parser.
 */
package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.TimerDetailItem;

import app.device.query.CommandBuilder;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import geo.GeoNamesService;
import standin.LedDeviceStandIn;
import standin.StandInDevice;
import standin.SwitchAndDigitalLightState;
import standin.geo.GeoNamesStandIn;

/** Switch and digital-light screens and the timer screens, from the main list against stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchAndTimerScreensTest {
    /**
     * The app harness. Its `leds` field is replaced in setUp.
     */
    final StartAppRun run = new StartAppRun();
    /**
     * switch1, switch2 and switch4 have one, two and four channels, as the cases in
     * switchChannelsOnAndOff show.
     */
    StandInDevice switch1, switch2, switch4, digital, light;
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        run.setUp();
        // The harness's default device set is closed first and then replaced, so that only the
        // five devices added here are served.
        run.leds.close();
        run.leds = new LedDeviceStandIn();
        switch1 = run.leds.addDevice("127.0.0.2", 5577, "020000000012", "AK001-ZJ2101", 0x93, 7);
        switch2 = run.leds.addDevice("127.0.0.3", 5577, "020000000013", "AK001-ZJ2101", 0x95, 7);
        switch4 = run.leds.addDevice("127.0.0.4", 5577, "020000000014", "AK001-ZJ2101", 0x96, 7);
        digital = run.leds.addDevice("127.0.0.5", 5577, "020000000015", "AK001-ZJ2101", 0xD1, 7);
        // Type 0x3B is the RGBCW bulb described in lightTimerAddEditEnableDelete.
        light = run.leds.addDevice("127.0.0.6", 5577, "020000000016", "AK001-ZJ2101", 0x3B, 7);
        // Started before the app starts, so its discovery finds all five devices.
        run.leds.start();
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
    }

    @After
    public void tearDown() {
        run.tearDown();
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that becomes due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the device's control screen with the extras a tap on it in the main list gives (MainFragment.openDeviceSettings). */
    <T extends Activity> T open(StandInDevice d, Class<T> screen) {
        BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(d.mac);
        // Fails early if the app maps this device's type to a different screen than the test
        // expects.
        assertEquals(screen, device.getDeviceClass());
        Intent intent = new Intent(main, screen);
        intent.putExtra("DEVICE_TITLE", device.getName());
        intent.putExtra("DEVICE_TYPE", device.getDeviceType());
        intent.putExtra("WIRING_TYPE", device.getWiringType());
        // The MAC goes in a one-element list, the same extra used for a group of devices.
        intent.putExtra("GROUP_DEVICE_MAC", new ArrayList<>(List.of(d.mac)));
        return start(screen, intent);
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume. The idle after it lets the
        // work those posted run.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        idle(200);
        return c.get();
    }

    /** Idles the main looper, its clock running, until the condition holds (background tasks need real time). */
    static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 8000 ms of real time and reports the condition's final value.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs 100 ms of posted main-thread work and then sleeps 50 ms, so
            // background threads can finish sends whose callbacks post back to the looper.
            idle(100);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** The screen's loading dialog has gone: the last command's send has finished. */
    static boolean loadingGone() {
        // Reads the most recently shown dialog of any kind. No dialog at all also counts as gone.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing();
    }

    static void selectTab(ActivityTabBase tab, int index) {
        ((TabLayout) tab.findViewById(R.id.a_command_tabLayout)).getTabAt(index).select();
        // Lets the newly selected tab's page build and send its first reads.
        idle(300);
    }

    /** Starts the screen the activity asked for with a result, and hands its result back. */
    <T extends Activity> T startForResult(Activity from, Class<T> screen) {
        // Takes the next started-for-result intent off the queue, so each call consumes exactly
        // one request. The request must be for the expected screen.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    static void returnResult(Activity from, Activity editor) throws InterruptedException {
        // The editor must finish on its own first, which is when its result is set.
        assertTrue(waitFor(editor::isFinishing));
        // This is the intent the screen was started with, so receiveResult matches the caller's
        // pending request.
        Intent started = editor.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(300);
    }

    /** Picks the entry named by the string resource in the latest action sheet. */
    static void chooseInSheet(int textRes) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        String text = RuntimeEnvironment.getApplication().getString(textRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on each item's label, compared with the resource's text.
            if (text.equals(((ListValueItem) list.getAdapter().getItem(i)).label)) {
                // The position is also passed as the item id.
                list.performItemClick(null, i, i);
                idle(300);
                return;
            }
        }
        // An action sheet without that entry fails the test and names the missing text.
        throw new AssertionError("no " + text);
    }

    /** The device's timer slots (as the app's own parser reads a timer reply) that are switched on. */
    static ArrayList<TimerDetailItem> activeSlots(StandInDevice d) {
        ArrayList<TimerDetailItem> active = new ArrayList<>();
        // Disabled slots are left out, so a timer that is switched off but still stored does not
        // count.
        for (TimerDetailItem t : CommandBuilder.ResponseParser.parseTimers(d.state().timersReply())) if (t.enabled) active.add(t);
        return active;
    }

    static void longClickRow(ListView list, int position) {
        // Calls the list's long-click listener directly, using a freshly built row view and the
        // position as id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        idle(300);
    }

    @Test
    public void switchChannelsOnAndOff() throws Exception {
        // For switch4 the third channel is pressed, which is the third row, rl_power3.
        int[][] cases = {{1, 1}, {2, 2}, {4, 3}};  // channel count, channel pressed
        StandInDevice[] devices = {switch1, switch2, switch4};
        int[] rows = {R.id.rl_power1, R.id.rl_power2, R.id.rl_power3};
        for (int i = 0; i < cases.length; i++) {
            StandInDevice d = devices[i];
            int channel = cases[i][1];
            ActivityTabForSwitch tab = open(d, ActivityTabForSwitch.class);
            tab.findViewById(rows[channel - 1]).performClick();
            assertTrue(waitFor(() -> d.state().extra.channels[channel - 1] == SwitchAndDigitalLightState.ON));
            // The second tap waits until the first send's loading dialog has gone.
            assertTrue(waitFor(SwitchAndTimerScreensTest::loadingGone));
            tab.findViewById(rows[channel - 1]).performClick();
            assertTrue(waitFor(() -> d.state().extra.channels[channel - 1] == SwitchAndDigitalLightState.OFF));
            // Each screen is closed before the next device's screen opens.
            tab.finish();
        }
    }

    @Test
    public void switchTimerReadAddEditEnableDelete() throws Exception {
        // the device already holds one timer; its clock runs an hour ahead
        TimerDetailItem held = TimerDetailItem.createAfterMinutes(90);
        // handle feeds the built command bytes to the device's state, as if they had been sent, so
        // the device holds one timer before the screen opens.
        switch2.state().handle(CommandBuilder.buildTimerGroup(List.of(held), (byte) 0x21, false));
        // 3600_000 ms puts the device's clock one hour ahead of the phone's.
        switch2.state().clockOffsetMillis = 3600_000L;
        // The device's clock reply is captured before the screen reads it.
        byte[] clockBefore = switch2.state().clockReply();
        ActivityTabForSwitch tab = open(switch2, ActivityTabForSwitch.class);
        // Tab 1 is the timer tab.
        selectTab(tab, 1);
        ListView list = tab.findViewById(R.id.a_timer_list_listView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        TextView time = tab.findViewById(R.id.a_timer_list_tvTime);
        // the device's time as read before and after the screen read it (a minute may turn meanwhile)
        String before = utils.TimeFormatter.formatTime(tab, CommandBuilder.ResponseParser.parseClock(clockBefore).getTime());
        String after = utils.TimeFormatter.formatTime(tab, CommandBuilder.ResponseParser.parseClock(switch2.state().clockReply()).getTime());
        String shown = time.getText().toString();
        // The screen must show the device's clock, as read before or after it loaded, rather than
        // the phone's time. If a minute turns in between, either value passes.
        assertTrue(shown, shown.equals(before) || shown.equals(after));

        // add: the editor writes the list with the new timer, channel 2 switched off
        tab.findViewById(R.id.a_timer_list_btnAddTimer).performClick();
        ActivityCMDTimerEditorSwitch editor = startForResult(tab, ActivityCMDTimerEditorSwitch.class);
        ((android.widget.Spinner) editor.findViewById(R.id.timer_editor_spChannel2)).setSelection(1);
        editor.findViewById(R.id.timer_editor_btnSave).performClick();
        assertTrue(waitFor(() -> activeSlots(switch2).size() == 2));
        assertEquals(ActivityCMDTimerEditorSwitch.ACTION_OFF, activeSlots(switch2).get(1).param1);
        returnResult(tab, editor);
        // The list is checked only after the reload's loading dialog has closed.
        assertTrue(waitFor(() -> loadingGone() && list.getAdapter().getCount() == 2));

        // edit the first timer: channel 1 off
        longClickRow(list, 0);
        chooseInSheet(R.string.TIMER_Item_Edit);
        editor = startForResult(tab, ActivityCMDTimerEditorSwitch.class);
        ((android.widget.Spinner) editor.findViewById(R.id.timer_editor_spChannel1)).setSelection(1);
        editor.findViewById(R.id.timer_editor_btnSave).performClick();
        assertTrue(waitFor(() -> activeSlots(switch2).get(0).duration == ActivityCMDTimerEditorSwitch.ACTION_OFF));
        returnResult(tab, editor);
        assertTrue(waitFor(() -> loadingGone() && list.getAdapter().getCount() == 2));

        // switch the first timer off, then delete the second
        View row = list.getAdapter().getView(0, null, list);
        // Toggles the first timer off. It stays stored but no longer counts as active.
        row.findViewById(R.id.list_item_timer_list_SwitchButton).performClick();
        assertTrue(waitFor(() -> activeSlots(switch2).size() == 1 && loadingGone()));
        longClickRow(list, 1);
        chooseInSheet(R.string.TIMER_Item_Delete);
        // Deleting the second timer leaves only the disabled first one, so nothing is active and
        // the list still holds one row.
        assertTrue(waitFor(() -> activeSlots(switch2).isEmpty() && list.getAdapter().getCount() == 1));
    }

    @Test
    public void switchDelayTimer() throws Exception {
        // the four-channel switch already holds a switch timer at 7:05, seen on the timer tab; the delay list is its own
        TimerDetailItem timer = TimerDetailItem.createAfterMinutes(90);
        // Sets the timer to 7:05 on the days flagged true in the seven-entry array.
        timer.setTimeAndDays(7, 5, new boolean[]{false, true, true, true, true, true, false});
        timer.enabled = true;
        switch4.state().handle(CommandBuilder.buildTimerGroup(List.of(timer), (byte) 0x21, false));
        ActivityTabForSwitch tab = open(switch4, ActivityTabForSwitch.class);
        selectTab(tab, 1);
        assertTrue(waitFor(() -> ((ListView) tab.findViewById(R.id.a_timer_list_listView)).getAdapter().getCount() == 1));
        selectTab(tab, 2);
        // Tab 2 holds the delay list, which is kept apart from the switch timers.
        ListView list = tab.findViewById(R.id.lv_switch_delay);
        // The page sends a command starting with 0x74 when it opens. The wait for the loading
        // dialog then makes sure that reply has been handled.
        assertNotNull(switch4.awaitCommand(c -> c[0] == 0x74, 3000));
        assertTrue(waitFor(SwitchAndTimerScreensTest::loadingGone));
        assertEquals(0, list.getAdapter().getCount());
        // the timer tab's page, still attached, has an add button of the same id: press the delay page's own
        View page = list;
        while (page.findViewById(R.id.a_timer_list_btnAddTimer) == null) page = (View) page.getParent();
        page.findViewById(R.id.a_timer_list_btnAddTimer).performClick();
        ActivityCMDTimerEditorDelay editor = startForResult(tab, ActivityCMDTimerEditorDelay.class);
        ((android.widget.NumberPicker) editor.findViewById(R.id.timer_editor_npHours)).setValue(0);
        ((android.widget.NumberPicker) editor.findViewById(R.id.timer_editor_npMinutes)).setValue(45);
        editor.findViewById(R.id.timer_editor_btnSave).performClick();
        // Saving sends a command starting with 0x72, after which the device's delay bytes hold the
        // new entry.
        assertNotNull(switch4.awaitCommand(c -> c[0] == 0x72, 3000));
        byte[] reply = new byte[100];
        // Places the 96 stored delay bytes at offset 2 of a 100-byte buffer, which is the layout
        // handed to parseTimersV100 here.
        System.arraycopy(switch4.state().extra.delays, 0, reply, 2, 96);
        ArrayList<TimerDetailItem> delays = CommandBuilder.ResponseParser.parseTimersV100(reply);
        java.util.Calendar due = java.util.Calendar.getInstance();
        // The parsed year is two digits, so 2000 is added, and Calendar months count from 0, so
        // one is taken off.
        due.set(delays.get(0).year + 2000, delays.get(0).month - 1, delays.get(0).day, delays.get(0).hour, delays.get(0).minute, delays.get(0).second);
        // The entry must fall due 45 minutes from now, give or take one minute.
        assertEquals(45, (due.getTimeInMillis() - System.currentTimeMillis()) / 60000.0, 1);
        // Only the first delay slot is filled; the second stays disabled.
        assertTrue(delays.get(0).enabled && !delays.get(1).enabled);
        returnResult(tab, editor);
        assertTrue(waitFor(() -> loadingGone() && list.getAdapter().getCount() == 1));
        // the switch timer stays where it was
        assertEquals(1, activeSlots(switch4).size());
        assertEquals(5, activeSlots(switch4).get(0).minute);
    }

    @Test
    public void switchCycleTimer() throws Exception {
        // a device fresh from the factory: every cycle slot unset (action 255)
        for (int i = 0; i < 4; i++) switch1.state().extra.cycles[i * 13 + 7] = (byte) 255;
        ActivityTabForSwitch tab = open(switch1, ActivityTabForSwitch.class);
        // Tab 3 holds the cycle timer.
        selectTab(tab, 3);
        assertTrue(waitFor(() -> tab.findViewById(R.id.f_cycle_timer_switch) != null));
        tab.findViewById(R.id.f_cycle_timer_switch).performClick();
        // Turning the cycle on writes 0xF0 into byte 0 of the stored cycles.
        assertTrue(waitFor(() -> (switch1.state().extra.cycles[0] & 0xFF) == 0xF0));
        // the unset slot is filled with its defaults: switch on
        assertEquals(35, switch1.state().extra.cycles[7] & 0xFF);
        assertTrue(waitFor(SwitchAndTimerScreensTest::loadingGone));
        // a period of 1 h 20 min, saved
        tab.findViewById(R.id.ll_cycle_period).performClick();
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.TimePicker picker = popup.getContentView().findViewById(R.id.pop_picker_time_TimePicker);
        picker.setHour(1);
        picker.setMinute(20);
        popup.getContentView().findViewById(R.id.pop_picker_time_btnConfirm).performClick();
        tab.findViewById(R.id.btn_save).performClick();
        // Bytes 8 and 9 of the first slot hold the period's hours and minutes, so 1 h 20 min is
        // stored as 1 and 20.
        assertTrue(waitFor(() -> switch1.state().extra.cycles[8] == 1 && switch1.state().extra.cycles[9] == 20));
        // a period of 2 h left unsaved, then the slot switched off: the saved period is sent
        assertTrue(waitFor(SwitchAndTimerScreensTest::loadingGone));
        tab.findViewById(R.id.ll_cycle_period).performClick();
        idle(300);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.TimePicker) popup.getContentView().findViewById(R.id.pop_picker_time_TimePicker)).setHour(2);
        // The 2 h period is confirmed in the picker but never saved.
        popup.getContentView().findViewById(R.id.pop_picker_time_btnConfirm).performClick();
        tab.findViewById(R.id.f_cycle_timer_switch).performClick();
        assertTrue(waitFor(() -> (switch1.state().extra.cycles[0] & 0xFF) != 0xF0));
        // The hour byte still holds 1, so switching off sent the saved period and not the unsaved
        // 2 h.
        assertEquals(1, switch1.state().extra.cycles[8]);
    }

    @Test
    public void switchPowerOnStatesReadAndWritten() throws Exception {
        // The second channel's power-on state starts as 0xFF, which the settings screen shows as
        // "off" for channel ②.
        switch2.state().extra.powerOnStates[1] = 0xFF;
        ActivityTabForSwitch tab = open(switch2, ActivityTabForSwitch.class);
        shadowOf(tab).clickMenuItem(R.id.menu_switch_setting);
        // The settings screen is opened with the intent the switch screen started.
        Intent next = shadowOf(tab).getNextStartedActivity();
        ActivitySettingSwitch settings = start(ActivitySettingSwitch.class, next);
        String off = settings.getString(R.string.electrify_state_off);
        assertTrue(waitFor(() -> settings.findViewById(R.id.tv_device_detail) != null
                && ((TextView) settings.findViewById(R.id.tv_device_detail)).getText().toString().contains("②:" + off)));
        settings.findViewById(R.id.rl_device_root).performClick();
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rb_channel2_on).performClick();
        popup.getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).performClick();
        // Choosing "on" for channel 2 writes 0x0F to its entry, while channel 1's entry holds
        // 0xF0.
        assertTrue(waitFor(() -> switch2.state().extra.powerOnStates[1] == 0x0F));
        assertEquals(0xF0, switch2.state().extra.powerOnStates[0]);
        // the settings of a switch that is not online close
        Intent unknown = new Intent(main, ActivitySettingSwitch.class);
        // A MAC that the app has no device for.
        unknown.putExtra("GROUP_DEVICE_MAC", new ArrayList<>(List.of("0200000000EE")));
        unknown.putExtra("DEVICE_TYPE", 0x93);
        // Without an online device the settings screen finishes during setup.
        assertTrue(start(ActivitySettingSwitch.class, unknown).isFinishing());
    }


    @Test
    public void digitalLightShowsAndSetsItsValues() throws Exception {
        // The device clock is captured before the screen reads it, for the time check below.
        java.time.LocalDateTime before = digital.state().clock();
        ActivityTabForDigitalLights tab = open(digital, ActivityTabForDigitalLights.class);
        TextView temp = tab.findViewById(R.id.a_command_digital_lights_tvTempValue);
        // Waits for the first read; the temperature text then shows 21.
        assertTrue(waitFor(() -> temp.getText().toString().equals("21")));
        // the device's hour and minute, read before or after the screen read it (the screen goes on ticking with the phone's clock)
        String shown = ((TextView) tab.findViewById(R.id.a_command_digital_lights_tvTime)).getText().toString();
        java.time.LocalDateTime after = digital.state().clock();
        assertTrue(shown, shown.equals(String.format("%02d:%02d", before.getHour(), before.getMinute()))
                || shown.equals(String.format("%02d:%02d", after.getHour(), after.getMinute())));
        assertEquals("45", ((TextView) tab.findViewById(R.id.a_command_digital_lights_tvHumidityValue)).getText().toString());
        assertEquals("50%", ((TextView) tab.findViewById(R.id.a_command_digital_lights_tvBrightness)).getText().toString());
        assertEquals("25%", ((TextView) tab.findViewById(R.id.a_command_digital_lights_tvVolume)).getText().toString());
        assertEquals("℃", ((TextView) tab.findViewById(R.id.a_command_digital_lights_tvTempFormat)).getText().toString());

        // brightness and volume set in the popup
        assertTrue(waitFor(SwitchAndTimerScreensTest::loadingGone));
        tab.findViewById(R.id.a_command_digital_lights_btnSetting).performClick();
        idle(300);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.SeekBar) popup.findViewById(R.id.pop_change_volume_brightness_sekBrightness)).setProgress(200);
        ((android.widget.SeekBar) popup.findViewById(R.id.pop_change_volume_brightness_sekVolume)).setProgress(100);
        popup.findViewById(R.id.pop_change_volume_brightness_btnConfirm).performClick();
        assertTrue(waitFor(() -> digital.state().extra.brightness == 200 && digital.state().extra.volume == 100));
    }

    @Test
    public void digitalLightTimerAddEditEnableDelete() throws Exception {
        TimerDetailItem held = TimerDetailItem.createAfterMinutes(90);
        held.setTimeAndDays(7, 30, new boolean[]{false, true, true, true, true, true, false});
        held.enabled = true;
        // duration 1 is the "on" action. The edit below switches it to 0.
        held.duration = 1;
        // This device takes its timers in the short-timer command format, not the group format
        // used for the switches.
        digital.state().handle(CommandBuilder.buildTimerShort(List.of(held), false));
        ActivityTabForDigitalLights tab = open(digital, ActivityTabForDigitalLights.class);
        ListView list = tab.findViewById(R.id.a_command_digital_lights_ListView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));

        // add a Sunday alarm at 9:15
        tab.findViewById(R.id.a_command_digital_lights_btnAddTimer).performClick();
        ActivityCMDTimerEditorDigitalLights editor = startForResult(tab, ActivityCMDTimerEditorDigitalLights.class);
        android.widget.TimePicker picker = editor.findViewById(R.id.timer_editor_timePicker);
        picker.setHour(9);
        picker.setMinute(15);
        // Per this test, day box 0 is Sunday.
        editor.findViewById(R.id.timer_editor_cbDay0).performClick();
        editor.findViewById(R.id.timer_editor_cbAlarm).performClick();
        editor.findViewById(R.id.timer_editor_btnSave).performClick();
        assertTrue(waitFor(() -> activeSlots(digital).size() == 2));
        returnResult(tab, editor);
        // The list is read right after the result comes back; the device already holds both
        // timers.
        assertEquals(2, list.getAdapter().getCount());

        // edit the 7:30 timer (first, sorted by time): switch the light off
        list.performItemClick(null, 0, 0);
        idle(300);
        chooseInSheet(R.string.TIMER_Item_Edit);
        editor = startForResult(tab, ActivityCMDTimerEditorDigitalLights.class);
        ((android.widget.Spinner) editor.findViewById(R.id.timer_editor_spAction)).setSelection(0);
        editor.findViewById(R.id.timer_editor_btnSave).performClick();
        assertTrue(waitFor(() -> activeSlots(digital).stream().anyMatch(t -> t.hour == 7 && t.duration == 0)));
        returnResult(tab, editor);

        // switch the 9:15 alarm off, then delete the 7:30 timer
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_timer_list_SwitchButton).performClick();
        assertTrue(waitFor(() -> activeSlots(digital).size() == 1 && loadingGone()));
        list.performItemClick(null, 0, 0);
        idle(300);
        chooseInSheet(R.string.TIMER_Item_Delete);
        // Deleting the 7:30 timer leaves only the disabled alarm, so nothing is active and one row
        // remains.
        assertTrue(waitFor(() -> activeSlots(digital).isEmpty() && list.getAdapter().getCount() == 1));
    }

    @Test
    public void digitalLightLocationAndUnit() throws Exception {
        GeoNamesStandIn geo = new GeoNamesStandIn().start();
        // Points the app's geocoding at the local server. The finally block clears the property
        // and closes the server so later tests are unaffected.
        System.setProperty(GeoNamesService.SERVER_PROPERTY, geo.baseUrl());
        try {
            ActivityTabForDigitalLights tab = open(digital, ActivityTabForDigitalLights.class);
            assertTrue(waitFor(SwitchAndTimerScreensTest::loadingGone));
            shadowOf(tab).clickMenuItem(R.id.menu_digital_lights_setting);
            ActivitySettingDigitalLights settings = startForResult(tab, ActivitySettingDigitalLights.class);
            TextView location = settings.findViewById(R.id.a_setting_digital_lights_tvCurrentLocation);
            // the device's location, named by GeoNames
            assertTrue(waitFor(() -> location.getText().toString().startsWith("Berlin")));

            settings.findViewById(R.id.a_setting_digital_lights_tvLoadLocation).performClick();
            ActivityFindLocation find = startForResult(settings, ActivityFindLocation.class);
            ((android.widget.EditText) find.findViewById(R.id.a_find_location_etLatitude)).setText("22.5455");
            ((android.widget.EditText) find.findViewById(R.id.a_find_location_etLongitude)).setText("114.0683");
            find.findViewById(R.id.a_find_location_btnOk).performClick();
            // Handing back the find screen's result updates the location text with the name for
            // the entered coordinates.
            returnResult(settings, find);
            assertEquals("Shenzhen", location.getText().toString());

            settings.findViewById(R.id.a_setting_digital_lights_radioButtonFahrenheit).performClick();
            // Choosing Fahrenheit is sent straight away, before Save, and unit 1 stands for it.
            assertTrue(waitFor(() -> digital.state().extra.unit == 1));
            settings.findViewById(R.id.a_setting_digital_lights_btnSave).performClick();
            // Save writes the entered coordinates, which must match to within 1e-6.
            assertTrue(waitFor(() -> Math.abs(digital.state().extra.latitude - 22.5455) < 1e-6
                    && Math.abs(digital.state().extra.longitude - 114.0683) < 1e-6));
        } finally {
            System.clearProperty(GeoNamesService.SERVER_PROPERTY);
            geo.close();
        }
    }

    @Test
    public void lightTimerAddEditEnableDelete() throws Exception {
        // an RGBCW bulb (0x3B) is written six 16-byte timer entries and answers them in 100-byte replies
        ActivityTabForRGB tab = open(light, ActivityTabForRGB.class);
        // For this bulb the timer list is a screen of its own, opened from the control screen's
        // menu.
        shadowOf(tab).clickMenuItem(R.id.menu_command_base_Timer);
        ActivityCMDTimerList timerList = start(ActivityCMDTimerList.class, shadowOf(tab).getNextStartedActivity());
        // The timer list shows the time once the device's clock has been read.
        assertTrue(waitFor(() -> ((TextView) timerList.findViewById(R.id.a_timer_list_tvTime)).getText().length() > 0));
        ListView list = timerList.findViewById(R.id.a_timer_list_listView);

        // add a timer at 6:45 on weekdays
        timerList.findViewById(R.id.a_timer_list_btnAddTimer).performClick();
        ActivityCMDTimerEditorLight editor = startForResult(timerList, ActivityCMDTimerEditorLight.class);
        android.widget.TimePicker picker = editor.findViewById(R.id.timer_editor_timePicker);
        picker.setHour(6);
        picker.setMinute(45);
        for (int day : new int[]{R.id.timer_editor_cbDay1, R.id.timer_editor_cbDay2, R.id.timer_editor_cbDay3, R.id.timer_editor_cbDay4, R.id.timer_editor_cbDay5}) {
            editor.findViewById(day).performClick();
        }
        editor.findViewById(R.id.timer_editor_btnSave).performClick();
        // With no timers held before, the new timer is the only active slot and has hour 6.
        assertTrue(waitFor(() -> activeSlots(light).size() == 1 && activeSlots(light).get(0).hour == 6));
        returnResult(timerList, editor);
        assertEquals(1, list.getAdapter().getCount());

        // edit it to 7:00
        list.performItemClick(null, 0, 0);
        idle(300);
        chooseInSheet(R.string.TIMER_Item_Edit);
        editor = startForResult(timerList, ActivityCMDTimerEditorLight.class);
        ((android.widget.TimePicker) editor.findViewById(R.id.timer_editor_timePicker)).setHour(7);
        editor.findViewById(R.id.timer_editor_btnSave).performClick();
        // Editing replaces the slot rather than adding one, so there is still one active timer,
        // now at hour 7.
        assertTrue(waitFor(() -> activeSlots(light).size() == 1 && activeSlots(light).get(0).hour == 7));
        returnResult(timerList, editor);

        // switch it off and on again, then delete it
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_timer_list_SwitchButton).performClick();
        // Toggling the timer off leaves no active slot. The wait for the loading dialog keeps the
        // second toggle from firing while the first send is still pending.
        assertTrue(waitFor(() -> activeSlots(light).isEmpty() && loadingGone()));
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_timer_list_SwitchButton).performClick();
        assertTrue(waitFor(() -> activeSlots(light).size() == 1 && loadingGone()));
        list.performItemClick(null, 0, 0);
        idle(300);
        chooseInSheet(R.string.TIMER_Item_Delete);
        // The timer was enabled again before deletion, so deleting it empties both the device's
        // active slots and the list.
        assertTrue(waitFor(() -> activeSlots(light).isEmpty() && list.getAdapter().getCount() == 0));
    }
}
