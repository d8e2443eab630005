/*
 * App update detail: system type fixed to Android, source app, version text and build number.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SoAppUpdateDetail implements Serializable {
    public String systemType = "Android";
    public String fromApp;
    public String version;
    public int buildVersion;
}
