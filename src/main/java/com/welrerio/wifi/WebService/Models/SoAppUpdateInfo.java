/*
 * App update check result with a status, content text and a SoAppUpdateDetail.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SoAppUpdateInfo implements Serializable {
    public int status;
    public String content;
    public SoAppUpdateDetail data;
}
