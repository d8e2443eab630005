/*
 * Loads and stores four ceiling-light presets as one JSON string in AppPrefs under the key
 * CEILING_LIGHT_CONFIG, converting with GsonHelper. getConfig reads that key and falls back to
 * built-in defaults when nothing is stored. saveConfig serializes the whole item and writes it
 * back, replacing what was stored before.
 */
package com.welrerio.wifi.WebService.Models;

import android.text.TextUtils;

import app.util.AppPrefs;
import json.GsonHelper;

import java.io.Serializable;

public class CeilingLightItem implements Serializable {
    public CeilingLightDetail nightLight;
    public CeilingLightDetail movie;
    public CeilingLightDetail read;
    public CeilingLightDetail focus;

    public static CeilingLightItem getConfig() {
        String json = AppPrefs.getInstance().getString("CEILING_LIGHT_CONFIG", "");
        // Empty or missing stored text yields the getDefault values, so read becomes (255, 255,
        // 0); stored text is returned as parsed, and absent presets are not filled in.
        if (TextUtils.isEmpty(json)) {
            return new CeilingLightItem().getDefault();
        } else {
            return GsonHelper.getInstance().fromJson(json, CeilingLightItem.class);
        }
    }

    public static void saveConfig(CeilingLightItem item) {
        String json = GsonHelper.getInstance().toJson(item);
        AppPrefs.getInstance().saveString("CEILING_LIGHT_CONFIG", json);
    }

    /**
     * Overwrites all four presets on this instance and returns it, so it can be chained after the
     * constructor.
     */
    public CeilingLightItem getDefault() {
        nightLight = new CeilingLightDetail(13, 0, 0);
        movie = new CeilingLightDetail(128, 128, 0);
        read = new CeilingLightDetail(255,255,0);
        focus = new CeilingLightDetail(0, 255, 0);
        return this;
    }
}
