/*
 * Holds three int channel values, warm, cool and assist, set together through the constructor;
 * CeilingLightItem keeps one of these per preset.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class CeilingLightDetail implements Serializable {
    public int warm;
    public int cool;
    public int assist;

    public CeilingLightDetail(int warm, int cool, int assist) {
        this.warm = warm;
        this.cool = cool;
        this.assist = assist;
    }
}
