/*
 * Server record of one device's membership in a group.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.Date;

import app.scene2.GroupDevice;

public class SOGroupDevices implements Serializable {
    public String groupUniID;
    public String macAddress;
    public String uniID;
    public String userID;
    public Date recDate;

    /**
     * Copies uniID and macAddress and stores groupUniID as the label; userID and recDate are not
     * carried over.
     */
    public GroupDevice toGroupDevice() {
        GroupDevice model = new GroupDevice();
        model.setUniId(this.uniID);
        model.setMacAddress(this.macAddress);
        model.setLabel(this.groupUniID);
        return model;
    }
}
