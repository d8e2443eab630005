/*
 * Checks the native answers to the Flutter pages' pigeon calls by sending them over
 * BasicMessageChannel on a ZGFlutterActivity's engine. StartAppRun supplies the running app, a
 * cloud server and LAN devices, and setUp adds a third device before the app starts. Requests go
 * through call or result, and messages the native side pushes to Dart are collected by listen.
 * Some tests reach a page the way a user does, by tapping the main screen or a device screen and
 * passing the captured intent to open. Results are then handed back with receiveResult, because
 * Robolectric starts no activity by itself.
 */
package com.welrerio.wifi.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityAbout;
import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.FragmentMusic2;
import app.viewmodel.MusicViewModel;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.flutter.utils.FlutterUtil;
import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;
import com.welrerio.wifi.ActivityCMDTimerList;
import com.welrerio.wifi.MainFragment;
import com.welrerio.wifi.StartAppRun;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.christmas.DeviceInfoDao;
import app.christmas.DeviceStore;
import app.christmas.GroupInfoDao;
import app.scene2.DeviceGroup;
import app.util.AppPrefs;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import standin.LedDeviceStandIn;
import standin.StandInDevice;
import utils.PasswordEncoder;

/**
 * The Flutter pages' calls to the native side, sent on the pigeon channels as the Dart page sends
 * them, to a real ZGFlutterActivity opened over the running app (LAN stand-in devices, stand-in cloud).
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPagesTest {
    /**
     * Picker reply used by musicPickerFromMusicTab: one song whose name "Cloud song" is what that
     * test waits for in the music list.
     */
    static final String CLOUD_SONG = "{\"musics\":[{\"uid\":\"m1\",\"name\":\"Cloud song\",\"url\":\"http://127.0.0.1:9/m1.mp3\"}]}";
    /**
     * MAC of the extra device added in setUp; several tests look the device up by it, and
     * deviceRow matches its last six characters.
     */
    static final String PLANT = "020000000004";
    /**
     * Owns the app, the cloud server and the LAN devices for each test; setUp and tearDown call
     * into it in a fixed order.
     */
    final StartAppRun run = new StartAppRun();
    /**
     * Kept in a field so tearDown can end the Flutter activity's lifecycle; it stays null in tests
     * that never call open.
     */
    ActivityController<ZGFlutterActivity> flutter;

    @Before
    public void setUp() throws Exception {
        app.db.FreshDb.reset();
        run.setUp();
        // a plant light (module version 10) besides the two RGBCW controllers
        run.leds.close();
        run.leds = new LedDeviceStandIn().addDefaultDevices();
        run.leds.addDevice("127.0.0.4", 5577, PLANT, "AK001-ZJ21410", 0x18, 7);
        run.leds.start();
        run.startApp();
        // Fails setup if the app has not found the LAN devices, so no test runs against an empty
        // device list.
        assertTrue(run.awaitLanDevices());
    }

    @After
    public void tearDown() {
        // Runs pause, stop and destroy in lifecycle order, and only when the test opened a page.
        if (flutter != null) flutter.pause().stop().destroy();
        // Cleared so the AudioRecord source set by microphoneApi does not feed later tests.
        ShadowAudioRecord.clearSource();
        run.tearDown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds and resumes the page with the given intent; an empty Intent gives the default route.
     */
    ZGFlutterActivity open(Intent intent) {
        flutter = Robolectric.buildActivity(ZGFlutterActivity.class, intent).setup();
        return flutter.get();
    }

    /** Sends a message on a pigeon channel as the Dart side does and returns the decoded reply. */
    static Map<?, ?> call(FlutterActivity page, String api, Object message) {
        AtomicReference<Object> reply = new AtomicReference<>();
        new BasicMessageChannel<>(page.getFlutterEngine().getDartExecutor(), "dev.flutter.pigeon." + api, StandardMessageCodec.INSTANCE)
                .send(message, reply::set);
        idle();
        assertNotNull(api + " answered", reply.get());
        Map<?, ?> wrapped = (Map<?, ?>) reply.get();
        assertTrue(api + " " + wrapped, !wrapped.containsKey("error"));
        return wrapped;
    }

    /**
     * Unwraps the "result" entry; it is null for calls whose reply has no result value.
     */
    static Map<?, ?> result(FlutterActivity page, String api, Object message) {
        return (Map<?, ?>) call(page, api, message).get("result");
    }

    /** Collects the messages the native side sends to Dart on a callback channel. */
    static List<Map<?, ?>> listen(FlutterActivity page, String api) {
        // Copy-on-write because native code may add messages from a background thread while the
        // test reads the list.
        List<Map<?, ?>> got = new CopyOnWriteArrayList<>();
        new BasicMessageChannel<>(page.getFlutterEngine().getDartExecutor(), "dev.flutter.pigeon." + api, StandardMessageCodec.INSTANCE)
                .setMessageHandler((message, reply) -> {
                    got.add((Map<?, ?>) message);
                    // Each message gets an empty reply so the native sender's callback is
                    // answered.
                    reply.reply(null);
                });
        return got;
    }

    /**
     * Pairs alternate arguments as key and value: map("devId", "a", "x", 1) gives {devId=a, x=1}.
     * A later duplicate key overwrites the earlier one, and an odd argument count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Signs the app in through App.login instead of the login screen. It waits up to 10 s for
     * either callback and asserts true, so a failure shows the RequestErrorException in the
     * message.
     */
    void login() throws Exception {
        run.cloud.addAccount("flutter@test.local", PasswordEncoder.encode("pw"));
        AtomicReference<Object> login = new AtomicReference<>();
        App.getInstance().login("flutter@test.local", PasswordEncoder.encode("pw"), new App.LoginCallback() {
            @Override
            public void onSuccess() {
                login.set(true);
            }

            @Override
            public void onError(RequestErrorException error) {
                login.set(error);
            }
        });
        StartAppRun.await(() -> login.get() != null, 10000);
        assertEquals(true, login.get());
    }

    @Test
    public void getUserInfo() throws Exception {
        login();
        Map<?, ?> user = result(open(new Intent()), "LedWifiAppApi.getUserInfo", null);
        assertEquals("flutter@test.local", user.get("userId"));
        assertEquals(AppPrefs.getInstance().getAuthToken(), user.get("token"));
        assertTrue(!((String) user.get("token")).isEmpty());
        // The app key reported to Flutter is the fixed string "LiteWRX".
        assertEquals("LiteWRX", user.get("appKey"));
    }

    @Test
    public void businessUserInfo() throws Exception {
        login();
        Map<?, ?> user = result(open(new Intent()), "BusinessApi.getUserInfo", null);
        assertEquals("flutter@test.local", user.get("userId"));
        assertEquals(AppPrefs.getInstance().getAuthToken(), user.get("token"));
    }

    @Test
    public void feedbackInfo() throws Exception {
        login();
        Map<?, ?> info = result(open(new Intent()), "FeedbackApi.getFeedbackInfo", null);
        assertEquals(AppPrefs.getInstance().getLoginResponse().userUniID, info.get("uid"));
        List<?> devices = (List<?>) info.get("allDevice");
        // Three devices are expected: the defaults created in setUp plus the PLANT device, with
        // the first default's MAC among them.
        assertEquals(3, devices.size());
        assertTrue(devices.toString(), devices.toString().contains(run.leds.devices().get(0).mac));
    }

    @Test
    public void jumpToNativePages() {
        ZGFlutterActivity page = open(new Intent());
        String mac = run.leds.devices().get(0).mac;
        Map<String, String> pages = new HashMap<>();
        pages.put("page_ble_auto_connect_tips", BleAutoConnectTipFlutterActivity.class.getName());
        pages.put("page_only_local_control_help", "faqLocalOffline");
        pages.put("page_24G_wireless_pairing_help", "24G_wireless_pairing");
        pages.put("page_ble_help", "faqIndex");
        pages.put("page_app_about", ActivityAbout.class.getName());
        pages.put("page_set_timer", ActivityCMDTimerList.class.getName());
        // Each value is a piece of text that must appear in the started intent's URI form, either
        // an activity class name or another identifier the page puts in the intent.
        pages.put("page_device_control", "com.welrerio.wifi");
        Map<String, String> data = new HashMap<>();
        // Only these two actions receive data; for the other actions data.get returns null and a
        // null "data" entry is sent.
        data.put("page_ble_auto_connect_tips", "{\"id\":\"" + mac + "\",\"type\":1}");
        data.put("page_device_control", "{\"DEVICE_TYPE\":37,\"DEVICE_TITLE\":\"lamp\",\"GROUP_DEVICE_MAC\":[\"" + mac + "\"]}");
        for (Map.Entry<String, String> e : pages.entrySet()) {
            Map<?, ?> r = result(page, "LedWifiAppApi.jumpPlatformPage", map("action", e.getKey(), "data", data.get(e.getKey())));
            // A code of 0 means the jump was accepted; the key is the assert message so a failure
            // names the action.
            assertEquals(e.getKey(), 0L, ((Number) r.get("code")).longValue());
            Intent next = shadowOf(page).getNextStartedActivity();
            assertNotNull(e.getKey(), next);
            // toUri(0) writes out the component and extras, so one substring check covers both
            // class names and extra values.
            assertTrue(e.getKey() + " " + next, next.toUri(0).contains(e.getValue()));
        }

        // the symphony settings page answers once it returns 10086
        AtomicReference<Object> reply = new AtomicReference<>();
        // Sent without call() because this action answers only after the opened page returns, so
        // the reply must still be null after the first idle.
        new BasicMessageChannel<>(page.getFlutterEngine().getDartExecutor(), "dev.flutter.pigeon.LedWifiAppApi.jumpPlatformPage", StandardMessageCodec.INSTANCE)
                .send(map("action", "page_symphony_setting", "data", "{\"DEVICE_TYPE\":162,\"mac\":\"" + mac + "\",\"request_code\":7}"), reply::set);
        idle();
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(null, reply.get());
        // Delivers result code 10086 to the Flutter page; only then does the pending reply arrive
        // with code 0.
        shadowOf(page).receiveResult(settings, 10086, null);
        idle();
        assertEquals(0L, ((Number) ((Map<?, ?>) ((Map<?, ?>) reply.get()).get("result")).get("code")).longValue());

        // app settings, answered when the user comes back
        reply.set(null);
        // The reply holder is cleared first, so the non-null check below can only be met by this
        // request's reply.
        new BasicMessageChannel<>(page.getFlutterEngine().getDartExecutor(), "dev.flutter.pigeon.LedWifiAppApi.jumpPlatformPage", StandardMessageCodec.INSTANCE)
                .send(map("action", "page_set_permission", "data", null), reply::set);
        idle();
        Intent appSettings = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // Even a cancelled return must answer the pending call; the test checks only that a reply
        // arrived.
        shadowOf(page).receiveResult(appSettings, Activity.RESULT_CANCELED, null);
        idle();
        assertNotNull(reply.get());
    }

    @Test
    public void popToNativeWithResult() {
        ZGFlutterActivity page = open(new Intent());
        // The content string must reach the result intent's "content" extra unchanged, and the
        // page must finish with RESULT_OK.
        call(page, "LedWifiAppApi.popToNativeWithResult", map("content", "{\"color\":1}"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("{\"color\":1}", shadowOf(page).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void requestDeviceAndGroupInfo() throws Exception {
        StandInDevice d = run.leds.devices().get(0);
        DeviceGroup group = new DeviceGroup();
        group.setUniId("group-1");
        group.setName("Kitchen");
        group.setDescription("");
        group.setRecDate(1L);
        // The group gets the current connection's user id; a different owner would keep it apart
        // from the signed-in user's data.
        group.setUserId(ConnectionManager.getCurrent().getUserUniId());
        GroupInfoDao.getInstance().save(group);
        DeviceInfoDao.getInstance().save(DeviceStore.getOrCreate(d.mac, App.getInstance()));
        DeviceStore.linkDeviceIdToScene(App.getInstance(), d.mac, group);
        // The device list is rebuilt after the database writes, so the page's queries can see the
        // saved group and link.
        refreshMainScreen();

        ZGFlutterActivity page = open(new Intent());
        Map<?, ?> device = result(page, "FlutterDeviceControlApi.requestDeviceInfo", map("devId", d.mac));
        assertEquals(d.mac, device.get("macAddress"));
        // The device's productId must be 0x25, which is 37 in decimal, the DEVICE_TYPE value
        // jumpToNativePages sends for the same controller.
        assertEquals(0x25L, ((Number) device.get("productId")).longValue());
        Map<?, ?> info = result(page, "FlutterDeviceControlApi.requestGroupInfo", map("groupId", "group-1"));
        assertEquals("Kitchen", info.get("name"));
        assertEquals(Arrays.asList(d.mac), info.get("groupDeviceIds"));
    }

    @Test
    public void pushCommandsToLanDevices() throws Exception {
        ZGFlutterActivity page = open(new Intent());
        // The listener is registered before any command is sent, so a device reply cannot arrive
        // before it.
        List<Map<?, ?>> responses = listen(page, "NativeDeviceControlCallbackApi.onReceiveDeviceResponse");
        StandInDevice d = run.leds.devices().get(0);
        // power on, sent at once over TCP
        Map<?, ?> r = result(page, "FlutterDeviceControlApi.pushCommand", map("controlId", d.mac, "exeType", "DEVICE",
                "isImmediately", true, "cmd", map("hex", "71230fa3")));
        assertEquals(0L, ((Number) r.get("resultCode")).longValue());
        // The assert checks only that the device received a command whose first byte is 0x71,
        // within 3 s.
        assertNotNull(d.awaitCommand(c -> c[0] == 0x71, 3000));

        // a state query in a command list: the device's reply comes back to Dart
        String query = "{\"controlId\":\"" + d.mac + "\",\"exeType\":\"DEVICE\",\"isImmediately\":true,\"cmd\":{\"hex\":\"818a8b96\",\"responseCount\":14}}";
        // pushCommandList takes each command as a JSON string in a list, unlike pushCommand, which
        // takes a map.
        r = result(page, "FlutterDeviceControlApi.pushCommandList", map("commands", new ArrayList<>(Arrays.asList(query))));
        assertEquals(0L, ((Number) r.get("resultCode")).longValue());
        assertTrue(StartAppRun.await(() -> !responses.isEmpty(), 5000));
        assertEquals(d.mac, responses.get(0).get("devId"));
        assertEquals("TCP", responses.get(0).get("communicationChannel"));
        // Lower-casing first lets the check pass whether the native side writes the hex in upper
        // or lower case.
        assertTrue(((String) ((Map<?, ?>) responses.get(0).get("responseData")).get("hex")).toLowerCase().startsWith("81"));
    }

    /** MediaStore's audio table as the phone has it: one song, stored in a file. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so the test can set the file before Robolectric creates the provider; query and
         * openFile fail if it is unset.
         */
        static File song;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DISPLAY_NAME});
            // The size column comes from the real file, 1024 bytes in musicApi, and the duration
            // is 60000 ms.
            c.addRow(new Object[]{5L, "Song", "Singer", "Album", song.length(), 60000L, "song.mp3"});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, whatever mode the caller asks for.
            return ParcelFileDescriptor.open(song, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void musicApi() throws Exception {
        // The file holds 1024 zero bytes; playback under ShadowMediaPlayer is driven by the media
        // info provider below, not by the file's contents.
        MediaStoreStandIn.song = File.createTempFile("song", ".mp3");
        try (FileOutputStream out = new FileOutputStream(MediaStoreStandIn.song)) {
            out.write(new byte[1024]);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Every data source reports a 60000 ms duration, which the song JSON and the seek to 30000
        // rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ZGFlutterActivity page = open(new Intent());
        // the app's own player plugin, then the audio-player pub plugin
        for (String[] api : new String[][]{{"ZGLedWifiMusicApi", "ZGWifiFlutterMusicApi"}, {"LedWifiMusicApi", "WifiFlutterMusicApi"}}) {
            // Listening starts before setDataSource and play, so no position update is missed.
            List<Map<?, ?>> positions = listen(page, api[1] + ".onMusicPositionUpdate");
            Map<?, ?> musics = result(page, api[0] + ".getMusics", null);
            String song = (String) ((List<?>) musics.get("musicsJson")).get(0);
            assertTrue(song, song.contains("\"name\":\"song\"") && song.contains("\"duration\":60000"));
            // Takes the value of the "url" field; the leading greedy .* makes it the last such
            // field. Example: {"name":"song","url":"x"} gives x.
            String url = song.replaceAll(".*\"url\":\"([^\"]*)\".*", "$1");
            assertEquals(true, result(page, api[0] + ".setDataSource", map("url", url, "enableFft", false)).get("isSuccess"));
            call(page, api[0] + ".registerPositionListener", null);
            call(page, api[0] + ".play", null);
            if (api[0].startsWith("ZG")) {
                // the LAN clients hold their own traffic while the music drives the lights
                assertTrue(ConnectionManager.getCurrent().getClient(ConnectionManager.getCurrent().findDeviceInfoByMacAddress(run.leds.devices().get(0).mac)).stopped);
            }
            // Moves the main looper's clock 1.6 s forward, which must give at least three position
            // updates and a last position of at least 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertTrue(api[0], positions.size() >= 3);
            long played = ((Number) positions.get(positions.size() - 1).get("position")).longValue();
            assertTrue("" + played, played >= 1000);

            call(page, api[0] + ".seekTo", map("position", 30000L));
            // A seek sends a position update right away, so the newest entry already reads 30000.
            assertEquals(30000L, ((Number) positions.get(positions.size() - 1).get("position")).longValue());
            call(page, api[0] + ".pause", null);
            int count = positions.size();
            // The clock moves another 1.6 s while paused, and the update count must not change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            assertEquals(count, positions.size());
            assertEquals(30000L, ((Number) result(page, api[0] + ".getCurrentPosition", null).get("position")).longValue());
            // Released before the next pair starts, so both plugins don't hold a player at once.
            call(page, api[0] + ".release", null);
        }
    }

    @Test
    public void microphoneApi() throws Exception {
        // the microphone hears a loud tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the loud and quiet stretches carry on from one
            // buffer to the next.
            int n;

            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                try {
                    // The 20 ms pause per read stops the recorder's reading loop from spinning.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    // Example: at n = 2500, 2500 / 2000 = 1, which is odd, so the sample is 20000
                    // × sin(750).
                    short s = (short) ((n / 2000 % 2 == 0 ? 200 : 20000) * Math.sin(n * 0.3));
                    // Each sample is written low byte first, then high byte.
                    audio[offset + i] = (byte) s;
                    audio[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        ZGFlutterActivity page = open(new Intent());
        // the app's own microphone plugin, then the microphone pub plugin
        for (String[] api : new String[][]{{"ZGLedWifiMicApi", "ZGWifiFlutterMicApi"}, {"LedWifiMicApi", "WifiFlutterMicApi"}}) {
            List<Map<?, ?>> levels = listen(page, api[1] + ".onMicDataUpdate");
            // The same sensitivity value is sent before each start, so the 50 threshold below
            // means the same thing for both plugins.
            call(page, api[0] + ".setSensitivityRate", map("value", 30L));
            call(page, api[0] + ".start", null);
            // Waits up to 5 s for a level above 50, which the loud stretches should give.
            assertTrue(api[0], StartAppRun.await(() -> levels.stream().anyMatch(l -> ((Number) l.get("light")).longValue() > 50), 5000));
            // A level under 50 must also have been sent, from the quiet stretches.
            assertTrue(levels.stream().anyMatch(l -> ((Number) l.get("light")).longValue() < 50));
            assertTrue(((byte[]) levels.get(0).get("fft")).length > 0);
            call(page, api[0] + ".stop", null);
            Map<?, ?> last = levels.get(levels.size() - 1);
            // After stop, the last level sent to Dart must be 0.
            assertEquals(0L, ((Number) last.get("light")).longValue());
        }
    }

    /** What pulling down the main screen's list does. */
    void refreshMainScreen() throws InterruptedException {
        // Calls refresh on every MainFragment attached to the main activity, as a pull-down would.
        for (androidx.fragment.app.Fragment f : run.main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) ((MainFragment) f).refresh();
        }
        // a refresh drops the device list and finds the devices again
        assertTrue(run.awaitLanDevices());
        idle();
    }

    /** The clickable row of the device named "Controller <last digits of the MAC>" on the main screen. */
    static View deviceRow(View v, String mac) {
        if (v.getId() == R.id.list_item_main_devices_tvName && ((TextView) v).getText().toString().endsWith(mac.substring(6))) {
            View row = v;
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            return row;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = deviceRow(((ViewGroup) v).getChildAt(i), mac);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** Tapping a plant light on the main screen opens its Flutter control page; leaving it refreshes the device. */
    @Test
    public void deviceControlPageFromMainScreen() throws Exception {
        ActivityMain main = run.main.get();
        refreshMainScreen();
        deviceRow(main.getWindow().getDecorView(), PLANT).performClick();
        idle();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts the control page with request code 11; the same intent is later
        // used to hand back the page's result.
        assertEquals(11, opened.requestCode);
        ZGFlutterActivity page = open(opened.intent);
        // The initial route must be the Wi-Fi control route with a params query that names PLANT
        // as the device id.
        assertTrue(page.getInitialRoute(), page.getInitialRoute().startsWith(FlutterUtil.ROUTE_WIFI_CONTROL_PAGE + "?params=")
                && page.getInitialRoute().contains("\"id\":\"" + PLANT + "\""));
        assertEquals(PLANT, result(page, "FlutterDeviceControlApi.requestDeviceInfo", map("devId", PLANT)).get("macAddress"));

        page.onBackPressed();
        idle();
        assertTrue(page.isFinishing());
        // Going back finishes the page with ZGFlutterActivity.RESULT_CODE instead of RESULT_OK.
        assertEquals(ZGFlutterActivity.RESULT_CODE, shadowOf(page).getResultCode());
        StandInDevice plant = run.leds.device(PLANT);
        // Commands received so far are cleared, so the wait below only sees what the main screen
        // sends after receiving the result.
        plant.clearReceived();
        shadowOf(main).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        // Accepts a command with 0x81 either in byte 0 or, when the command is longer than 8
        // bytes, in byte 8; the wait lasts up to 5 s.
        assertNotNull(plant.awaitCommand(c -> (c[0] & 0xFF) == 0x81 || (c.length > 8 && (c[8] & 0xFF) == 0x81), 5000));
    }

    /** The remote-control entry of a device's info screen opens its Flutter page, whose commands reach the device. */
    @Test
    public void remoteControlPageFromDeviceInfo() throws Exception {
        // The device info screen is given the same device object the connection manager holds for
        // PLANT.
        Intent info = new Intent(App.getInstance(), DeviceInfoActivity.class)
                .putExtra("BaseDeviceInfo", ConnectionManager.getCurrent().findDeviceInfoByMacAddress(PLANT));
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class, info).setup().get();
        screen.findViewById(R.id.ll_remote_control).performClick();
        idle();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        ZGFlutterActivity page = open(opened);
        assertTrue(page.getInitialRoute(), page.getInitialRoute().startsWith(FlutterUtil.ROUTE_REMOTE_CONTROL + "?params=")
                && page.getInitialRoute().contains(screen.getString(R.string.remote_control_settings)));
        Map<?, ?> r = result(page, "FlutterDeviceControlApi.pushCommand", map("controlId", PLANT, "exeType", "DEVICE",
                "isImmediately", true, "cmd", map("hex", "71240fa4")));
        assertEquals(0L, ((Number) r.get("resultCode")).longValue());
        // Byte 0 or, for commands longer than 8 bytes, byte 8 must be 0x71, within 3 s.
        assertNotNull(run.leds.device(PLANT).awaitCommand(c -> (c[0] & 0xFF) == 0x71 || (c.length > 8 && (c[8] & 0xFF) == 0x71), 3000));
    }

    /** Robolectric's Visualizer with the capture-size range a phone reports (its static native call answers null). */
    @Implements(Visualizer.class)
    public static class PhoneVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Gives the range 128 to 1024 in place of the null the overview comment describes.
            return new int[]{128, 1024};
        }
    }

    /** The music tab's "add" from the cloud library opens the Flutter picker; the songs it returns join the list. */
    @Test
    @Config(shadows = PhoneVisualizer.class)
    public void musicPickerFromMusicTab() throws Exception {
        // Both permissions are granted up front so the music tab opens without a permission
        // request.
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_MEDIA_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityMain main = run.main.get();
        refreshMainScreen();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        deviceRow(main.getWindow().getDecorView(), run.leds.devices().get(0).mac).performClick();
        idle();
        // first use: the controller asks for its wiring order
        View wiring = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        // The third wiring option is chosen and confirmed; only after that does the main screen
        // start the control screen.
        wiring.findViewById(R.id.pop_wiring_type_itemView3).performClick();
        wiring.findViewById(R.id.pop_wiring_type__btnConfirm).performClick();
        idle();
        Intent controlIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The control screen's class is read from the intent's component and built by reflection,
        // so the test does not fix which activity the main screen opens.
        ActivityController<? extends Activity> controlScreen = Robolectric.buildActivity(Class.forName(controlIntent.getComponent().getClassName()).asSubclass(Activity.class), controlIntent).setup();
        Activity control = controlScreen.get();
        com.google.android.material.tabs.TabLayout tabs = control.findViewById(R.id.a_command_tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The music tab is found by its localized title, not by its position.
            if (control.getString(R.string.tab_name_music).equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        idle();
        View add = control.findViewById(R.id.btn_add_music);
        add.performClick();
        idle();
        android.widget.ListView menu = (android.widget.ListView) shadowOf(App.getInstance()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        // Row 1 of the action sheet is the entry that opens the Flutter picker on the cloud music
        // route, which the assert below checks.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        idle();
        ShadowActivity.IntentForResult opened = shadowOf(control).getNextStartedActivityForResult();
        assertTrue(opened.intent.getStringExtra("route").startsWith(FlutterUtil.ROUTE_CLOUD_IMPORT_MUSIC_PICK));
        ActivityController<ZGFlutterPickerActivity> picker = Robolectric.buildActivity(ZGFlutterPickerActivity.class, opened.intent).setup();
        // The picker returns CLOUD_SONG as its content and finishes, as a Dart page would on
        // selection.
        call(picker.get(), "LedWifiAppApi.popToNativeWithResult", map("content", CLOUD_SONG));
        assertTrue(picker.get().isFinishing());
        // The picker's result is handed to the control screen by hand, because Robolectric starts
        // no activity.
        shadowOf(control).receiveResult(opened.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        idle();
        picker.pause().stop().destroy();
        FragmentMusic2 tab = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) control).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMusic2) tab = (FragmentMusic2) f;
        }
        // The view model sits in a private field, so reflection is used to read its music list.
        java.lang.reflect.Field vm = FragmentMusic2.class.getDeclaredField("musicViewModel");
        vm.setAccessible(true);
        MusicViewModel model = (MusicViewModel) vm.get(tab);
        // the songs' lengths are read off the main thread, so the song is added a moment later
        assertTrue(StartAppRun.await(() -> model.musicList.getValue().stream().anyMatch(m -> "Cloud song".equals(m.getName())), 5000));
        // The control screen is torn down here because tearDown only ends the page kept in the
        // flutter field.
        controlScreen.pause().stop().destroy();
    }
}
