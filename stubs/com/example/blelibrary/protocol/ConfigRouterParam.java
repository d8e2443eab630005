// Stand-in for the maker's BLE library (com.example.blelibrary, not public): request body that
// gives a module the router to join.
package com.example.blelibrary.protocol;

public class ConfigRouterParam {
    private String ssid;
    private String pwd;

    public ConfigRouterParam(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }
}
