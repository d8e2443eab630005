/*
 * Keeps the chosen server region in the app preferences and reads an optional web API address from
 * a system property; both are plain static calls with no cached state.
 */
package config;

import android.text.TextUtils;

import java.util.Locale;

import app.util.AppPrefs;

/**
 * App-wide settings that decide which cloud server is used before anyone signs in.
 */
public class AppConfig {

    /**
     * System property naming the cloud web API to use instead of the region's server, with scheme
     * and trailing slash, e.g. "http://127.0.0.1:41234/app/".
     */
    public static final String WEB_API_PROPERTY = "cloud.webApi";

    private static final String KEY_REGION = "REGION";

    /**
     * The server code ("cn", "us", ...) chosen on the region screen; until one is chosen, "cn" in
     * China and "us" elsewhere.
     */
    public static String getRegion() {
        String region = AppPrefs.getInstance().getString(KEY_REGION, "");
        if (!TextUtils.isEmpty(region)) {
            return region;
        }
        // An empty stored value counts as no choice, so the device locale decides: a country of CN
        // (any case) gives "cn", any other country gives "us".
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry()) ? "cn" : "us";
    }

    public static void setRegion(String serverCode) {
        AppPrefs.getInstance().saveString(KEY_REGION, serverCode);
    }

    /** The web API named by {@link #WEB_API_PROPERTY}, or null when none is set. */
    public static String getWebApiOverride() {
        String webApi = System.getProperty(WEB_API_PROPERTY);
        // An empty property is treated like an unset one.
        return TextUtils.isEmpty(webApi) ? null : webApi;
    }
}
