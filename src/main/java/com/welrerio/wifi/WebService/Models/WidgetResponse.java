/*
 * Widget result listing allowed and refused strings plus an error message.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.List;

public class WidgetResponse implements Serializable {
    public List<String> allow;
    public List<String> refuse;

    public String errorInfo;
}
