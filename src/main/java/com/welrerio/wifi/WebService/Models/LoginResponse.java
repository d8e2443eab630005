/*
 * Login result data: the selected server's code, name and web API, TCP server addresses for bulbs
 * and controllers in current and Old variants, the user's identity, and an OTA path.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    public String serverCode;
    public String serverName;
    public String tcpServerBulb;
    public String tcpServerBulbOld;
    public String tcpServerController;
    public String tcpServerControllerOld;

    public String userName;
    public String userEmail;
    public String userUniID;
    public String webApi;
    public String webPathOta;
}
