/*
 * Runs the app against a simulated cloud account and checks the main screen's jobs for a signed-in
 * user. setUp starts a second set of devices, `away`, whose devices are reached only through the
 * cloud relay. It then creates and signs in the account and binds every device, from the LAN and
 * from `away`, to it. Each test arranges any extra state first, such as a closed device, a cloud
 * group or an expired token, and only then calls start, so the app sees that state on its first
 * load. Results are checked both on screen and by reading the cloud back through WebServiceClient
 * with fetch.
 */
package com.welrerio.wifi;

import static com.welrerio.wifi.MainScreenManageTest.answerInput;
import static com.welrerio.wifi.MainScreenManageTest.click;
import static com.welrerio.wifi.MainScreenManageTest.deviceRow;
import static com.welrerio.wifi.MainScreenManageTest.groupRow;
import static com.welrerio.wifi.MainScreenManageTest.longClick;
import static com.welrerio.wifi.MainScreenManageTest.pick;
import static com.welrerio.wifi.MainScreenManageTest.powerOf;
import static com.welrerio.wifi.MainScreenManageTest.press;
import static com.welrerio.wifi.MainScreenManageTest.pullToRefresh;
import static com.welrerio.wifi.MainScreenManageTest.sceneRow;
import static com.welrerio.wifi.MainScreenManageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.activity.User.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.db.FreshDb;
import app.scene.WebServiceClient;
import app.util.AppPrefs;
import io.reactivex.Observable;
import standin.LedDeviceStandIn;
import standin.LedState;
import standin.StandInDevice;
import utils.PasswordEncoder;

/** Main-screen jobs of a signed-in user: devices, groups and scenes in the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenCloudTest {
    /**
     * PASSWORD holds the encoded form, which is used to create the account and for the direct
     * login in setUp. The sign-in test instead types the plain "Secret123" into the login screen.
     */
    static final String USER = "ann@mail.test", PASSWORD = PasswordEncoder.encode("Secret123");
    /**
     * The app harness shared by every test. run.leds holds the devices found on the LAN and
     * run.cloud is the simulated cloud with its relay.
     */
    final StartAppRun run = new StartAppRun();
    /** Two devices known to the cloud only (no discovery on this network). */
    LedDeviceStandIn away;
    /**
     * The two devices of `away`, reachable only through the cloud relay.
     */
    StandInDevice far, far2;
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        run.setUp();
        // Devices added to this set are not on the LAN that run.leds serves, so the app can reach
        // them only once the relay knows where they are.
        away = new LedDeviceStandIn("127.0.0.1", 0);
        // The last six characters of the MAC give the bound name, so this device is named
        // "Controller 000009".
        far = away.addDevice("127.0.0.9", LedDeviceStandIn.CONTROL_PORT, "020000000009", "AK001-ZJ2101", 0x25, 7);
        far2 = away.addDevice("127.0.0.10", LedDeviceStandIn.CONTROL_PORT, "02000000000A", "AK001-ZJ2101", 0x25, 7);
        // Started only after both devices are added.
        away.start();
        // `all` starts with the LAN devices and gains the two `away` devices, so that every one of
        // them is bound below.
        List<StandInDevice> all = new ArrayList<>(run.leds.devices());
        for (StandInDevice d : away.devices()) {
            // Registering MAC, address and port with the relay is what lets commands sent through
            // the cloud reach these devices.
            run.cloud.relay().register(d.mac, d.ip, d.tcpPort);
            all.add(d);
        }
        run.cloud.addAccount(USER, PASSWORD);
        // The account must exist before this login, and the binding calls below need the valid
        // session this waits for.
        App.getInstance().login(USER, PASSWORD, null);
        assertTrue(StartAppRun.await(() -> AppPrefs.getInstance().isSessionValid(), 5000));
        for (StandInDevice d : all) {
            SOModuleItem item = new SOModuleItem();
            item.macAddress = d.mac;
            item.moduleID = d.moduleId;
            // Type 0x25 and version 7 are the values the `away` devices were created with. The LAN
            // devices are bound with the same values.
            item.deviceType = 0x25;
            item.ledVersionNum = 7;
            item.deviceName = "Controller " + d.mac.substring(6);
            // fetch returns the call's emitted value, so the assertion requires the bind call to
            // emit true; a failed call leaves null.
            assertTrue(fetch(WebServiceClient.bindModule(item, null, "bind")));
        }
    }

    @After
    public void tearDown() {
        run.tearDown();
        away.close();
    }

    /**
     * Each test calls this after its own arrangements, so the app's first load sees them. It fails
     * unless the LAN devices are found.
     */
    void start() throws Exception {
        main = run.startApp();
        assertTrue(run.awaitLanDevices());
    }

    /**
     * Subscribes, keeps the emitted value and waits (limit 5000) until one is present. On an error
     * the stack trace is printed and null comes back once the limit passes.
     */
    static <T> T fetch(Observable<T> call) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        call.subscribe(result::set, Throwable::printStackTrace);
        StartAppRun.await(() -> result.get() != null, 5000);
        return result.get();
    }

    /** The next screen of that class the main screen started (other intents, e.g. Wi-Fi change, are passed over). */
    Intent nextStarted(Class<?> screen) throws InterruptedException {
        AtomicReference<Intent> found = new AtomicReference<>();
        StartAppRun.await(() -> {
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null && found.get() == null; i = shadowOf(main).getNextStartedActivity()) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found.set(i);
            }
            return found.get() != null;
        }, 5000);
        return found.get();
    }

    @Test
    public void cloudDeviceIsListedAndSwitchedThroughTheCloud() throws Exception {
        start();
        assertTrue(StartAppRun.await(() -> deviceRow(main, far.mac) != null, 5000));
        // `far` is not on the LAN, so the app knows it only as online through the remote
        // connection.
        assertEquals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly, ConnectionManager.getCurrent().findDeviceInfoByMacAddress(far.mac).getConnectionStatus());
        click(powerOf(deviceRow(main, far.mac), R.id.list_item_main_devices_power));
        // A command whose first byte is 0x71 can reach `far` only by way of the relay, so its
        // arrival proves the tap went through the cloud.
        assertNotNull(far.awaitCommand(c -> (c[0] & 0xFF) == 0x71, 5000));
    }

    /** After a pull to refresh, the rows of the cloud-only devices show each one's power, and the one on its colour. */
    @Test
    public void pullToRefreshShowsRemoteDevicesPowerAndColour() throws Exception {
        LedState light = far.state();
        // The three fields are set under the state's lock so they change together. Full red plus
        // full blue is the Color.MAGENTA asserted below.
        synchronized (light) {
            light.power = LedState.POWER_ON;
            light.red = 255;
            light.blue = 255;
        }
        start();
        // Clearing both logs means the awaited commands must come from the refresh and not from
        // the app's start.
        far.clearReceived();
        far2.clearReceived();
        pullToRefresh(main);
        // both are asked for their extended state (EA 81 8A 8B); with no broker here, through the cloud's relay
        assertNotNull(far.awaitCommand(c -> (c[0] & 0xFF) == 0xEA, 5000));
        assertNotNull(far2.awaitCommand(c -> (c[0] & 0xFF) == 0xEA, 5000));
        String on = main.getString(R.string.main_list_light_on) + ", RGB: 100%, W: 0%, C: 0%";
        // Passing detail(far) as the message shows the row's actual text if the wait runs out.
        assertTrue(detail(far), StartAppRun.await(() -> on.equals(detail(far)), 5000));
        assertEquals(Color.MAGENTA, ConnectionManager.getCurrent().findDeviceInfoByMacAddress(far.mac).getRgbColor());
        // `far2`'s state was never changed, so its row must read as off.
        assertEquals(main.getString(R.string.main_list_light_off), detail(far2));
    }

    /** The status line of a device's row, empty while it is not listed. */
    String detail(StandInDevice d) {
        View row = deviceRow(main, d.mac);
        // Returns "" rather than failing when the row is absent, so it can be polled before the
        // device is listed.
        return row == null ? "" : ((TextView) row.findViewById(R.id.list_item_main_devices_tvDetailed)).getText().toString();
    }

    @Test
    public void offlineDeviceOffersTheHelpPage() throws Exception {
        // Once closed, `far` is still bound to the account, so it gets listed but cannot answer.
        // Tapping its row then brings up the dialog whose positive button opens the help page.
        far.close();
        start();
        assertTrue(StartAppRun.await(() -> deviceRow(main, far.mac) != null, 5000));
        click(deviceRow(main, far.mac));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("faqOffline"));
    }

    @Test
    public void groupPowerSwitchesBothDevices() throws Exception {
        SOAddGroup living = new SOAddGroup();
        living.groupName = "Living";
        living.addGroupDevices = new ArrayList<>();
        // Only the LAN devices join the group; there are two of them, which is why the row reads
        // "Living (2)".
        for (StandInDevice d : run.leds.devices()) living.addGroupDevices.add(d.mac);
        assertNotNull(fetch(WebServiceClient.addUserGroup(living)));
        start();
        // The group was made in the cloud before the app started, and the row name carries the
        // device count in parentheses.
        assertTrue(StartAppRun.await(() -> text(main, R.id.list_item_main_groups_tvName, "Living (2)"::equals) != null, 5000));
        click(powerOf(groupRow(main, "Living"), R.id.list_item_main_groups_power));
        for (StandInDevice d : run.leds.devices()) {
            assertTrue(d.mac, StartAppRun.await(() -> d.state().power == LedState.POWER_ON, 5000));
        }
    }

    @Test
    public void groupIsAddedRenamedAssignedAndDeleted() throws Exception {
        start();
        shadowOf(main).clickMenuItem(R.id.menu_main_addGroup);
        // Lets the input dialog appear before answerInput types the name.
        StartAppRun.idle();
        answerInput("Hall");
        assertTrue(StartAppRun.await(() -> groupRow(main, "Hall") != null, 5000));
        // The account starts with no groups, so the new group is the first one in the cloud's
        // list.
        assertEquals("Hall", fetch(WebServiceClient.getUserGroupList()).get(0).groupName);

        // assign both LAN devices
        longClick(groupRow(main, "Hall"));
        pick(main.getString(R.string.LIST_assign_device));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.uc_pop_group_device_assign_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BaseDeviceInfo device = (BaseDeviceInfo) list.getAdapter().getItem(i);
            // The assign list also holds the cloud-only `away` devices. Only the LAN devices are
            // checked, so the group ends with two.
            if (run.leds.device(device.getMacAddress()) == null) continue;
            // Each row view is built fresh from the adapter, and its checkbox is clicked there.
            CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_group_dev_assign_checkBox);
            box.performClick();
        }
        click(popup.getContentView().findViewById(R.id.uc_pop_group_device_assign_btnConfirm));
        assertTrue(StartAppRun.await(() -> groupRow(main, "Hall") != null && text(main, R.id.list_item_main_groups_tvName, "Hall (2)"::equals) != null, 5000));
        assertEquals(2, fetch(WebServiceClient.getUserGroupList()).get(0).userGroupDevices.size());

        // renaming reloads the groups from the cloud; they keep their devices
        longClick(groupRow(main, "Hall"));
        pick(main.getString(R.string.txt_Rename));
        answerInput("Porch");
        assertTrue(StartAppRun.await(() -> text(main, R.id.list_item_main_groups_tvName, "Porch (2)"::equals) != null, 5000));
        assertEquals("Porch", fetch(WebServiceClient.getUserGroupList()).get(0).groupName);

        longClick(groupRow(main, "Porch"));
        pick(main.getString(R.string.txt_delete));
        assertTrue(StartAppRun.await(() -> groupRow(main, "Porch") == null, 5000));
        // After deleting the only group, the cloud's list is empty.
        assertEquals(0, fetch(WebServiceClient.getUserGroupList()).size());
    }

    @Test
    public void sceneIsAddedRenamedAndDeleted() throws Exception {
        start();
        shadowOf(main).clickMenuItem(R.id.menu_main_addScene);
        StartAppRun.idle();
        answerInput("Party");
        // The scene is stored in the cloud before the editor opens, which the next assertion
        // checks while the editor is still pending.
        Intent edit = nextStarted(SceneEditActivity.class);
        assertNotNull(edit);
        assertEquals("Party", fetch(WebServiceClient.getSceneList()).get(0).sceneName);
        // back from the scene editor the list holds the new scene
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(StartAppRun.await(() -> sceneRow(main, "Party") != null, 5000));

        longClick(sceneRow(main, "Party"));
        pick(main.getString(R.string.txt_Rename));
        answerInput("Dinner");
        assertTrue(StartAppRun.await(() -> sceneRow(main, "Dinner") != null, 5000));
        assertEquals("Dinner", fetch(WebServiceClient.getSceneList()).get(0).sceneName);

        longClick(sceneRow(main, "Dinner"));
        pick(main.getString(R.string.txt_delete));
        assertTrue(StartAppRun.await(() -> sceneRow(main, "Dinner") == null, 5000));
        List<SOSceneItem> left = fetch(WebServiceClient.getSceneList());
        assertEquals(0, left.size());
    }

    @Test
    public void expiredSessionBarOffersLoginAndLogout() throws Exception {
        // With this token saved, the app's session is invalid when it starts, so the status bar
        // appears.
        AppPrefs.getInstance().saveAuthToken("expired");
        start();
        View status = main.findViewById(R.id.rl_status);
        assertTrue(StartAppRun.await(() -> status.getVisibility() == View.VISIBLE, 5000));
        click(status);
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the login screen.
        assertNotNull(nextStarted(LoginActivity.class));

        click(status);
        // The neutral button signs out: the bar is hidden and the stored login response is
        // cleared.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(StartAppRun.await(() -> status.getVisibility() == View.GONE, 5000));
        assertNull(AppPrefs.getInstance().getLoginResponse());
    }

    @Test
    public void signInAfterSessionErrorRefreshesTheList() throws Exception {
        AppPrefs.getInstance().saveAuthToken("expired");
        start();
        View status = main.findViewById(R.id.rl_status);
        assertTrue(StartAppRun.await(() -> status.getVisibility() == View.VISIBLE, 5000));
        // With the session invalid, the cloud-only device is not listed.
        assertNull(deviceRow(main, far.mac));
        click(status);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent started = nextStarted(LoginActivity.class);
        // Builds the login screen from the exact intent the main screen started, so its result can
        // be matched back to that request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.login_et_email)).setText(USER);
        ((EditText) login.findViewById(R.id.login_et_password)).setText("Secret123");
        click(login.findViewById(R.id.login_btn_login));
        assertTrue(StartAppRun.await(login::isFinishing, 5000));
        // Passes the login screen's result code and data back to the main screen, as if the user
        // had returned from it.
        shadowOf(main).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // the device bound to the account, known to the cloud only, is listed again
        assertTrue(StartAppRun.await(() -> deviceRow(main, far.mac) != null, 5000));
        assertEquals(ConnectionManager.RemoteLoginStatus.RemoteLoginStatus_LoginSuccess, ConnectionManager.getCurrent().getRemoteLoginStatus());
    }
}
