/*
 * OTA request fields: user ID, new module ID, new firmware version string and a check code.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SOOTACheckCode implements Serializable {
    public String uniID;
    public String moduleID_New;
    public String firmwareVerStr_New;
    public String checkCode;
}
