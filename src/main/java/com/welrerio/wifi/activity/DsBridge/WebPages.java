package com.welrerio.wifi.activity.DsBridge;

import android.text.TextUtils;

/**
 * Addresses of the vendor's web pages (FAQ, account linking, feedback, downloads). The system
 * property {@link #HOST_PROPERTY} ("http://127.0.0.1:8089") replaces the scheme, host and port of
 * every such address, so runs and tests never reach the pages' own hosts.
 */
public final class WebPages {
    public static final String HOST_PROPERTY = "web.pages";

    private WebPages() {
    }

    /** The address with its origin replaced by the configured one; unchanged when none is set. */
    public static String url(String url) {
        String origin = System.getProperty(HOST_PROPERTY);
        int scheme = url == null ? -1 : url.indexOf("://");
        if (TextUtils.isEmpty(origin) || scheme < 0) {
            return url;
        }
        int end = scheme + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        if (origin.endsWith("/")) {
            origin = origin.substring(0, origin.length() - 1);
        }
        return origin + url.substring(end);
    }
}
