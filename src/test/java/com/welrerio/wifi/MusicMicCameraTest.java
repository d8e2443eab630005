/*
 * Robolectric tests of the music, microphone, camera and cinema tabs of the device screen, opened
 * by openTab just as the main screen's row would open them. Two custom shadows keep the last
 * Visualizer and the last Camera the app made in static fields, so the tests can feed waveforms
 * through captureWaveform and preview frames through showCameraFrame. Microphone audio comes from
 * a ShadowAudioRecord source, and RecordService is bound through the shadow application. Tests
 * grant permissions, call serveRecordService and feedMicrophone, and seed device state before
 * openTab. tearDown destroys the screen, unbinds the service and clears the audio source, since
 * the statics would otherwise carry over between tests.
 */
package com.welrerio.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import androidx.appcompat.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.media.audiofx.Visualizer;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.android.material.tabs.TabLayout;
import com.liteWRX.wifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;

import com.welrerio.wifi.Record.RecordService;

import app.camera.UnableCameraFragment;
import app.db.FreshDb;
import standin.LedState;
import standin.StandInDevice;

/** Music, microphone and camera tabs of the device screen, against the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MusicMicCameraTest.CaptureSizes.class, MusicMicCameraTest.OpenedCamera.class})
public class MusicMicCameraTest {
    /** The audio effect's capture sizes, which Robolectric's Visualizer shadow leaves unanswered. */
    @Implements(Visualizer.class)
    public static class CaptureSizes extends ShadowVisualizer {
        /**
         * Set whenever the app registers a capture listener; captureWaveform uses it, so it throws
         * NullPointerException if the app made no Visualizer with a listener.
         */
        static CaptureSizes last;

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
            last = this;
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Reports a capture size range of 128 to 1024 to the app.
            return new int[]{128, 1024};
        }
    }

    /** The back camera the app opened, so the test can show it frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Reset in setUp, so showCameraFrame can tell whether the app has opened a camera in this
         * test.
         */
        static Camera last;

        @Implementation
        protected static Camera open() {
            // Delegates to ShadowCamera.open and keeps what it returns.
            last = ShadowCamera.open();
            return last;
        }
    }

    final StartAppRun run = new StartAppRun();
    ActivityMain main;
    ActivityTabBase screen;
    ActivityController<ActivityTabBase> screenController;
    // Static because serveRecordService is static; tearDown unbinds it and clears it.
    static RecordService recordService;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        // Static fields outlive a test, so the camera of the previous test is forgotten here.
        OpenedCamera.last = null;
        run.setUp();
    }

    @After
    public void tearDown() {
        // Runs the screen through pause, stop and destroy in lifecycle order, so its sends and
        // listeners end before run is torn down.
        if (screenController != null) screenController.pause().stop().destroy();
        // the service's recorder thread and timers end when it is unbound
        if (recordService != null) recordService.onUnbind(new Intent());
        recordService = null;
        // Clears the audio source so a later test's AudioRecord does not read this test's tone.
        ShadowAudioRecord.clearSource();
        run.tearDown();
    }

    /** Starts the app with the first stand-in device of the given type and opens its screen on the named tab. */
    StandInDevice openTab(int deviceType, int tabName) throws Exception {
        return openTab(deviceType, tabName, false);
    }

    StandInDevice openTab(int deviceType, int tabName, boolean bothDevices) throws Exception {
        StandInDevice d = run.leds.devices().get(0);
        // Locks the state object, as every other read or write of it in this class does.
        synchronized (d.state()) {
            // The type is set before startApp, so discovery reports it and the device model picks
            // the matching control activity and tabs.
            d.state().deviceType = deviceType;
        }
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
        // the device screen as the main screen's device row opens it (MainFragment.openDeviceSettings)
        BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(d.mac);
        // Carries the same extras as MainFragment.openDeviceSettings: title, type, wiring type and
        // the list of MACs.
        Intent next = new Intent(main, device.getControlActivityClass());
        next.putExtra("DEVICE_TITLE", device.getName());
        next.putExtra("DEVICE_TYPE", device.getDeviceType());
        next.putExtra("WIRING_TYPE", device.getWiringType());
        ArrayList<String> macs = new ArrayList<>(List.of(d.mac));
        // With bothDevices the second device joins the MAC list, which the cinema tests need so
        // that two bulbs can be placed.
        if (bothDevices) macs.add(run.leds.devices().get(1).mac);
        next.putExtra("GROUP_DEVICE_MAC", macs);
        // setup() runs create, start, post-create, resume and visible. The cast is unchecked, so a
        // control class that is not an ActivityTabBase would fail at the assignment.
        screenController = Robolectric.buildActivity((Class<ActivityTabBase>) device.getControlActivityClass(), next).setup();
        screen = screenController.get();
        StartAppRun.idle();
        TabLayout tabs = screen.findViewById(R.id.a_command_tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matches the tab by its text against the string resource; contentEquals compares the
            // CharSequence the tab holds without converting it.
            if (screen.getString(tabName).contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                StartAppRun.idle();
                return d;
            }
        }
        // Reached when the device type's screen has no tab with that name.
        throw new AssertionError("no tab");
    }

    /** Waits while the main looper's clock runs with real time (the tabs post delayed sends). */
    static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        // Loops on the real clock: each pass advances the main looper by 50 ms and sleeps 50 ms,
        // so delayed posts on the looper and background threads both move forward. It returns the
        // condition's value at the end, so a timeout gives false and not an exception.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Binds the real RecordService for the tab that asks for it (Robolectric hands out the binder given here). */
    static void serveRecordService() {
        // One created service serves every bind: any bindService call for RecordService receives
        // the binder that onBind returned here.
        recordService = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), recordService.onBind(new Intent()));
    }

    /** The microphone hears a loud 1 kHz tone, then silence, in turn. */
    static void feedMicrophone() {
        // An array holds the counter because the anonymous source can only capture effectively
        // final locals; even reads are loud and odd reads silent.
        final int[] frame = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                boolean loud = frame[0]++ % 2 == 0;
                for (int i = 0; i + 1 < size; i += 2) {
                    // Samples are 16-bit at 44.1 kHz, and i/2 is the sample index. Sample 11 is
                    // 20000·sin(2π·1000·11/44100) ≈ 20000·sin(1.567) ≈ 19999, near the peak; a
                    // silent read writes zeros.
                    short v = loud ? (short) (20000 * Math.sin(2 * Math.PI * 1000 * (i / 2) / 44100.0)) : 0;
                    // Low byte first, then high byte: little-endian 16-bit PCM.
                    audioData[offset + i] = (byte) v;
                    audioData[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // Sleeping 20 ms per read paces the recorder thread like a real microphone
                    // instead of letting it spin.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Always reports the whole requested size as read.
                return size;
            }
        });
    }

    @Test
    public void phoneMicrophoneSendsSoundColours() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        serveRecordService();
        feedMicrophone();
        // Permissions, service and audio source are all in place before the tab opens.
        StandInDevice d = openTab(0x25, R.string.tab_name_mic);
        d.clearReceived();
        // loud and silent frames give colours of different brightness: 31 R G B ...
        assertTrue(await(() -> d.received().stream().filter(c -> c[0] == 0x31).map(Arrays::toString).distinct().count() >= 2, 5000));
    }

    /** Presses a control of the screen (ButterKnife's listeners take the next press after the looper ran). */
    void click(int id) {
        // Idles 100 ms on the looper clock, not just the due tasks, so listeners attached after
        // the looper ran take the press.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks a row of the action sheet on screen. */
    static void pickFromSheet(int position) {
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = sheet.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView);
        // Builds the row view through the adapter and calls ListView.performItemClick directly,
        // unlike pick in MainScreenManageTest, which clicks through the shadow and matches by
        // label.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        StartAppRun.idle();
    }

    @Test
    public void deviceMicrophoneModeReadsAndSetsModeAndPalette() throws Exception {
        StandInDevice d = run.leds.devices().get(0);
        synchronized (d.state()) {
            // Seeds mode 2, sensitivity 40 and two microphone colours before the tab opens, so the
            // tab must read them from the device.
            d.state().musicMode = 2;
            d.state().micSensitivity = 40;
            d.state().micColors = new int[]{0xFF0000, 0x00FF00};
        }
        openTab(0x08, R.string.tab_name_mic);
        Button mode = screen.findViewById(R.id.button_music_mode);
        SeekBar sensitivity = screen.findViewById(R.id.f_mic_seekBarCorrection);
        // The read happens after the tab opens, so the test waits for the slider to show 40.
        assertTrue(await(() -> sensitivity.getProgress() == 40, 5000));
        assertEquals(screen.getString(R.string.txt_transition), mode.getText().toString());

        synchronized (d.state()) {
            // Empties the device's palette before playing, so any two colours present afterwards
            // were sent by the app from what it read earlier.
            d.state().micColors = new int[0];
        }
        mode.performClick();
        // Picks the fourth row; the device's musicMode must then be 3.
        pickFromSheet(3);
        // playing with the device's microphone sends its mode, the palette read and the microphone switch
        click(R.id.iv_play);
        assertTrue(await(() -> {
            synchronized (d.state()) {
                return d.state().musicMode == 3 && d.state().micOn && d.state().micColors.length == 2;
            }
        }, 5000));
        // The second colour comes back as 0x00FF00, so the palette is sent in the order it was
        // read.
        assertEquals(0x00FF00, d.state().micColors[1]);
    }

    @Test
    public void phoneMicrophoneWithAnEmptyDevicePaletteKeepsRunning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        serveRecordService();
        feedMicrophone();
        // the second stand-in's module (version 10) takes the random palette effects; it opens first
        Collections.swap(run.leds.devices(), 0, 1);
        // After the swap this is the device that was second; openTab uses get(0) again and so
        // opens it.
        StandInDevice d = run.leds.devices().get(0);
        synchronized (d.state()) {
            d.state().musicMode = 2;
            d.state().micColors = new int[0];
        }
        openTab(0x08, R.string.tab_name_mic);
        Button mode = screen.findViewById(R.id.button_music_mode);
        assertTrue(await(() -> screen.getString(R.string.txt_transition).contentEquals(mode.getText()), 5000));
        // Switches to the phone's microphone before the clear and play.
        click(R.id.ll_app_mic);
        d.clearReceived();
        click(R.id.iv_play);
        // the sound is heard for a while: no palette colour to pick, so no 39 <colour> goes out and the palette stays empty
        await(() -> false, 2000);
        assertTrue(d.received().stream().noneMatch(c -> c[0] == 0x39));
        synchronized (d.state()) {
            assertEquals(0, d.state().micColors.length);
        }
    }

    @Test
    public void symphonyMusicTabWithDeviceOrPhoneMicrophone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        serveRecordService();
        feedMicrophone();
        StandInDevice d = openTab(0xA3, R.string.tab_name_music);
        // Device microphone on first, then the phone's microphone must switch it off again.
        click(R.id.ll_device_mic);
        assertTrue(await(() -> d.state().micOn, 5000));
        click(R.id.ll_app_mic);
        assertTrue(await(() -> !d.state().micOn, 5000));
        d.clearReceived();
        click(R.id.iv_play);
        // the phone's microphone levels go out as 74 <level>
        assertTrue(await(() -> d.received().stream().anyMatch(c -> c[0] == 0x74), 5000));
    }

    /** The camera's preview surface comes up and the back camera shows a frame of the given colours (left and right half). */
    static void showCameraFrame(View previewView, int left, int right) {
        // The preview container's first child is the app's TextureView.
        TextureView texture = (TextureView) ((ViewGroup) previewView).getChildAt(0);
        // Only when the app has not opened a camera yet is the surface reported available, at
        // 64x48, which makes the app open one; a camera that is already open is reused.
        if (OpenedCamera.last == null) texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 64, 48);
        Camera camera = OpenedCamera.last;
        Camera.Parameters parameters = camera.getParameters();
        // 64x48 NV21 is set on the camera, so the frame given to the callback matches the
        // parameters the app reads.
        parameters.setPreviewSize(64, 48);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // NV21: luma plane, then V/U pairs for each 2x2 block
        byte[] nv21 = new byte[64 * 48 * 3 / 2];
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                int c = x < 32 ? left : right;
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Integer BT.601 luma. For (200, 20, 20): (66·200 + 129·20 + 25·20 + 128)/256 =
                // 16408/256 = 64, plus 16 gives 80.
                nv21[y * 64 + x] = (byte) (16 + (66 * r + 129 * g + 25 * b + 128) / 256);
                // Each chroma row serves two luma rows and holds 32 V/U pairs. For x 33, y 5: 3072
                // + 2·64 + 16·2 = 3232. The colour split at x 32 is even, so no 2x2 block spans
                // both halves and all four of its pixels write the same pair.
                int uv = 64 * 48 + (y / 2) * 64 + (x / 2) * 2;
                // V comes first in NV21. For (200, 20, 20): (22400 − 1880 − 360 + 128)/256 = 79,
                // plus 128 gives 207, stored as the byte −49.
                nv21[uv] = (byte) (128 + (112 * r - 94 * g - 18 * b + 128) / 256);
                nv21[uv + 1] = (byte) (128 + (-38 * r - 74 * g + 112 * b + 128) / 256);
            }
        }
        // Lets the camera set-up posted by the app run before the frame arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Hands the buffer to the preview callback the app registered on this camera.
        shadowOf(camera).invokePreviewCallback(nv21);
        StartAppRun.idle();
    }

    @Test
    public void cameraTabSendsTheFrameCentreColour() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StandInDevice d = openTab(0x25, R.string.tab_name_camera);
        // the live view is up
        View preview = screen.findViewById(R.id.f_camera_layoutContainer);
        assertTrue(screen.findViewById(R.id.f_camera_ui).isShown());
        assertTrue(((ViewGroup) preview).getChildAt(0) instanceof TextureView);
        showCameraFrame(preview, Color.rgb(200, 20, 20), Color.rgb(200, 20, 20));
        d.clearReceived();
        long t = SystemClock.uptimeMillis();
        // Sends only an up event at (1, 1) to the pick button; the test relies on the button
        // acting on the up.
        screen.findViewById(R.id.f_camera_btnColorPix).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(await(() -> {
            synchronized (d.state()) {
                // The limits leave room for rounding in the YUV round trip: the frame is (200, 20,
                // 20) and the device must show red above 180 with green and blue below 40.
                return d.state().red > 180 && d.state().green < 40 && d.state().blue < 40;
            }
        }, 5000));
    }

    @Test
    public void cinemaTabWithoutPermissionShowsTheUnablePage() throws Exception {
        // Denies the camera, so the cinema tab must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        openTab(0x25, R.string.tab_name_cinema);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Answers the screen's own request with its request code, as denied.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        StartAppRun.idle();
        // The denial replaces the fl_show content with the unable page.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_show) instanceof UnableCameraFragment);
    }

    @Test
    public void cameraSyncSendsOneColourPerPlacedBulb() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openTab(0x25, R.string.tab_name_cinema, true);
        // the bulbs take their places when the setup screen is first drawn
        View decor = screen.getWindow().getDecorView();
        // A 480x800 layout and one draw into a bitmap give the setup screen the first draw that
        // places the bulbs.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        decor.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        click(R.id.setup_ok);
        // Clears both devices, so awaitCommand below only sees commands caused by the green frame.
        for (StandInDevice d : run.leds.devices()) d.clearReceived();
        showCameraFrame(screen.findViewById(R.id.preview_view), Color.GREEN, Color.GREEN);
        // each bulb gets the green of its region: 39 F0 R G B samples ... (brightness capped by the slider)
        for (StandInDevice d : run.leds.devices()) {
            byte[] colour = d.awaitCommand(c -> c[0] == 0x39, 5000);
            assertNotNull(d.mac, colour);
            // In 39 F0 R G B, index 2 is red, 3 green and 4 blue: pure green must arrive with red
            // and blue at zero and green above 50.
            assertTrue(colour[2] == 0 && (colour[3] & 0xFF) > 50 && colour[4] == 0);
        }
    }

    /** Drags the view by its middle so that its top left corner comes to (left, top) of its parent. */
    static void drag(View view, int left, int top) {
        long t = SystemClock.uptimeMillis();
        // Presses the middle, then moves it by the distance from the current corner to the target.
        // A view at left 100 dragged to left 0 moves by −100 px, so its middle ends 100 px further
        // left.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + left - view.getLeft(), y + top - view.getTop(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + left - view.getLeft(), y + top - view.getTop(), 0));
        StartAppRun.idle();
    }

    /** The colour the stand-in device last got from the cinema (39 F0 R G B ...), or 0. */
    static int cinemaColour(StandInDevice d) {
        // Scans newest first, so the latest colour wins. 0 means no 0x39 command yet, which fails
        // every > 50 check below.
        List<byte[]> got = d.received();
        for (int i = got.size() - 1; i >= 0; i--) {
            byte[] c = got.get(i);
            if (c[0] == 0x39) return Color.rgb(c[2] & 0xFF, c[3] & 0xFF, c[4] & 0xFF);
        }
        return 0;
    }

    @Test
    public void cinemaBulbsTakeTheColoursOfTheirPlaces() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StandInDevice second = run.leds.devices().get(1);
        synchronized (second.state()) {
            // The second device reports 0x07 before the app starts, so the room holds bulbs of two
            // types.
            second.state().deviceType = 0x07;
        }
        StandInDevice first = openTab(0x3B, R.string.tab_name_cinema, true);
        // the setup screen is drawn with a bulb for each device in the room; the user drags the
        // 0x3B bulb to the room's right, then the 0x07 bulb to its left
        View decor = screen.getWindow().getDecorView();
        // Draws once at the decor's current size, which creates the bulbs in the room.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup room = screen.findViewById(R.id.root);
        View firstBulb = room.getChildAt(0), secondBulb = room.getChildAt(1);
        // The first bulb goes to the right edge at half height, the second to the left edge.
        drag(firstBulb, room.getWidth() - firstBulb.getWidth(), room.getHeight() / 2);
        drag(secondBulb, 0, room.getHeight() / 2);
        // OK shows again once the height choice is hidden
        assertTrue(await(() -> screen.findViewById(R.id.setup_ok).isShown(), 5000));
        // the bulbs stay where they were put
        assertTrue(firstBulb.getLeft() > room.getWidth() / 2 && secondBulb.getRight() < room.getWidth() / 2);
        click(R.id.setup_ok);
        // red on the left, blue on the right: 39 F0 R G B ...
        showCameraFrame(screen.findViewById(R.id.preview_view), Color.RED, Color.BLUE);
        // The first bulb sits on the right and must take blue; the second sits on the left and
        // must take red; the thresholds leave room for YUV rounding.
        assertTrue(await(() -> Color.blue(cinemaColour(first)) > 50 && Color.red(cinemaColour(first)) < 10
                && Color.red(cinemaColour(second)) > 50 && Color.blue(cinemaColour(second)) < 10, 5000));
        // the next frame is all green: both follow within a second
        showCameraFrame(screen.findViewById(R.id.preview_view), Color.GREEN, Color.GREEN);
        assertTrue(await(() -> Color.green(cinemaColour(first)) > 50 && Color.blue(cinemaColour(first)) < 10
                && Color.green(cinemaColour(second)) > 50 && Color.red(cinemaColour(second)) < 10, 1000));
    }

    /** The phone's media store holds one audio track, an empty file. */
    public static class OneTrack extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection and the selection and always returns the same single track:
            // id 7, "Song" by "Band", 60 s long.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[]{7L, "Song", "Band", "Album", 1000L, 60000L, "Song.mp3", "/music/Song.mp3"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each open makes a new empty temporary file, deleted when the JVM exits, and
                // returns it read-only.
                File track = File.createTempFile("track", ".mp3");
                track.deleteOnExit();
                return ParcelFileDescriptor.open(track, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // The IOException is rethrown as FileNotFoundException, the only checked exception
                // openFile declares.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        /**
         * Writes are ignored: nothing is inserted, deleted or updated.
         */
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

    /** The playing track's waveform starts with the given two samples. */
    static void captureWaveform(int first, int second) {
        // Replaces the waveform source of the last registered Visualizer; only the first two bytes
        // are set, and the rest of the buffer stays as given.
        CaptureSizes.last.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                waveform[0] = (byte) first;
                waveform[1] = (byte) second;
                return Visualizer.SUCCESS;
            }
        });
        // Delivers one capture to the app's listener, then idles 100 ms so that what it posted has
        // run.
        CaptureSizes.last.triggerDataCapture();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void musicPlaysALocalTrackAndSendsItsColours() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        // Serves OneTrack under MediaStore.AUTHORITY, so the app's media queries get the single
        // track.
        Robolectric.setupContentProvider(OneTrack.class, MediaStore.AUTHORITY);
        // Every source opened by a MediaPlayer reports a 60 s duration and no preparation delay,
        // so the empty track can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        StandInDevice d = openTab(0x25, R.string.tab_name_music);
        // add the phone's track: source menu, local, tick it, OK
        click(R.id.btn_add_music);
        pickFromSheet(0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks the first row of the track picker, then presses OK.
        picker.getListView().performItemClick(picker.getListView().getAdapter().getView(0, null, picker.getListView()), 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartAppRun.idle();
        assertEquals("Song", ((TextView) screen.findViewById(R.id.music_name)).getText().toString());

        // the added track starts playing
        assertTrue(screen.findViewById(R.id.btn_music_state).isSelected());
        d.clearReceived();
        captureWaveform(12, 5);
        // the level (12^2 + 5^2 = 169) dims the colour of the moment, white before the first cycle
        assertTrue(await(() -> d.state().red == 169 && d.state().green == 169 && d.state().blue == 169, 5000));

        // rock style; after a second the colour cycles to one of the palette's colours
        click(R.id.button);
        // The third row selects the rock style, as the button label shows.
        pickFromSheet(2);
        assertEquals(screen.getString(R.string.music_rock), ((TextView) screen.findViewById(R.id.button)).getText().toString());
        // Moves the looper clock 1.5 s, past the one-second colour cycle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A different capture, level 13² + 5² = 194, makes the app send again with the cycled
        // colour.
        captureWaveform(13, 5);
        assertTrue(await(() -> {
            synchronized (d.state()) {
                // White has all three channels equal; any difference shows the palette colour took
                // over.
                return d.state().red != d.state().green || d.state().green != d.state().blue;
            }
        }, 5000));
    }

    @Test
    public void musicPlayModeGoesToTheLitDevice() throws Exception {
        StandInDevice d = run.leds.devices().get(0);
        synchronized (d.state()) {
            // The device is already on, so the mode goes to a lit device.
            d.state().power = LedState.POWER_ON;
        }
        openTab(0x25, R.string.tab_name_music);
        click(R.id.button_music_mode);
        // The fourth row gives musicMode 3 on the device and the Strobe label on the button.
        pickFromSheet(3);
        assertTrue(await(() -> d.state().musicMode == 3, 5000));
        assertEquals(screen.getString(R.string.txt_Strobe), ((TextView) screen.findViewById(R.id.button_music_mode)).getText().toString());
    }
}
