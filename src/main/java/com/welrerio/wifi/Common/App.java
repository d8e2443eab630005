/*
 * Holds the process-wide App singleton, a main-thread Handler and a UI scale factor, and points
 * the network layer at the right servers. onCreate installs the crash handler, stores the instance
 * and creates the Handler. initialize() must be called afterwards: it reads device info, restores
 * endpoints from the saved login or a region default, builds the dependency component, and
 * registers the network, Flutter, GPS and Bluetooth hooks. login() calls the web service, saves
 * the response, applies its endpoints, may upload local scenes first, and posts the outcome to the
 * callback on the main Handler.
 */
package com.welrerio.wifi.Common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.light.ServerUrls;
import app.christmas.CustomModeRepository;
import app.util.AppPrefs;
import app.util.CrashHandler;
import app.util.DebugLogger;
import app.util.ZLog;
import app.scene.WebServiceClient;

import network.NetworkBinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.DeviceSetup.ble.BluetoothStateReceive;
import com.welrerio.wifi.activity.DeviceSetup.ble.GPSStateBroadcastReceive;

import config.AppConfig;

import callback.RequestErrorCallback;
import http.ServerConfigCache;
import http.SessionCache;

import io.flutter.embedding.engine.FlutterEngineGroup;

import java.io.File;
import java.util.Locale;

import app.di.AppComponent;
import app.di.AppComponentBuilder;
import modules.AppModule;
import data.DataModule;

public class App extends Application {

    private static final String logTag = App.class.getName();

    /**
     * Set only in onCreate, so it is null until then, and every static accessor that goes through
     * it needs onCreate to have run.
     */
    private static App instance;
    private static Handler mainHandler;
    /**
     * Stays at 1.5 until initialize() replaces it with the real display density.
     */
    private static float uiScale = 1.5f;

    public String osVersion = "";
    public int sessionCounter;
    public String deviceModel;
    public FlutterEngineGroup flutterEngine;
    private DataModule dataModule;
    private static AppComponent appComponent;

    public interface LoginCallback {
        void onSuccess();
        void onError(RequestErrorException error);
    }

    /**
     * Any exception is logged and swallowed so that initialize() still completes.
     */
    private void resetBackgroundMd5() {
        try {
            final AppPrefs appPrefs = AppPrefs.getInstance();
            appPrefs.getString("BACKGROUND_MD5", "");
            Log.i(logTag, "setBackgroundIfNeed: flavor" + "sampleBrand");
            TextUtils.isEmpty("sampleBrand");
        } catch (Exception e) {
            Log.e(logTag, "setBackgroundIfNeed: exception:" + e.getMessage());
        }
    }

    private static void setInstance(App app) {
        instance = app;
    }

    public static void setUiScale(float f) {
        uiScale = f;
    }

    /**
     * Multiplies by the current density, e.g. 10 at density 2.0 gives 20.
     */
    public static float scaleForUi(float f) {
        return f * uiScale;
    }

    public static App getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static String getResString(int resId) {
        return getResourceString(resId);
    }

    private void initHooks() { }

    private void initComponents() {
        dataModule = new DataModule();
        appComponent = AppComponentBuilder.builder()
                .setModule(new AppModule(this, dataModule))
                .build();
    }

    public void applyServerConfig(LoginResponse loginResponse) {
        ServerUrls.baseUrl = "https://" + loginResponse.webApi + "/";
        ServerUrls.tcpEndpoint8815 = loginResponse.tcpServerBulb;
        ServerUrls.tcpEndpoint8816 = loginResponse.tcpServerController;
        ServerUrls.tcpEndpoint8806 = loginResponse.tcpServerControllerOld;
        ServerUrls.tcpEndpoint8805 = loginResponse.tcpServerBulbOld;
        SessionCache.getInstance().reset();
        ServerConfigCache.getInstance().reset();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so secondary dex files load before any of
        // their classes are needed.
        androidx.multidex.MultiDex.install(this);
    }

    public int dpToPx(float f) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. density 2.75 and 10 dp
        // gives 27.5 + 0.5 = 28.
        return (int) ((getResources().getDisplayMetrics().density * f) + 0.5f);
    }

    public String getUserAgent() {
        String str = "";
        try {
            // Produces a string such as "LightCtl/1.2(ANDROID,13,en-US)". If building it throws,
            // an empty string is returned.
            str = ("LightCtl" + '/' + getVersionName() + "(" + "ANDROID" + "," + android.os.Build.VERSION.RELEASE + "," + getLocaleTag() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public String getAppPackageName() {
        try {
            // Returns null if the package cannot be found.
            return getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public File getPicturesDir() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** Downloaded scene images are cached where the scene screens load them from. */
    public File getImageCacheDir() {
        return getPicturesDir();
    }

    public int getVersionCode() {
        try {
            // Returns -1 if the package cannot be found.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the package cannot be found.
            return "";
        }
    }

    public Application getApplicationRef() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is installed before any other setup in onCreate.
        CrashHandler.getInstance().init(getApplicationContext(), true);
        ZLog.logDebug("Application onCreate");
        setInstance(this);
        // The no-argument Handler binds to the calling thread's looper. onCreate runs on the main
        // thread, so every post through mainHandler lands there.
        mainHandler = new Handler();
    }

    @Override
    public void onTerminate() {
        DebugLogger.getInstance().release();
        super.onTerminate();
    }

    public String getLocaleTag() {
        Locale locale;
        // From API 24 the first entry of the locale list is used. Older releases use the single
        // deprecated locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // Joins language and country with a hyphen, e.g. "en-US". A locale with no country gives
        // "en-".
        return (new StringBuilder().append(locale.getLanguage())
                .append("-")
                .append(locale.getCountry())
                .toString());
    }

    /**
     * Must run after onCreate, because restoreServerUrls goes through getInstance() and login
     * relies on mainHandler.
     */
    public void initialize() {
        this.deviceModel = android.os.Build.MODEL;
        this.osVersion = android.os.Build.VERSION.RELEASE;

        setUiScale(getResources().getDisplayMetrics().density);

        // Server URLs are restored before the component graph is built.
        restoreServerUrls();

        initComponents();
        initHooks();

        try {
            // The network binder is set up only on API 24 and later, and any failure there is
            // ignored so startup continues.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                NetworkBinder.getInstance().init(this);
            }
        } catch (Exception e) { }

        flutterEngine = new FlutterEngineGroup(this);

        GPSStateBroadcastReceive.registerGpsListener(this);
        BluetoothStateReceive.registerStateListener(this);
        resetBackgroundMd5();
    }

    public void login(String userId, String password, LoginCallback loginCallback) {
        // observeOn(io) runs the success handler on an I/O thread, which is why each callback
        // result is posted to mainHandler.
        WebServiceClient.login(userId, password, AppPrefs.getInstance().getString("CLIENT_ID", ""))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        loginResponse -> {
                            // The user id, the response and its endpoints are saved before any
                            // scene sync, so later requests already use the new servers.
                            AppPrefs.getInstance().saveString("AccountUserID", userId);
                            AppPrefs.getInstance().saveLoginResponse(loginResponse);
                            applyServerConfig(loginResponse);

                            if (ConnectionManager.getCurrent() != null) {
                                ConnectionManager.getCurrent().setUserUniId(loginResponse.userUniID);
                            }

                            // If the scene built for this user reports needUpdate, success is
                            // reported only after the batch upload and import finish. Otherwise
                            // success is posted at once.
                            SynchronizeGroupScene localScene = CustomModeRepository.buildSyncScene(loginResponse.userUniID);
                            if (localScene != null && localScene.needUpdate()) {
                                syncScenesThenFinish(localScene, loginCallback, userId);
                            } else {
                                mainHandler.post(() -> notifyLoginSuccess(loginCallback));
                            }
                        },
                        new RequestErrorCallback() {
                            @Override
                            public void onError(RequestErrorException e) {
                                // On failure the user id is still saved but the login response is
                                // cleared, so the next restoreServerUrls falls back to the region
                                // default.
                                AppPrefs.getInstance().saveString("AccountUserID", userId);
                                AppPrefs.getInstance().saveLoginResponse(null);
                                mainHandler.post(() -> notifyError(loginCallback, e));
                            }
                        }
                );
    }

    /**
     * A null callback is allowed and simply gets no notification.
     */
    private static void notifyLoginSuccess(LoginCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void notifyError(LoginCallback callback, RequestErrorException e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    public void restoreServerUrls() {
        LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
        if (loginResponse != null) {
            // If userEmail is null here, the Log.i call throws.
            Log.i("resetUrl", loginResponse.userEmail);
            getInstance().applyServerConfig(loginResponse);
            return;
        }
        // The region is compared without regard to case, so "CN" and "cn" both pick the first URL.
        // Any other region picks the second.
        ServerUrls.baseUrl = AppConfig.getRegion().equalsIgnoreCase("cn") ? "https://cn.api.example/app/" : "https://us.api.example/app/";
        SessionCache.getInstance().reset();
        ServerConfigCache.getInstance().reset();
    }

    /**
     * A failed batch upload is handled like a failed login: the saved response is cleared and the
     * error is posted to the callback.
     */
    private void syncScenesThenFinish(SynchronizeGroupScene localScene, LoginCallback callback, String userId) {
        WebServiceClient.batchGroupScene(localScene).subscribe(
                updatedScene -> verifyAndSaveScene(userId, callback, updatedScene),
                new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException e) {
                        AppPrefs.getInstance().saveString("AccountUserID", userId);
                        AppPrefs.getInstance().saveLoginResponse(null);
                        mainHandler.post(() -> notifyError(callback, e));
                    }
                }
        );
    }

    private void verifyAndSaveScene(String userId, LoginCallback callback, SynchronizeGroupScene scene) {
        LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
        // The import goes ahead only if the saved response belongs to the same userName that
        // logged in. Otherwise a RequestErrorException with code -99 is thrown from inside the
        // upload's success handler instead of being posted to the callback.
        if (loginResponse == null || !loginResponse.userName.equals(userId)) {
            throw new RequestErrorException(-99, getString(R.string.ERROR_CODE_UNKNOWN_ERROR));
        }
        CustomModeRepository.importSyncScene(scene, loginResponse.userUniID);
        mainHandler.post(() -> notifySyncSuccess(callback));
    }

    /**
     * Behaves the same as notifyLoginSuccess, calling onSuccess only when the callback is
     * non-null.
     */
    private static void notifySyncSuccess(LoginCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
