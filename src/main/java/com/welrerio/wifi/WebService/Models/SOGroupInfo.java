/*
 * Server group record with its member devices, which can be converted to a local DeviceGroup.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import app.scene2.DeviceGroup;

public class SOGroupInfo implements Serializable {
    public String groupName;
    public boolean expanded;
    public String uniID;
    public Date recDate;
    public List<SOGroupDevices> userGroupDevices;

    /**
     * recDate must be non-null because getTime is called on it; userId comes from the caller, and
     * userGroupDevices is not copied.
     */
    public DeviceGroup toGroupInfo(String userId) {
        DeviceGroup model = new DeviceGroup();
        model.setUniId(this.uniID);
        model.setRecDate(this.recDate.getTime());
        model.setExpanded(this.expanded);
        model.setName(this.groupName);
        model.setUserId(userId);
        return model;
    }
}
