/*
 * Response data holding web and app link URLs, a state value, a skill name and a bind flag.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class AlexaUrlResponse implements Serializable {
    public String webLinkUrl;
    public String appLinkUrl;
    public String state;

    public String skillName;
    public boolean bind;
}
