package com.welrerio.wifi.activity.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneDetailItem;
import com.welrerio.wifi.Widget.WidgetManagerActivity;
import com.welrerio.wifi.Widget.WidgetProvider;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.christmas.WidgetConfigurationDao;
import app.db.FreshDb;
import app.scene.WebServiceClient;
import config.AppConfig;
import http.SessionCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.LedDeviceStandIn;
import standin.LedState;
import standin.StandInDevice;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import utils.PasswordEncoder;

/** The home-screen widget: configured with the account's device, group and scene; taps go through the cloud relay. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * One account and one mac shared by setUp and every test.
     */
    static final String USER = "ann@mail.test", MAC = "020000000093";
    LedDeviceStandIn leds;
    StandInDevice led;
    CloudStandIn cloud;
    /**
     * The widget that configure and tap address; one test reassigns it to a second widget.
     */
    int widgetId;

    @Before
    public void setUp() throws Exception {
        // Uncaught exceptions on other threads are printed rather than left to the default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        // The trampoline scheduler runs IO work on the calling thread, so each subscribe below
        // completes before the next line runs.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        FreshDb.reset();
        leds = new LedDeviceStandIn("127.0.0.1", 0);
        led = leds.addDevice("127.0.0.93", LedDeviceStandIn.CONTROL_PORT, MAC, "AK001-ZJ21410", 0x25, 7);
        leds.start();
        DeviceRelay relay = new DeviceRelay();
        relay.register(MAC, led.ip, led.tcpPort);
        cloud = new CloudStandIn(0, "127.0.0.1:1883", relay);
        cloud.start();
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        SessionCache.getInstance().reset();
        cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        ConnectionManager.createConnectionManager(null);
        // the account: the LED device, a group holding it and a scene switching it on
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        // Runs main-looper work queued by the login before the account is filled.
        idle();
        SOModuleItem item = new SOModuleItem();
        item.macAddress = MAC;
        item.moduleID = led.moduleId;
        item.deviceType = 0x25;
        item.ledVersionNum = 7;
        item.deviceName = "Desk";
        WebServiceClient.bindModule(item, null, "bind").subscribe();
        SOAddGroup group = new SOAddGroup();
        group.groupName = "Hall";
        group.addGroupDevices = Collections.singletonList(MAC);
        WebServiceClient.addUserGroup(group).subscribe();
        SceneItem scene = new SceneItem("Evening", "");
        // The scene must exist first; its details below refer to it by getSceneUniId.
        WebServiceClient.saveSceneWithName(scene, "Evening").subscribe();
        idle();
        SOSaveSceneDetailItem detail = new SOSaveSceneDetailItem();
        detail.sceneUniId = scene.getSceneUniId();
        SOSceneDetailItem on = new SOSceneDetailItem();
        on.targetUniId = MAC;
        on.deviceType = 0x25;
        on.modeType = 1;
        detail.sceneItems = Collections.singletonList(on);
        detail.deleteSceneItems = new ArrayList<>();
        WebServiceClient.saveSceneDetail(detail).subscribe();
        idle();
        // Reloads the remote device list, so the app knows the bound device, group and scene
        // before the widget is configured.
        ConnectionManager.getCurrent().reLoadRemoteDeciceList();
        idle();
        // The Robolectric shadow creates a widget for WidgetProvider with the grid layout and
        // returns its id.
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetProvider.class, R.layout.widget_layout_main_grid);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        SessionCache.getInstance().reset();
        cloud.close();
        leds.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The configure screen with the given rows, or every row (device, group, scene), ticked or unticked and confirmed. */
    void configure(int... rows) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetManagerActivity a = Robolectric.buildActivity(WidgetManagerActivity.class, intent).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.activity_widget_update_listView1);
        // A RecyclerView creates no children until measured and laid out; 480 by 2000 is tall
        // enough for all six.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(6, list.getChildCount());     // three headers, three rows
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.ll);
            // Header children have no R.id.ll and are skipped. With no arguments every row is
            // clicked; otherwise only child rows[0] is, so configure(1) clicks just the device
            // row.
            if (row != null && (rows.length == 0 || rows[0] == i)) row.performClick();
        }
        a.findViewById(R.id.activity_widget_update_btnConfirm).performClick();
        idle();
        // Confirming must close the configure screen.
        assertTrue(a.isFinishing());
    }

    void tap(int position) {
        // The provider reads the widget id and position from these extras. Position 0 is the
        // device, 1 the group and 2 the scene.
        Intent tap = new Intent("com.welrerio.wifi.Widget.COLLECTION_VIEW_ACTION")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("com.welrerio.wifi.Widget.COLLECTION_VIEW_EXTRA", position);
        // onReceive is called directly on a new provider, so no broadcast delivery is involved.
        new WidgetProvider().onReceive(RuntimeEnvironment.getApplication(), tap);
        idle();
    }

    @Test
    public void configureWithDeviceGroupAndScene() {
        configure();
        // One entry each for the device, the group and the scene.
        assertEquals(3, WidgetConfigurationDao.getInstance().findByWidgetId(widgetId).size());
    }

    @Test
    public void untickingOnOneWidgetKeepsTheOthers() {
        configure();
        int first = widgetId;
        // A second widget is created and configured fully, then reopened with the device row
        // unticked.
        widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetProvider.class, R.layout.widget_layout_main_grid);
        configure();
        configure(1);                                    // reopened: the device row unticked
        // The second widget keeps 2 entries while the first still has all 3.
        assertEquals(2, WidgetConfigurationDao.getInstance().findByWidgetId(widgetId).size());
        assertEquals(3, WidgetConfigurationDao.getInstance().findByWidgetId(first).size());
    }

    @Test
    public void tapsToggleDeviceGroupAndScene() throws Exception {
        configure();
        // Clears earlier traffic, so the next wait sees only the command sent by the first tap.
        led.clearReceived();
        tap(0);                                          // the device: on, then off again
        assertNotNull(led.awaitCommand(c -> c[0] == 0x71, 3000));
        assertTrue(waitFor(() -> led.state().power == LedState.POWER_ON));
        tap(0);
        assertTrue(waitFor(() -> led.state().power == LedState.POWER_OFF));
        tap(1);                                          // the group: on, then off again
        assertTrue(waitFor(() -> led.state().power == LedState.POWER_ON));
        tap(1);
        assertTrue(waitFor(() -> led.state().power == LedState.POWER_OFF));
        tap(2);                                          // the scene: switches the device on
        assertTrue(waitFor(() -> led.state().power == LedState.POWER_ON));
    }

    /**
     * Checks up to 60 times, about 3 seconds at 50 ms apart. Each round idles the main looper so
     * posted work runs, and the final check is returned.
     */
    static boolean waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 60 && !c.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return c.getAsBoolean();
    }
}
