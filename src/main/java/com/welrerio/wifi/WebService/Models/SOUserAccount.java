/*
 * Account entry with a user name, the user's unique ID and a bound unique ID.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class SOUserAccount implements Serializable {
    public String userName;
    public String userUniID;
    public String bindedUniID;
}
