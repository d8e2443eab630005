/*
 * Bind request for a module that computes its checkCode at construction from a fixed prefix and
 * the creation timestamp.
 */
package com.welrerio.wifi.WebService.Models;

import com.welrerio.wifi.Common.App;

import util.HexUtils;
import utils.PasswordEncoder;

import java.io.Serializable;
import java.util.Date;

public class SOBindModuleItem implements Serializable {
    public String appSys = "Android";
    public String timestamp = String.valueOf(new Date().getTime());
    public String appVer = App.getInstance().osVersion;
    public String checkCode;

    public String opType;

    public SOModuleItem module;

    public String securityID;
    public String moduleFriendlyName;

    private byte[] getAppSecret() {
        String temp = "YOUR_APP_SECRET";
        return temp.getBytes();
    }

    public SOBindModuleItem() {
        // Stays empty if encryption throws, so checkCode is then built from an empty byte array.
        byte[] r2 = new byte[0];

        // Field initializers run before this body, so timestamp is already set here; a timestamp
        // of 1000, for example, gives "LiteWRX1000".
        String checkString = "LiteWRX" + this.timestamp;
        byte[] byteCheckData = checkString.getBytes();
        byte[] secret = getAppSecret();

        try {
            r2 = PasswordEncoder.encrypt(byteCheckData, secret);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        checkCode = HexUtils.bytesToHex(r2);
    }
}
