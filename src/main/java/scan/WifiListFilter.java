/*
 * Merges one scan entry at a time into a list owned by the caller, which must be mutable.
 */
package scan;

import android.text.TextUtils;

import com.welrerio.wifi.Model.WifiInfo;

import java.util.List;

/**
 * Builds the router list from a Wi-Fi scan: one entry per network name, the one with the
 * strongest signal, and no hidden (nameless) networks, which cannot be picked by name.
 */
public class WifiListFilter {

    public void add(WifiInfo info, List<WifiInfo> list) {
        if (info == null || TextUtils.isEmpty(info.getSsid())) {
            return;
        }
        // A linear search by exact SSID, so the list keeps the order in which networks first
        // appeared. For example, "Home" at -70 followed by "Home" at -50 replaces the entry in
        // place. An equal RSSI keeps the first entry.
        for (int i = 0; i < list.size(); i++) {
            WifiInfo listed = list.get(i);
            if (info.getSsid().equals(listed.getSsid())) {
                if (info.getRssi() > listed.getRssi()) {
                    list.set(i, info);
                }
                return;
            }
        }
        list.add(info);
    }
}
