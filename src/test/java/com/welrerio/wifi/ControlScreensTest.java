package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.liteWRX.wifi.R;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import app.christmas.SymphonyHelper;

import standin.LedState;
import standin.StandInDevice;

/** Control screens: from the main screen's device row into the tab screen, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlScreensTest {
    final StartAppRun run = new StartAppRun();
    ActivityMain main;
    ActivityController<? extends ActivityTabBase> tabs;
    StandInDevice device;

    @Before
    public void setUp() throws Exception {
        run.setUp();
        app.db.FreshDb.reset();
    }

    @After
    public void tearDown() {
        if (tabs != null) tabs.pause().stop().destroy();
        run.tearDown();
    }

    static void idle() {
        StartAppRun.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The first shown view matching (hidden tabs' views are skipped). */
    static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), match);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Starts the app with the first stand-in controller wired as given, presses its row on the main screen and opens the control screen it asks for. */
    ActivityTabBase open(int wiring) throws Exception {
        return open(0, wiring);
    }

    /** The second stand-in controller has a newer module (version 10), which takes brightness with modes. */
    /** Adds a stand-in controller of the given type at 127.0.0.4 before the app starts. */
    ActivityTabBase openNew(int type) throws Exception {
        addNew(type);
        return open(2, 0);
    }

    LedState addNew(int type) throws Exception {
        run.leds.addDevice("127.0.0.4", 5577, "020000000004", "AK001-ZJ2101", type, 7).start();
        return run.leds.devices().get(2).state();
    }

    ActivityTabBase open(int index, int wiring) throws Exception {
        device = run.leds.devices().get(index);
        device.state().wiring = wiring;
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
        idle();
        return openRow(index);
    }

    /** Presses the stand-in device's row on the main screen and opens the control screen it asks for. */
    ActivityTabBase openRow(int index) throws Exception {
        device = run.leds.devices().get(index);
        View name = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.list_item_main_devices_tvName && ((TextView) v).getText().toString().endsWith(device.mac.substring(6)));
        name.performClick();
        View row = (View) name.getParent();
        while (!row.performClick()) row = (View) row.getParent();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            // the newer module does not report its wiring: the main screen asks for it first (RGB & CCT is the
            // fifth); a new symphony strip asks for its IC settings
            View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            View rgbCct = popup.findViewById(R.id.pop_wiring_type_itemView5);
            if (rgbCct != null) rgbCct.performClick();
            View confirm = rgbCct != null ? popup.findViewById(R.id.pop_wiring_type__btnConfirm) : popup.findViewById(R.id.pop_symphony_setting_btnConfirm);
            confirm.performClick();
            idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        // newer symphony strips open their settings screen over the tab screen
        while (next != null && !ActivityTabBase.class.isAssignableFrom(Class.forName(next.getComponent().getClassName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        tabs = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(ActivityTabBase.class), next).setup();
        idle();
        device.clearReceived();
        return tabs.get();
    }

    View tab(String name) {
        TabLayout bar = tabs.get().findViewById(R.id.a_command_tabLayout);
        for (int i = 0; i < bar.getTabCount(); i++) {
            if (name.equals(String.valueOf(bar.getTabAt(i).getText()))) bar.getTabAt(i).select();
        }
        idle();
        return tabs.get().findViewById(R.id.a_command_container);
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Drags the bar's thumb from its left end to the given fraction of its width. */
    static void slide(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    byte[] await(int opcode) throws InterruptedException {
        // the looper runs meanwhile: the power press reads the device before it sends
        StartAppRun.await(() -> device.received().stream().anyMatch(c -> (c[0] & 0xFF) == opcode), 3000);
        byte[] cmd = device.awaitCommand(c -> (c[0] & 0xFF) == opcode, 0);
        if (cmd == null) for (byte[] b : device.received()) System.out.println("GOT " + util.HexUtils.bytesToHex(b));
        assertNotNull("no command 0x" + Integer.toHexString(opcode) + " in " + device.received().size(), cmd);
        return cmd;
    }

    void awaitCmd(Predicate<byte[]> match) throws InterruptedException {
        if (device.awaitCommand(match::test, 3000) != null) return;
        for (byte[] b : device.received()) System.out.println("GOT " + util.HexUtils.bytesToHex(b));
        throw new AssertionError("no such command in " + device.received().size());
    }

    @Test
    public void wheelSetsTheColour() throws Exception {
        open(5);
        View screen = tab("Colours");
        View wheel = screen.findViewById(R.id.f_rgbw_hSVColorWheel1);
        // the wheel's left edge is red
        touch(wheel, 2, wheel.getHeight() / 2f);
        byte[] cmd = await(0x31);
        assertTrue((cmd[1] & 0xFF) > 0 && cmd[2] == 0 && cmd[3] == 0);
        assertTrue(StartAppRun.await(() -> device.state().red > 0 && device.state().green == 0, 1000));
    }

    @Test
    public void diyColourIsSavedAndUsed() throws Exception {
        open(5);
        View screen = tab("Colours");
        View wheel = screen.findViewById(R.id.f_rgbw_hSVColorWheel1);
        touch(wheel, 2, wheel.getHeight() / 2f);
        screen.findViewById(R.id.f_rgbw_layoutfish_cs1).performLongClick();
        // the right edge is cyan
        touch(wheel, wheel.getWidth() - 2, wheel.getHeight() / 2f);
        device.clearReceived();
        screen.findViewById(R.id.f_rgbw_layoutfish_cs1).performClick();
        byte[] cmd = await(0x31);
        assertTrue((cmd[1] & 0xFF) > 0 && cmd[2] == 0 && cmd[3] == 0);
    }

    @Test
    public void cctAndBrightness() throws Exception {
        open(5);
        View screen = tab("CCT");
        SeekBar light = screen.findViewById(R.id.f_cct_temp_seekBarLight);
        slide(light, 0.5f);
        // the brightness reaches the device before the temperature is touched
        await(0x31);
        View cct = screen.findViewById(R.id.f_cct_temp_colorTemperatureView1);
        device.clearReceived();
        // a quarter of the way across: mostly warm
        touch(cct, cct.getWidth() / 4f, cct.getHeight() / 2f);
        // (the bar's last frame, warm and cool alike, may still come in first)
        Predicate<byte[]> mostlyWarm = c -> c[0] == 0x31 && (c[4] & 0xFF) > (c[5] & 0xFF) && c[5] != 0;
        assertTrue(StartAppRun.await(() -> device.received().stream().anyMatch(mostlyWarm), 3000));
        byte[] cmd = device.awaitCommand(mostlyWarm, 0);
        assertEquals(light.getProgress(), (cmd[4] & 0xFF) + (cmd[5] & 0xFF), 1);
    }

    @Test
    public void cctOnlyDevicesOpenFromTheirRows() throws Exception {
        // a CCT controller (0x62) and a CCT bulb (0x52), each opened from its row
        addNew(0x62);
        run.leds.addDevice("127.0.0.5", 5577, "020000000005", "AK001-ZJ2101", 0x52, 7).start();
        open(2, 0);
        for (int index = 2; index <= 3; index++) {
            if (index == 3) {
                tabs.pause().stop().destroy();
                openRow(3);
            }
            View screen = tab("CCT");
            slide(screen.findViewById(R.id.f_cct_temp_seekBarLight), 1f);
            // the bar at its end: brightness 100 %
            assertTrue(StartAppRun.await(() -> device.received().stream().anyMatch(c -> c[0] == 0x3B && c[6] == 100), 3000));
            View cct = screen.findViewById(R.id.f_cct_temp_colorTemperatureView1);
            device.clearReceived();
            // a quarter of the way across: mostly warm, 3B B1 .. cool share, brightness (percent)
            touch(cct, cct.getWidth() / 4f, cct.getHeight() / 2f);
            // (the bar's last frame, cool share 50, may still come in first)
            awaitCmd(c -> c[0] == 0x3B && c[1] == (byte) 0xB1 && c[5] > 0 && c[5] < 50 && c[6] == 100);
        }
        // the kept state: brightness is the cool channel, the CCT value the warm one
        BaseDeviceInfo bulb = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(device.mac);
        bulb.setBrightness(200);
        assertEquals(200, bulb.getBrightness());
        bulb.setCctValue(100);
        assertEquals(100, bulb.getCctValue());
        assertEquals(0, bulb.getBrightness());
    }

    @Test
    public void menuPowerStartsFromTheReadState() throws Exception {
        LedState state = addNew(0x62);
        synchronized (state) {
            state.power = LedState.POWER_ON;
        }
        ActivityTabBase screen = open(2, 0);
        // switched off by its remote while the screen shows it on
        synchronized (state) {
            state.power = LedState.POWER_OFF;
        }
        shadowOf(screen).clickMenuItem(R.id.menu_command_base_Switch);
        assertEquals(LedState.POWER_ON, await(0x71)[1]);
        device.clearReceived();
        shadowOf(screen).clickMenuItem(R.id.menu_command_base_Switch);
        assertEquals(LedState.POWER_OFF, await(0x71)[1]);
    }

    @Test
    public void builtInModeWithSpeedAndBrightness() throws Exception {
        open(1, 5);
        View screen = tab("Dynamic");
        ListView modes = screen.findViewById(R.id.f_dynamic_listViewFunction);
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        idle();
        await(0x38);
        device.clearReceived();
        slide(screen.findViewById(R.id.f_dynamic_seekBarSpeed), 0.9f);
        slide(screen.findViewById(R.id.f_dynamic_seekBarBright), 0.3f);
        // 38 mode speed brightness: the second mode at speed 90 % (4 of 31..1) and brightness 30 %
        assertNotNull(device.awaitCommand(c -> c[0] == 0x38 && c[1] == 0x26 && c[2] == 4 && c[3] == 30, 3000));
    }

    @Test
    public void candleEffect() throws Exception {
        open(5);
        View screen = tab("Dynamic");
        screen.findViewById(R.id.f_dynamic_radio_candle).performClick();
        idle();
        screen.findViewById(R.id.btn_send).performClick();
        idle();
        // 39 F0(colour) R G B, then the saved speed (30 - 15 + 1) and brightness (50)
        byte[] cmd = await(0x39);
        assertEquals((byte) 0xF0, cmd[1]);
        assertEquals(16, cmd[5]);
        assertEquals(50, cmd[6]);
    }

    @Test
    public void customModeCreatedAndSent() throws Exception {
        open(5);
        View screen = tab("Dynamic");
        screen.findViewById(R.id.f_dynamic_radioCustomer).performClick();
        screen.findViewById(R.id.f_dynamic__btnAddCustom).performClick();
        idle();
        Intent edit = shadowOf(tabs.get()).getNextStartedActivityForResult().intent;
        ActivityController<ActivityCustomMode> editor = Robolectric.buildActivity(ActivityCustomMode.class, edit).setup();
        idle();
        View colours = editor.get().findViewById(R.id.a_custom_mode_colors);
        View wheel = editor.get().findViewById(R.id.a_custom_mode_wheel);
        touch(colours, 1, colours.getHeight() / 2f);
        touch(wheel, 2, wheel.getHeight() / 2f);
        touch(colours, colours.getWidth() / 16f + 1, colours.getHeight() / 2f);
        touch(wheel, wheel.getWidth() - 2, wheel.getHeight() / 2f);
        editor.get().findViewById(R.id.a_custom_mode_save).performClick();
        idle();
        assertTrue(editor.get().isFinishing());
        shadowOf(tabs.get()).receiveResult(edit, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        editor.destroy();
        idle();
        ListView list = screen.findViewById(R.id.f_dynamic_listViewCustom);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // 51 and the cells' colours: red, then cyan
        byte[] cmd = await(0x51);
        assertEquals("51FF000000FFFF", util.HexUtils.bytesToHex(java.util.Arrays.copyOf(cmd, 7)));
    }

    @Test
    public void powerAndDelayFromTheMenu() throws Exception {
        ActivityTabBase screen = open(5);
        shadowOf(screen).clickMenuItem(R.id.menu_command_base_Switch);
        idle();
        await(0x71);
        assertTrue(StartAppRun.await(() -> device.state().power == LedState.POWER_ON, 1000));
        device.clearReceived();
        shadowOf(screen).clickMenuItem(R.id.menu_command_base_Delay);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // off after the offered 30 minutes, counted in seconds
        byte[] cmd = await(0x3B);
        assertEquals(0x24, cmd[1]);
        assertEquals(1800, ((cmd[7] & 0xFF) << 16) | ((cmd[8] & 0xFF) << 8) | (cmd[9] & 0xFF));
    }

    @Test
    public void warmAndCoolLevels() throws Exception {
        open(2);
        View wheel = tab("Warm").findViewById(R.id.f_warm_hSVCoolColor);
        // the wheel's top is half way round: half brightness
        touch(wheel, wheel.getWidth() / 2f, 2);
        byte[] cmd = await(0x31);
        assertEquals(127, cmd[4] & 0xFF, 8);
        View cool = tab("Cool").findViewById(R.id.f_cool_hSVCoolColor);
        touch(cool, cool.getWidth() - 2, cool.getHeight() / 2f);
        assertNotNull(device.awaitCommand(c -> c[0] == 0x31 && (c[5] & 0xFF) > 200, 3000));
        assertTrue(StartAppRun.await(() -> device.state().coolWhite > 200, 1000));
    }

    @Test
    public void symphonyEffectAndSavedScene() throws Exception {
        openNew(0xA1);
        View screen = tab("Dynamic");
        ListView effects = screen.findViewById(R.id.f_dynamic_listViewFunction);
        effects.performItemClick(effects.getChildAt(2), 2, 2);
        idle();
        // 61 effect speed: the third built-in effect
        byte[] cmd = await(0x61);
        assertEquals(0x66, cmd[1]);
        // create a scene in its editor
        screen.findViewById(R.id.f_dynamic_radioCustomer).performClick();
        createSymphony(screen.findViewById(R.id.f_dynamic__btnAddCustom));
        ListView scenes = screen.findViewById(R.id.f_dynamic_listViewCustom);
        assertEquals(1, scenes.getAdapter().getCount());
        device.clearReceived();
        scenes.performItemClick(scenes.getAdapter().getView(0, null, scenes), 0, 0);
        idle();
        // 51 and 32 slots of 9 bytes, the first one used (F0)
        cmd = await(0x51);
        assertEquals(0x123, cmd.length);
        assertEquals((byte) 0xF0, cmd[1]);
        // delete it from its menu
        scenes.getOnItemLongClickListener().onItemLongClick(scenes, null, 0, 0);
        idle();
        android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) menu.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView)).performItemClick(0);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, scenes.getAdapter().getCount());
        assertEquals(0, SymphonyHelper.loadSymphonies(false).size());
    }

    /** Creates a symphony in its editor (one step) from the screen's add button and returns to the screen. */
    void createSymphony(View add) {
        add.performClick();
        idle();
        Intent edit = shadowOf(tabs.get()).getNextStartedActivityForResult().intent;
        ActivityController<ActivityCustomSymphonyEdit> editor = Robolectric.buildActivity(ActivityCustomSymphonyEdit.class, edit).setup();
        idle();
        editor.get().findViewById(R.id.a_symphony_edit_add).performClick();
        editor.get().findViewById(R.id.a_symphony_edit_save).performClick();
        idle();
        assertTrue(editor.get().isFinishing());
        shadowOf(tabs.get()).receiveResult(edit, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        editor.destroy();
        idle();
    }

    @Test
    public void symphonySettledAndCustomTabs() throws Exception {
        openNew(0xA2);
        ListView settled = tab("Static").findViewById(R.id.lv);
        shadowOf(settled).performItemClick(1);
        idle();
        // 41 mode fore back speed: the second settled mode (2, a running dot)
        byte[] cmd = await(0x41);
        assertEquals(2, cmd[1]);
        View custom = tab("Custom");
        ListView list = (ListView) find(custom, v -> v.getId() == R.id.lv);
        int before = list.getAdapter().getCount();
        createSymphony(custom.findViewById(R.id.add));
        assertEquals(before + 1, list.getAdapter().getCount());
        device.clearReceived();
        shadowOf(list).performItemClick(before);
        idle();
        // the newer strips take 32 slots of 10 bytes
        assertEquals(0x143, await(0x51).length);
    }

    @Test
    public void staticColourfulPreset() throws Exception {
        openNew(0xA3);
        View screen = tab("Colourful");
        ViewGroup presets = (ViewGroup) find(screen, v -> v.getId() == R.id.recyclerView);
        View first = presets.getChildAt(0).findViewById(R.id.action_btn) != null ? presets.getChildAt(0) : presets.getChildAt(1);
        first.performClick();
        idle();
        // 59, length, three bytes a point, point count, mode, speed, direction, checksum
        byte[] cmd = await(0x59);
        assertEquals(0, (cmd.length - 9) % 3);
    }

    @Test
    public void symphonyFunctionTab() throws Exception {
        openNew(0xA2);
        View menu = tab("Effects").findViewById(R.id.cm);
        // AUTO sits at a fifth of the menu's height, in the middle
        touch(menu, menu.getWidth() / 2f, menu.getHeight() / 5f - 5);
        // 42 mode speed brightness: auto (255) over the whole list
        byte[] cmd = await(0x42);
        assertEquals((byte) 255, cmd[1]);
    }

    @Test
    public void symphonySceneModeTab() throws Exception {
        addNew(0xA2).scenes[1] = "012abcdef2";
        open(2, 0);
        View screen = tab("Scenes");
        // the list is read from the device: the second slot holds a scene
        assertTrue(StartAppRun.await(() -> { idle(); return device.received().stream().anyMatch(c -> c[0] == 0x2B); }, 5000));
        idle();
        screen.findViewById(R.id.iv2).performClick();
        // 57 scene speed brightness
        byte[] cmd = await(0x57);
        assertEquals(1, cmd[1]);
        assertTrue(StartAppRun.await(() -> device.state().scene == 1, 1000));
    }

    @Test
    public void staticColourfulPresetFromAPicture() throws Exception {
        // a strip of 256 points (its count is answered low byte last: byte 11 is its high byte)
        addNew(0xA3).coolWhite = 1;
        open(2, 0);
        View screen = tab("Colourful");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        java.io.File picture = new java.io.File(tabs.get().getCacheDir(), "red.png");
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) find(screen, v -> v.getId() == R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        text(screen, tabs.get().getString(R.string.symphony_gradual_createbypic)).performClick();
        idle();
        pickInSheet(0);   // gradual
        pickInSheet(1);   // from the album
        Intent gallery = shadowOf(tabs.get()).getNextStartedActivityForResult().intent;
        shadowOf(tabs.get()).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // the palette is worked out in the background, then its editor opens
        Intent[] edited = new Intent[1];
        assertTrue(StartAppRun.await(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(tabs.get()).getNextStartedActivityForResult()) != null; ) {
                if (r.intent.getComponent().getClassName().equals(ActivityStaticColorfulSetting.class.getName())) edited[0] = r.intent;
            }
            return edited[0] != null;
        }, 3000));
        Intent edit = edited[0];
        ActivityController<ActivityStaticColorfulSetting> editor = Robolectric.buildActivity(ActivityStaticColorfulSetting.class, edit).setup();
        idle();
        editor.get().findViewById(R.id.save_button).performClick();
        idle();
        shadowOf(tabs.get()).receiveResult(edit, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        editor.destroy();
        idle();
        // the new preset is applied: 59 with the picture's red among its points
        byte[] cmd = await(0x59);
        assertEquals(9 + 256 * 3, cmd.length);
        boolean red = false;
        for (int i = 3; i + 2 < cmd.length - 6; i += 3) red |= (cmd[i] & 0xFF) > 200 && (cmd[i + 1] & 0xFF) < 40 && (cmd[i + 2] & 0xFF) < 40;
        assertTrue(util.HexUtils.bytesToHex(cmd), red);
    }

    static void pickInSheet(int item) {
        android.widget.PopupWindow sheet = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) sheet.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView)).performItemClick(item);
        idle();
    }

    @Test
    public void rgbwBulbWhiteLevelAndPreset() throws Exception {
        openNew(0x44);
        View screen = tab("Colours");
        View wheel = screen.findViewById(R.id.f_rgbw_hSVColorWheel1);
        // a colour from the ring's edge, kept in the first preset
        touch(wheel, 2, wheel.getHeight() / 2f);
        byte[] colour = await(0x31);
        screen.findViewById(R.id.f_rgbw_layoutfish_cs1).performLongClick();
        // the centre disc's left half is white; the bar sets its level
        touch(wheel, wheel.getWidth() / 2f - 5, wheel.getHeight() / 2f);
        device.clearReceived();
        slide(screen.findViewById(R.id.f_rgbw_seekBarLight), 0.5f);
        awaitCmd(c -> c[0] == 0x31 && c[1] == 0 && Math.abs((c[4] & 0xFF) - 127) < 8);
        device.clearReceived();
        screen.findViewById(R.id.f_rgbw_layoutfish_cs1).performClick();
        // the preset gives the colour back (after any late frame of the bar)
        String kept = util.HexUtils.bytesToHex(colour).substring(0, 8);
        awaitCmd(c -> util.HexUtils.bytesToHex(c).startsWith(kept));
    }

    @Test
    public void ufoWhiteLevel() throws Exception {
        openNew(0x04);
        View screen = tab("Colours");
        slide(screen.findViewById(R.id.f_rgbw_seekBarWarmWhite), 0.5f);
        // 31 R G B W: the warm-white bar at half
        awaitCmd(c -> c[0] == 0x31 && Math.abs((c[4] & 0xFF) - 127) < 8);
        assertTrue(StartAppRun.await(() -> Math.abs(device.state().warmWhite - 127) < 8, 1000));
    }

    /** Presses at from, drags to to (x in the view, at height y) and lets go, through the window as a finger does: the view on top there takes it. */
    static void dragOnScreen(View v, float fromX, float toX, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + toX, at[1] + y, 0));
        idle();
    }

    @Test
    public void rgbControllerColourAtFullBrightness() throws Exception {
        openNew(0x33);
        View screen = tab("Colours");
        View wheel = screen.findViewById(R.id.f_rgbw_hSVColorWheel1);
        touch(wheel, 2, wheel.getHeight() / 2f);
        await(0x31);
        device.clearReceived();
        // 31 R G B: the whole bar gives the wheel's red at 255
        slide(screen.findViewById(R.id.f_rgbw_seekBarLight), 1f);
        awaitCmd(c -> c[0] == 0x31 && (c[1] & 0xFF) == 255 && c[2] == 0);
    }

    @Test
    public void candleSpeedBarAtItsEnds() throws Exception {
        open(5);
        View screen = tab("Dynamic");
        screen.findViewById(R.id.f_dynamic_radio_candle).performClick();
        idle();
        // 39 F0 R G B speed: the bar's right end is the fastest (1), its left end the slowest (31)
        for (int end = 1; end >= 0; end--) {
            slide(screen.findViewById(R.id.sb_candle_speed), end);
            device.clearReceived();
            screen.findViewById(R.id.btn_send).performClick();
            idle();
            assertEquals(end == 1 ? 1 : 31, await(0x39)[5]);
        }
    }

    @Test
    public void newSymphonyEffectBrightnessAndAuto() throws Exception {
        openNew(0xA4);
        View screen = tab("Effects");
        // the fixed tab's bars of the same ids stay, hidden
        SeekBar light = (SeekBar) find(screen, v -> v.getId() == R.id.sb_light), speed = (SeekBar) find(screen, v -> v.getId() == R.id.sb_speed);
        int speedBefore = speed.getProgress();
        // 42 mode speed brightness: the brightness bar dragged to its end, the speed bar left where it was
        dragOnScreen(light, light.getPaddingLeft(), light.getWidth() - light.getPaddingRight(), light.getHeight() / 2f);
        awaitCmd(c -> c[0] == 0x42 && c[3] == 100);
        assertEquals(speedBefore, speed.getProgress());
        // opened again, the tab shows the effect's brightness and speed where they were
        tabs.pause().stop().destroy();
        openRow(2);
        screen = tab("Effects");
        assertEquals(100, ((SeekBar) find(screen, v -> v.getId() == R.id.sb_light)).getProgress());
        assertEquals(speedBefore, ((SeekBar) find(screen, v -> v.getId() == R.id.sb_speed)).getProgress());
        // AUTO sits at a fifth of the menu's height, in the middle: 42 FF (auto)
        View menu = screen.findViewById(R.id.cm);
        dragOnScreen(menu, menu.getWidth() / 2f, menu.getWidth() / 2f, menu.getHeight() / 5f - 5);
        assertEquals((byte) 255, await(0x42)[1]);
        assertTrue(StartAppRun.await(() -> device.state().mode == 255 && device.state().brightness == 100, 1000));
    }

    @Test
    public void rgbwControllerWarmAndWhiteHalves() throws Exception {
        openNew(0x06);
        View screen = tab("Colours");
        View wheel = screen.findViewById(R.id.f_rgbw_hSVColorWheel1);
        // the centre disc's right half is warm white, its level the bar's: 3B B1 .. temperature 0 (warm), brightness 100
        touch(wheel, wheel.getWidth() / 2f + 5, wheel.getHeight() / 2f);
        slide(screen.findViewById(R.id.f_rgbw_seekBarLight), 1f);
        awaitCmd(c -> c[0] == 0x3B && (c[1] & 0xFF) == 0xB1 && c[5] == 0 && c[6] == 100);
        assertTrue(StartAppRun.await(() -> device.state().warmWhite == 255 && device.state().coolWhite == 0, 1000));
        // the left half is white alone: 31 00 00 00 W 0F, whose 0F is no cool white
        device.clearReceived();
        touch(wheel, wheel.getWidth() / 2f - 5, wheel.getHeight() / 2f);
        awaitCmd(c -> c[0] == 0x31 && (c[4] & 0xFF) == 255);
        synchronized (device.state()) {
            assertEquals(0, device.state().coolWhite);
        }
    }
}
