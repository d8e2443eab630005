package com.welrerio.wifi.WebService.Models;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps device MAC addresses to names and converts lists of them to and from Gson JSON.
 */
public class SODeviceNameInfo implements Serializable {
    public String macAddress;
    public String deviceName;

    /**
     * content must be a JSON array; each element becomes one entry in the same order, and an empty
     * array gives an empty list.
     */
    public static List<SODeviceNameInfo> json2Model(String content) {
        Gson gson = new Gson();
        JsonArray jsonElement = new JsonParser().parse(content).getAsJsonArray();
        List<SODeviceNameInfo> result = new ArrayList<>();
        for (JsonElement element : jsonElement) {
            SODeviceNameInfo info = gson.fromJson(element, SODeviceNameInfo.class);
            result.add(info);
        }
        return result;
    }

    /**
     * Returns a JSON array tree that uses the field names macAddress and deviceName as keys.
     */
    public static JsonElement module2Json(List<SODeviceNameInfo> modules) {
        Gson gson = new Gson();
        return gson.toJsonTree(modules);
    }
}
