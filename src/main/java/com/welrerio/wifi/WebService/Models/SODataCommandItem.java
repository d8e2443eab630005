/*
 * Pairs a device MAC address with a command payload given as hex text.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SODataCommandItem implements Serializable {
    public String macAddress;
    public String hexData;
}
