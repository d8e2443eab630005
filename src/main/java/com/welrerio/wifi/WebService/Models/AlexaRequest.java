/*
 * Request body whose only field, os, is fixed to "android".
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class AlexaRequest implements Serializable {
    private String os = "android";
}
