/*
 * Firmware update check result: new module ID, version string and numbers, an availability flag,
 * status, message content and a timeout.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SOUpdateInfo implements Serializable {

    public String moduleID_New;
    public String firmwareVerStr_New;
    public int ledversionNum_New;
    public int firmwareVerNum_New;
    public boolean hasNewVersion;
    public String content;
    public int status;
    public int timeoutSeconds;
}
