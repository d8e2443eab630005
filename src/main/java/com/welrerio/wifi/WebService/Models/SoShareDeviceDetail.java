/*
 * Share entry naming the friend's user ID and the shared device's MAC address.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SoShareDeviceDetail implements Serializable {
    public String friendUserID;
    public String macAddress;
}
