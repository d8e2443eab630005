/*
 * Registration result carrying the new user's unique ID, user ID and nation code.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class RegisterResponse implements Serializable {
    public String uniId;
    public String userId;
    public String nationCode;
}
