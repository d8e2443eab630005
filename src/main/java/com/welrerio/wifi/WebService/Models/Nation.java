/*
 * Server region entry with a name, description, web API and TCP server addresses, plus a Recommend
 * holding nation codes.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class Nation implements Serializable {

    /**
     * Wraps an array of nation code strings for this entry.
     */
    public static class Recommend implements Serializable {
        public String[] nationCodes;
    }

    public String serverCode;
    public String serverName;
    public String currentLanguageNationName;
    public String description;
    public String testDate;
    public String webApi;
    public String tcpServerBulb;
    public String tcpServerController;
    public String tcpServerBulbOld;
    public String tcpServerControllerOld;

    public Recommend recommend;

}
