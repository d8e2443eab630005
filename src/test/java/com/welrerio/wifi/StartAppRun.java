/*
 * Runs the whole app start under Robolectric against local LED devices and a cloud server on
 * loopback, then records what the main screen shows. setUp starts LedDeviceStandIn, registers each
 * of its devices with a DeviceRelay and starts CloudStandIn with it. It then points the app at
 * them through system properties and a shadowed Wi-Fi connection; tearDown undoes each of these.
 * startApp gets past the consent dialog and builds ActivityMain from the intent StartActivity
 * sends, and awaitLanDevices polls ConnectionManager while pumping the main looper. The test lays
 * out the decor view, dumps its visible texts and saves a PNG.
 */
package com.welrerio.wifi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import config.AppConfig;
import http.SessionCache;
import standin.LedDeviceStandIn;
import standin.StandInDevice;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;

/**
 * The README's start command: runs the app from StartActivity against the LED and cloud stand-ins
 * on loopback, prints the main screen's texts and writes its picture to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppRun {
    public LedDeviceStandIn leds;
    public CloudStandIn cloud;
    /**
     * Set only by startApp; tearDown destroys it only when non-null, so a test that never starts
     * the app skips that step.
     */
    public ActivityController<ActivityMain> main;

    @Before
    public void setUp() throws Exception {
        // The overload lets a test pass other devices; this default builds them with
        // addDefaultDevices and leaves starting them to the overload.
        setUp(new LedDeviceStandIn().addDefaultDevices());
    }

    /** Starts the given LED stand-ins (not started yet) in place of the two default devices. */
    void setUp(LedDeviceStandIn devices) throws Exception {
        // Uncaught exceptions on any thread, such as the app's io threads, are only printed, so
        // their traces show in the run's output.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        // Robolectric's native runtime looks its JNI classes up at the first file-descriptor call, such as
        // a picture decoded from a file; made here on the test's thread, not first on several io threads
        // at once (the icon lists), where a failed lookup aborts the whole JVM
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "native-runtime.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.graphics.BitmapFactory.decodeFile(picture.getPath());
        // Both host properties are cleared in tearDown so they do not carry over to later tests in
        // the same JVM.
        System.setProperty("device.broadcast.host", "127.0.0.1");
        System.setProperty("device.at.host", "127.0.0.1");
        leds = devices;
        leds.start();
        DeviceRelay relay = new DeviceRelay();
        // Every device is registered with its MAC, IP and TCP port before the cloud starts, so the
        // relay knows all of them from the first request.
        for (StandInDevice d : leds.devices()) relay.register(d.mac, d.ip, d.tcpPort);
        cloud = new CloudStandIn(0, "127.0.0.1:1883", relay);
        cloud.start();
        // baseUrl() is read only after start(), and the property is set before any activity is
        // built.
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        // Drops any session an earlier test left in the singleton; tearDown resets it again.
        SessionCache.getInstance().reset();
        // the phone is on the home Wi-Fi at 127.0.0.1, so the LAN scan covers 127.0.0.x
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // The SSID is wrapped in double quotes, the form WifiInfo uses for UTF-8 network names.
        shadowOf(info).setSSID("\"HomeNet\"");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        // An empty list means no nearby networks are reported by a scan.
        shadowOf(wifi).setScanResults(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // The activity is destroyed and the looper idled first, so work posted during destroy runs
        // while both servers are still open.
        if (main != null) main.pause().stop().destroy();
        idle();
        if (cloud != null) cloud.close();
        leds.close();
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        System.clearProperty("device.broadcast.host");
        System.clearProperty("device.at.host");
        SessionCache.getInstance().reset();
    }

    /**
     * Runs the tasks queued on the main looper that are due; results that background threads post
     * to the UI thread only arrive when this is called.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls the condition, idling the main looper and sleeping 50 ms each round, until it holds or
     * ms have passed; with 15000 that is at most about 300 rounds. A last idle and re-check run
     * even after the time is up, so a result posted in the final round still counts, and a timeout
     * returns false instead of throwing.
     */
    public static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Starts the app, agrees to the policy and opens the main screen it goes on to. */
    public ActivityMain startApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog policy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // AppPrefs is a singleton: once agreed in this JVM, later starts skip the dialog
        if (policy != null) policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // If StartActivity did not move on, the start fails here.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        // ActivityMain is built from that intent, so any extras StartActivity put in it reach the
        // main screen.
        main = Robolectric.buildActivity(ActivityMain.class, next).setup();
        idle();
        return main.get();
    }

    /** Waits until the LAN scan has finished and connected both stand-in devices. */
    public boolean awaitLanDevices() throws InterruptedException {
        return await(() -> {
            // Returning false until the scan reports Finished keeps await polling; after that,
            // every device must be found by its MAC and be online over local Wi-Fi.
            if (ConnectionManager.getCurrent().getLocalLoadingStatus() != ConnectionManager.LocalLoadingStatus.LocalLoadingStatus_Finished) return false;
            for (StandInDevice d : leds.devices()) {
                BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(d.mac);
                if (device == null || device.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) return false;
            }
            return true;
        }, 15000);
    }

    /**
     * Walks the view tree depth-first, skipping a view that is not VISIBLE together with all its
     * children, and appends the text of each TextView that has any, one per line; buttons count
     * because they extend TextView.
     */
    public static void printTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void startAppToMainScreen() throws Exception {
        ActivityMain activity = startApp();
        // The result is only printed, so the texts and picture are still taken when the devices do
        // not come online within 15 s.
        System.out.println("LAN devices online: " + awaitLanDevices());
        View decor = activity.getWindow().getDecorView();
        // Falls back to 320 by 470 when the decor has no size yet, for example 0 before a layout
        // pass; the EXACTLY specs then force that size.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 320, h = decor.getHeight() > 0 ? decor.getHeight() : 470;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        StringBuilder texts = new StringBuilder();
        printTexts(decor, texts);
        System.out.println("--- texts on the main screen:\n" + texts);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Under the class's NATIVE graphics mode the canvas draws real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // mkdirs creates target relative to the working directory when it is missing; its result
        // is not checked.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        assertTrue(activity.getWindow().getDecorView().isShown());
        // A non-empty file shows that compress wrote something; what the picture shows is not
        // checked.
        assertTrue(png.length() > 0);
    }
}
