/*
 * Group update request naming devices to add and to remove, plus the group's name and unique ID.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.List;

public class SOGroupAddDelete implements Serializable {
    public List<String> addGroupDevices;

    public List<String> deleteGroupDevices;

    public String groupName;
    public String groupUniID;
}
