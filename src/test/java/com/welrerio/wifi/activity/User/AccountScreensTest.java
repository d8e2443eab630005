/*
 * Runs the account screens end to end under Robolectric against a CloudStandIn server. setUp
 * starts the server, points AppConfig.WEB_API_PROPERTY at its base URL and creates one account,
 * and tearDown undoes each of those steps so no test inherits another's login. Each test builds a
 * screen, fills its views or fields and clicks it. The static helpers then run the main looper and
 * read the newest AlertDialog. Results are checked on the dialog text, the activity result,
 * AppPrefs and, for mailed passwords and codes, on the server's last mail to the account.
 */
package com.welrerio.wifi.activity.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Data.model.SceneItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.christmas.SceneItemDao;
import app.db.FreshDb;
import app.util.AppPrefs;
import config.AppConfig;
import http.SessionCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import utils.PasswordEncoder;

/** The account screens against the stand-in cloud; Retrofit calls run on the calling thread. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The account created in setUp with the password "Secret123"; most tests sign in as it.
     */
    static final String USER = "ann@mail.test";
    CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // With the IO scheduler replaced by trampoline, work subscribed on Schedulers.io() runs on
        // the subscribing thread, so most answers arrive before the next idle() returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        cloud = new CloudStandIn(0, "127.0.0.1:1883", new DeviceRelay());
        cloud.start();
        // The property must be set before any screen is built, so the app's web calls go to this
        // server's base URL and not to its configured one.
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        // Reset here and again in tearDown, so each test starts from the same SessionCache state
        // whatever the previous test left behind.
        SessionCache.getInstance().reset();
        // The stored password is passed through PasswordEncoder.encode, the same encoding the test
        // at the foot of FlutterPagesTest uses for App.login.
        cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        ConnectionManager.createConnectionManager(null);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        SessionCache.getInstance().reset();
        // Closed last, after the property and session are cleared, so nothing is still pointing at
        // the server when it stops.
        cloud.close();
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where button clicks post their
        // dialogs and results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a fresh LoginActivity, types the credentials and clicks login, then returns the
     * screen. Callers judge the outcome by isFinishing() for success or by the newest dialog for
     * failure.
     */
    static LoginActivity login(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent("ACTION_ACCOUNT_INFO")).setup().get();
        ((EditText) a.findViewById(R.id.login_et_email)).setText(user);
        ((EditText) a.findViewById(R.id.login_et_password)).setText(password);
        // Remembered so the wait below can tell a dialog raised by this click from one left over
        // by an earlier step.
        AlertDialog before = latestDialog();
        a.findViewById(R.id.login_btn_login).performClick();
        // the answer may hop threads on its way back: wait for the screen to close or a new dialog
        for (int i = 0; i < 100 && !a.isFinishing() && latestDialog() == before; i++) {
            LockSupport.parkNanos(50_000_000L);
            idle();
        }
        // One more idle after the loop flushes work posted by the last answer, for example the
        // result set before finishing.
        idle();
        return a;
    }

    static AlertDialog latestDialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    @Test
    public void registerThenSignIn() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.a_user_register_etEmail)).setText("bob@mail.test");
        ((EditText) a.findViewById(R.id.a_user_register_etPwd1)).setText("Bob12345");
        ((EditText) a.findViewById(R.id.a_user_register_etPwd2)).setText("Bob12345");
        a.cb.setChecked(true);
        a.findViewById(R.id.btn_confirm).performClick();
        idle();
        // Registration success is shown as the message of a dialog, not as its title.
        assertEquals(a.getString(R.string.tips_register_success), shadowOf(latestDialog()).getMessage().toString());
        // The negative button is the one that closes the register screen; the result intent
        // checked next is only set after it is clicked.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("bob@mail.test", shadowOf(a).getResultIntent().getStringExtra("email"));
        // The new account must be usable at once with the password it was registered with.
        assertTrue(login("bob@mail.test", "Bob12345").isFinishing());
    }

    @Test
    public void wrongPasswordShowsErrorRightOneSignsIn() {
        LoginActivity a = login(USER, "Wrong999");
        // A rejected login shows the server's PASSWORD_WRONG code, as text, in the dialog title.
        assertEquals(String.valueOf(CloudStandIn.PASSWORD_WRONG), shadowOf(latestDialog()).getTitle().toString());
        // A failed attempt stores no login response, so the check at the end of the test sees only
        // the second attempt's data.
        assertNull(AppPrefs.getInstance().getLoginResponse());
        a = login(USER, "Secret123");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(USER, AppPrefs.getInstance().getLoginResponse().userName);
        // The stored login response must carry the tcpServerBulb string the server returns, which
        // begins with "TCP,8815,".
        assertTrue(AppPrefs.getInstance().getLoginResponse().tcpServerBulb.startsWith("TCP,8815,"));
    }

    @Test
    public void forgotPasswordMailsTemporaryPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_et_email)).setText(USER);
        a.findViewById(R.id.login_tv_forget).performClick();
        idle();
        assertEquals(a.getString(R.string.oginAccount_sentPW), shadowOf(latestDialog()).getTitle().toString());
        // Takes the first run of eight digits in the last mail to the account as the temporary
        // password. The test fails at the next assert if the mail has none.
        Matcher m = Pattern.compile("(\\d{8})").matcher(cloud.lastMail(USER));
        assertTrue(m.find());
        // Signing in with the mailed password proves the server accepted the reset.
        assertTrue(login(USER, m.group(1)).isFinishing());
    }

    @Test
    public void changePassword() {
        // Changing the password needs a signed-in session, so the old password is used to log in
        // first.
        login(USER, "Secret123");
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        a.et_old_password.setText("Secret123");
        a.et_new_password.setText("Better456");
        a.et_new_password2.setText("Better456");
        a.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(a.getString(R.string.tips_change_psd_success), shadowOf(latestDialog()).getMessage().toString());
        // Only the new password is tried; the screen and the server must both have switched to it.
        assertTrue(login(USER, "Better456").isFinishing());
    }

    @Test
    public void cancelAccountWithMailedCode() throws Exception {
        login(USER, "Secret123");
        CancelUserActivity a = Robolectric.buildActivity(CancelUserActivity.class).setup().get();
        a.btn_getVerificationCode.performClick();
        idle();
        // The cancel code is the first run of six digits in the mail sent by the click above.
        Matcher m = Pattern.compile("(\\d{6})").matcher(cloud.lastMail(USER));
        assertTrue(m.find());
        a.set_verificationCode.setText(m.group(1));
        // Typing the code starts the check without another click, so this waits up to 100 × 50 ms
        // for the confirmation dialog's message to appear.
        for (int i = 0; i < 100 && !a.getString(R.string.CancelAccount_Alert_Note).equals(dialogMessage()); i++) {
            Thread.sleep(50);
            idle();
        }
        // The negative button confirms the cancellation on this dialog; the result code and the
        // cleared login response depend on that click.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(AppPrefs.getInstance().getLoginResponse());
        login(USER, "Secret123");
        // After cancellation the account's old password is refused with the same PASSWORD_WRONG
        // title as a wrong password.
        assertEquals(String.valueOf(CloudStandIn.PASSWORD_WRONG), shadowOf(latestDialog()).getTitle().toString());
    }

    static String dialogMessage() {
        AlertDialog d = latestDialog();
        // Returns null when there is no dialog yet or it has no message, so the polling loop above
        // can compare without a null check of its own.
        return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void switchRegionSignsOut() {
        login(USER, "Secret123");
        AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        a.findViewById(R.id.ll_region).performClick();
        // Robolectric only records startActivity, so the region screen is built by hand from the
        // captured intent and its result is passed back with receiveResult below.
        Intent started = shadowOf(a).getNextStartedActivity();
        RegionActivity region = Robolectric.buildActivity(RegionActivity.class, started).setup().get();
        idle();
        ListView list = region.findViewById(R.id.region_list);
        // Choosing the first region in the list sets the region screen's result, which the account
        // screen then receives.
        shadowOf(list).performItemClick(0);
        shadowOf(a).receiveResult(started, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        idle();
        // A region change finishes with result code 1, which differs from RESULT_OK (-1) used by
        // logout.
        assertEquals(1, shadowOf(a).getResultCode());
        assertNull(AppPrefs.getInstance().getLoginResponse());
        login(USER, "Secret123");
        // The next login goes to the chosen region, so the stored response's serverCode is "cn".
        assertEquals("cn", AppPrefs.getInstance().getLoginResponse().serverCode);
    }

    @Test
    public void logOut() {
        login(USER, "Secret123");
        AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        a.findViewById(R.id.layout_logout).performClick();
        // Logout asks for confirmation first; only the positive button signs out.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(AppPrefs.getInstance().getLoginResponse());
        assertEquals("", AppPrefs.getInstance().getAuthToken());
    }

    @Test
    public void accountScreenWithoutLoginClosesAndKeepsLocalScenes() throws Exception {
        // The database is reset so the count checked at the end includes only the scene saved
        // here.
        FreshDb.reset();
        // a scene made while logged out has the empty user id (ActivityMain, ConnectionManager)
        SceneItemDao.getInstance().save(new SceneItem("Local", ""));
        AccountManageActivity a = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        idle();
        // Without a login the account screen closes itself during setup.
        assertTrue(a.isFinishing());
        // Closing must not delete scenes saved while signed out.
        assertEquals(1, SceneItemDao.getInstance().findByUserId("").size());
    }
}
