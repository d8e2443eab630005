/*
 * Drives the device-info and share screens under Robolectric against a local LED device server and
 * a local cloud, which forwards remote commands to the device through a DeviceRelay keyed by the
 * MAC. setUp starts the device side first, registers its address with the relay, starts the cloud,
 * points the web API property at it and seeds two accounts; tearDown undoes these steps. Each test
 * signs in through App and binds the device through WebServiceClient, then checks both the screen
 * and what the cloud or device received. IO work runs on the trampoline scheduler and main-looper
 * work runs when idle() is called, so each step has finished before the next assertion.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.activity.ShareDevice.ShareDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.christmas.SceneItemDao;
import app.util.AppPrefs;
import config.AppConfig;
import http.SessionCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.LedDeviceStandIn;
import standin.StandInDevice;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import utils.PasswordEncoder;

/** Device jobs through the cloud: sharing, renaming, a remote-only query, scene sync at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceScreensTest {
    /**
     * The MAC is the key shared by the device, the relay and the cloud's bindings; the second
     * account is the one the device gets shared with.
     */
    static final String USER = "ann@mail.test", FRIEND = "tom@mail.test", MAC = "020000000093";
    LedDeviceStandIn leds;
    StandInDevice led;
    CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // With the IO scheduler replaced by trampoline, network work runs on the subscribing
        // thread, so the tests need no waiting beyond idle().
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        leds = new LedDeviceStandIn("127.0.0.1", 0);
        // The values 0x25 and 7 reappear as deviceType and ledVersionNum in the bind request of
        // signInWithRemoteDevice, so the two places must stay in step.
        led = leds.addDevice("127.0.0.93", LedDeviceStandIn.CONTROL_PORT, MAC, "AK001-ZJ21410", 0x25, 7);
        leds.start();
        DeviceRelay relay = new DeviceRelay();
        // The relay learns where the device listens, so commands the cloud gets for this MAC can
        // reach it.
        relay.register(MAC, led.ip, led.tcpPort);
        cloud = new CloudStandIn(0, "127.0.0.1:1883", relay);
        cloud.start();
        // Set before any login so the app's web client uses the cloud's URL; tearDown clears it
        // again.
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        // SessionCache is a process-wide singleton, so state from an earlier test is cleared here
        // and again in tearDown.
        SessionCache.getInstance().reset();
        // Accounts are seeded with the already encoded password, the same form login sends through
        // PasswordEncoder.
        cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        cloud.addAccount(FRIEND, PasswordEncoder.encode("Friend123"));
        // Creates the ConnectionManager that the tests later fetch with getCurrent().
        ConnectionManager.createConnectionManager(null);
    }

    @After
    public void tearDown() {
        // Teardown undoes setUp: scheduler hook, web API property and session first, then the
        // cloud before the device it relays to.
        RxJavaPlugins.reset();
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        SessionCache.getInstance().reset();
        cloud.close();
        leds.close();
    }

    /**
     * Runs every task queued on the main looper, where results of login, bind and dialog actions
     * are delivered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, binds the LED device to the account and loads it as a remote device. */
    BaseDeviceInfo signInWithRemoteDevice() {
        // Logs in with the encoded password seeded in setUp; idle lets the login result settle
        // before binding.
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        idle();
        // The bind request carries the device's module id and the same type and version it was
        // created with; the name set here is the one renameDeviceInTheCloud replaces.
        SOModuleItem item = new SOModuleItem();
        item.macAddress = MAC;
        item.moduleID = led.moduleId;
        item.deviceType = 0x25;
        item.ledVersionNum = 7;
        item.deviceName = "Desk";
        // The result is ignored; success shows only through the reload below.
        WebServiceClient.bindModule(item, null, "bind").subscribe();
        idle();
        // Reloading the remote list from the cloud is how the bound device enters the manager's
        // list.
        ConnectionManager.getCurrent().reLoadRemoteDeciceList();
        idle();
        BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC);
        // The tests below depend on the device being handled as remote-only, so every screen
        // action goes through the cloud.
        assertEquals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly, device.getConnectionStatus());
        return device;
    }

    static DeviceInfoActivity openInfo(BaseDeviceInfo device) {
        // The device travels in the "BaseDeviceInfo" extra; setup() runs the activity through its
        // lifecycle and idle() lets its startup work finish.
        Intent intent = new Intent().putExtra("BaseDeviceInfo", device);
        DeviceInfoActivity a = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static void answerInput(String text) {
        // Fills and confirms the latest AlertDialog; its custom view must be the EditText itself
        // or the cast fails.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        // The positive button starts the dialog's action, and idle delivers its results.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void remoteOnlyQueryIsRelayedToTheDevice() throws Exception {
        DeviceInfoActivity a = openInfo(signInWithRemoteDevice());
        // Clears what the device received during sign-in, so awaitCommand only sees the command
        // sent by the click.
        led.clearReceived();
        a.findViewById(R.id.ll_strength).performClick();
        idle();
        // Waits up to 2000 ms for a command whose first byte, read unsigned, is 0x81; null means
        // it never arrived.
        byte[] sent = led.awaitCommand(c -> (c[0] & 0xFF) == 0x81, 2000);
        assertNotNull(sent);
        // The percent suffix is expected only once the relayed reply has reached the screen.
        assertTrue(((TextView) a.findViewById(R.id.tv_strength)).getText().toString().endsWith("%"));
    }

    @Test
    public void renameDeviceInTheCloud() {
        DeviceInfoActivity a = openInfo(signInWithRemoteDevice());
        // The rename row opens a text dialog; answering it sends the new name to the cloud.
        a.findViewById(R.id.ll_rename).performClick();
        answerInput("Kitchen");
        String[] inCloud = new String[1];
        // The account has one bound device, so index 0 of the cloud's list is the renamed one.
        WebServiceClient.getMyBindDevices().subscribe(list -> inCloud[0] = list.get(0).deviceName);
        idle();
        assertEquals("Kitchen", inCloud[0]);
        // The local device object must carry the new name as well.
        assertEquals("Kitchen", ConnectionManager.getCurrent().findDeviceInfoByMacAddress(MAC).getName());
    }

    @Test
    public void shareListAddAndRemove() {
        DeviceInfoActivity info = openInfo(signInWithRemoteDevice());
        info.findViewById(R.id.ll_share).performClick();
        // The intent the share row started is reused, so ShareDeviceActivity gets the same extras.
        Intent started = shadowOf(info).getNextStartedActivity();
        ShareDeviceActivity a = Robolectric.buildActivity(ShareDeviceActivity.class, started).setup().get();
        idle();
        ListView list = a.findViewById(R.id.a_setting_share_listView);
        assertEquals(0, list.getAdapter().getCount());
        a.findViewById(R.id.a_setting_share_button).performClick();
        // Confirming the dialog with the second account binds the device to that account, which
        // boundMacs shows from its side.
        answerInput(FRIEND);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, cloud.boundMacs(FRIEND).size());
        shadowOf(list).performItemClick(0);
        // The account's action sheet has one item: remove the share.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Item 0 of the popup's list is the removal, which must clear both the share list and the
        // other account's binding.
        shadowOf((ListView) sheet.getContentView().findViewById(R.id.uc_pop_action_sheet_lstView)).performItemClick(0);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, cloud.boundMacs(FRIEND).size());
    }

    @Test
    public void localScenesSyncAtSignIn() {
        // A scene saved before sign-in must end up under the user's unique id locally and in the
        // cloud's scene list after login.
        SceneItemDao.getInstance().save(new SceneItem("Party", ""));
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        idle();
        // The stored login response supplies the unique id used to look the scene up.
        String uniId = AppPrefs.getInstance().getLoginResponse().userUniID;
        assertEquals("Party", SceneItemDao.getInstance().findByUserId(uniId).get(0).getSceneName());
        String[] inCloud = new String[1];
        WebServiceClient.getSceneList().subscribe(scenes -> inCloud[0] = scenes.get(0).sceneName);
        idle();
        assertEquals("Party", inCloud[0]);
    }
}
