/*
 * Request that creates a named group from a list of device strings, with an expanded flag.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.List;

public class SOAddGroup implements Serializable {
    public List<String> addGroupDevices;

    public boolean expanded;

    public String groupName;
}
