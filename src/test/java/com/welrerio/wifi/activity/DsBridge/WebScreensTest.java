/*
 * Exercises the web pages and the account-linking screens with no browser. setUp points the page
 * host and the web API at test values through system properties, starts the cloud server, logs in,
 * and routes Rx io work onto the calling thread so that subscriptions complete within idle().
 * pageCalls acts as the page's JavaScript by invoking the bridge's Java interface directly, next
 * follows a started intent into a newly built activity, and alexaLinked asks the cloud for the
 * current link state. Each test drives clicks, bridge calls or activity results and checks the
 * loaded URLs, dialogs, toasts and cloud state.
 */
package com.welrerio.wifi.activity.DsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityAbout;
import com.welrerio.wifi.ActivityWeb;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.DsBridge.BindToThird.BindToAlexaActivity;
import com.welrerio.wifi.activity.DsBridge.BindToThird.BindToThirdActivity;
import com.welrerio.wifi.activity.DsBridge.BindToThird.OAuthActivity;
import com.welrerio.wifi.activity.DsBridge.BindToThird.OAuthAlexaActivity;
import com.welrerio.wifi.activity.DsBridge.BindToThird.ShowWebActivity;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.scene.WebServiceClient;
import config.AppConfig;
import http.SessionCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.cloud.CloudStandIn;
import standin.cloud.DeviceRelay;
import utils.PasswordEncoder;

/** The web pages and account linking screens; the tests play the pages' JavaScript side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * PAGES goes into the WebPages host property, and every loaded page URL is checked against it
     * as a prefix.
     */
    static final String USER = "ann@mail.test", PAGES = "http://127.0.0.1:8089";
    CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        // The trampoline scheduler runs io work immediately on the subscribing thread; tearDown
        // resets the plugins so other tests get the normal schedulers again.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        System.setProperty(WebPages.HOST_PROPERTY, PAGES);
        cloud = new CloudStandIn(0, "127.0.0.1:1883", new DeviceRelay());
        cloud.start();
        System.setProperty(AppConfig.WEB_API_PROPERTY, cloud.baseUrl());
        SessionCache.getInstance().reset();
        cloud.addAccount(USER, PasswordEncoder.encode("Secret123"));
        ConnectionManager.createConnectionManager(null);
        App.getInstance().login(USER, PasswordEncoder.encode("Secret123"), null);
        // Runs what the login posted to the main looper; unlike the BLE test, there is no wait for
        // a logged-in flag.
        idle();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        System.clearProperty(AppConfig.WEB_API_PROPERTY);
        SessionCache.getInstance().reset();
        cloud.close();
    }

    static void idle() {
        // Runs every task queued on the main looper, including tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls namespace.method through DSBridge's "_dsbridge" interface; answers {code, data}. */
    static JSONObject pageCalls(WebView web, String method, Object data) throws Exception {
        // The object the WebView registered under "_dsbridge". Its class is not known here, so
        // call is looked up by name, and setAccessible lets it be invoked even if that class is
        // not public.
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // Wraps the argument as {"data": data}; the returned string is parsed as the answer's
        // JSON.
        JSONObject args = new JSONObject().put("data", data);
        JSONObject answer = new JSONObject((String) call.invoke(bridge, method, args.toString()));
        // Runs the UI work the handler posted, so the caller can check its effects right away.
        idle();
        return answer;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent, so each call moves on to the following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    @Test
    public void privacyLinkOpensTitledWebPage() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        about.findViewById(R.id.a_about_btnPrivacyPolicy).performClick();
        ActivityWeb web = next(about, ActivityWeb.class);
        assertEquals(web.getString(R.string.privacy_policy), ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        WebView page = web.findViewById(R.id.a_web_webView);
        // The privacy page is the host followed by "/privacy/".
        assertEquals(PAGES + "/privacy/", shadowOf(page).getLastLoadedUrl());
        shadowOf(web).clickMenuItem(R.id.menu_refresh_item);
        // The refresh menu item reloads the page exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdate() {
        // the manifest's version; a server build equal to it is no update
        cloud.setAppRelease("Android", "1.0", 1, 2, "Same build");
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // The version text combines the manifest's version name and build number.
        assertEquals("1.0 (Build 1)", ((TextView) about.findViewById(R.id.a_about_tvVer)).getText().toString());
        about.findViewById(R.id.a_about_btnCheckUpdate).performClick();
        idle();
        // A server build equal to the installed one only shows the up-to-date toast.
        assertEquals(about.getString(R.string.current_app_version_new), ShadowToast.getTextOfLatestToast());
        // Build 999 is newer, so the next check shows a dialog with the release notes, and
        // confirming it opens the download page.
        cloud.setAppRelease("Android", "9.9.9", 999, 2, "Faster scenes");
        about.findViewById(R.id.a_about_btnCheckUpdate).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster scenes", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith(PAGES + "/download/"));
    }

    @Test
    public void thirdPartyPageCallbacks() throws Exception {
        BindToThirdActivity third = Robolectric.buildActivity(BindToThirdActivity.class).setup().get();
        WebView page = third.findViewById(R.id.webview);
        // The third-party page URL carries the app name and the signed-in account's email.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(PAGES + "/wifi/thirdParty?fromApp=LiteWRX&accountEmail=" + USER));
        // Both callbacks answer "true"; afterwards the next started activity must be the Alexa
        // linking screen.
        assertEquals("true", pageCalls(page, "callBackIFTTT", "callBackIFTTT").getString("data"));
        assertEquals("true", pageCalls(page, "callBackAlexa", "callBackAlexa").getString("data"));
        assertEquals(BindToAlexaActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    boolean alexaLinked() {
        boolean[] bound = new boolean[1];
        // With the trampoline scheduler, subscribe finishes before returning; the array lets the
        // lambda store the result, and false remains if nothing is emitted.
        WebServiceClient.bindToAlexa(new com.welrerio.wifi.WebService.Models.AlexaRequest()).subscribe(r -> bound[0] = r.bind);
        idle();
        return bound[0];
    }

    @Test
    public void alexaLinkThroughTheWebPageThenUnlink() throws Exception {
        BindToAlexaActivity alexa = Robolectric.buildActivity(BindToAlexaActivity.class).setup().get();
        idle();
        alexa.findViewById(R.id.btn_tobind).performClick();       // no Alexa app: the linking web page
        // The linking page is started for a result, so the intent used here is needed again below
        // to return it.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(alexa).getNextStartedActivityForResult();
        ShowWebActivity web = Robolectric.buildActivity(ShowWebActivity.class, started.intent).setup().get();
        WebView page = web.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(cloud.baseUrl() + "alexa/link"));
        // The request's own state is sent back to the screen, together with a code, in the page's
        // callback.
        String state = started.intent.getStringExtra("state");
        pageCalls(page, "callBackAlexa", new JSONObject().put("code", "c0de").put("state", state).toString());
        assertTrue(web.isFinishing());
        // Robolectric does not route results between separately built activities, so the web
        // screen's result is handed to the Alexa screen by hand.
        shadowOf(alexa).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle();
        // Once linked, the screen shows the unlink button, and the cloud reports a link.
        assertEquals(android.view.View.VISIBLE, alexa.findViewById(R.id.btn_unbind).getVisibility());
        assertTrue(alexaLinked());
        alexa.findViewById(R.id.btn_unbind).performClick();
        // Confirming the unlink dialog removes the link in the cloud.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alexaLinked());
    }

    @Test
    public void alexaAppOpensWhenInstalled() {
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        // With a package of this name installed, tapping bind opens a VIEW intent to the cloud's
        // app-link URL instead of the linking page.
        app.packageName = "com.amazon.dee.app";
        shadowOf(App.getInstance().getPackageManager()).installPackage(app);
        BindToAlexaActivity alexa = Robolectric.buildActivity(BindToAlexaActivity.class).setup().get();
        idle();
        alexa.findViewById(R.id.btn_tobind).performClick();
        Intent open = shadowOf(alexa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().startsWith(cloud.baseUrl() + "alexa/app"));
    }

    @Test
    public void oauthDeepLinkLinksAndStrangerIsRefused() {
        // A deep link carrying a code and a state; the screen completes the link and returns to
        // the Alexa screen with "bind" set to true.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/alexa?code=c0de&state=s1"));
        OAuthAlexaActivity deepLink = Robolectric.buildActivity(OAuthAlexaActivity.class, link).setup().get();
        idle();
        Intent result = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(BindToAlexaActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("bind", false));
        assertTrue(alexaLinked());

        // a caller that is not the trusted assistant app gets nothing
        Intent request = new Intent().putExtra("CLIENT_ID", "x").putExtra("REDIRECT_URI", "https://app.example/cb");
        ActivityController<OAuthActivity> oauth = Robolectric.buildActivity(OAuthActivity.class, request);
        // The calling activity must be set before setup, so the screen sees it during creation.
        shadowOf(oauth.get()).setCallingActivity(new android.content.ComponentName("com.other.app", "com.other.app.Main"));
        oauth.setup();
        // The screen finishes at once for a caller from another package.
        assertTrue(oauth.get().isFinishing());
    }

    @Test
    public void feedbackPageGetsDeviceAndAccountData() throws Exception {
        standin.LedDeviceStandIn leds = new standin.LedDeviceStandIn("127.0.0.1", 0);
        // A local LED device registered with the relay and bound to the account, so that the
        // feedback page has one device to report.
        standin.StandInDevice led = leds.addDevice("127.0.0.93", standin.LedDeviceStandIn.CONTROL_PORT, "020000000093", "AK001-ZJ21410", 0x25, 7);
        leds.start();
        try {
            cloud.relay().register(led.mac, led.ip, led.tcpPort);
            com.welrerio.wifi.WebService.Models.SOModuleItem item = new com.welrerio.wifi.WebService.Models.SOModuleItem();
            item.macAddress = led.mac;
            item.moduleID = led.moduleId;
            item.deviceType = 0x25;
            item.ledVersionNum = 7;
            item.deviceName = "Desk";
            WebServiceClient.bindModule(item, null, "bind").subscribe();
            // Reloads the device list from the cloud, so the newly bound module is known before
            // the feedback screen opens.
            ConnectionManager.getCurrent().reLoadRemoteDeciceList();
            idle();
            com.welrerio.wifi.activity.DsBridge.Feedback.FeedbackActivity feedback =
                    Robolectric.buildActivity(com.welrerio.wifi.activity.DsBridge.Feedback.FeedbackActivity.class).setup().get();
            WebView page = feedback.findViewById(R.id.webview);
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(PAGES + "/feedback.html?userID="));
            // The shadow WebView never loads a page, so onPageFinished is fired by hand; it is
            // what sends the data to the page.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            idle();
            // the page's handler "nativeToJs" receives the data as its one argument
            String script = shadowOf(page).getLastEvaluatedJavascript();
            // Takes the JSON argument out of the script: 25 is the length of
            // "_handleMessageFromNative(", and dropping the final character removes the closing
            // parenthesis.
            String call = script.substring(script.indexOf("_handleMessageFromNative(") + 25, script.length() - 1);
            JSONObject message = new JSONObject(call);
            assertEquals("nativeToJs", message.getString("method"));
            // data is a JSON array of the handler's arguments; its first entry is the info object,
            // itself a JSON string.
            JSONObject info = new JSONObject(new org.json.JSONArray(message.getString("data")).getString(0));
            assertEquals(app.util.AppPrefs.getInstance().getAuthToken(), info.getString("token"));
            assertEquals(led.mac, info.getJSONArray("feedbackList").getJSONObject(0).getString("macAddress"));
        } finally {
            // The LED server is closed even when an assertion fails.
            leds.close();
        }
    }
}
