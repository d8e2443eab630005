/*
 * A mutable colour made of public red, green and blue channels plus a warm value, with no range
 * check on any of them. getRGB packs only the three colour channels into an Android colour int;
 * warm is carried along and printed by toString but plays no part in the packed value.
 */
package com.welrerio.wifi.Model.PreventConfusionModels;

import android.graphics.Color;

public class MusicColor {
    public int red;
    public int green;
    public int blue;
    public int warm;

    public MusicColor() {
    }

    /**
     * Leaves warm at its default of 0.
     */
    public MusicColor(int r, int g, int b) {
        this.red = r;
        this.green = g;
        this.blue = b;
    }

    public MusicColor(int red, int green, int blue, int warm) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.warm = warm;
    }


    /**
     * Defers to Object.equals, so two instances are equal only when they are the same object,
     * whatever their channel values.
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    /**
     * Color.rgb puts 0xFF in the alpha byte and shifts red, green and blue into the next three
     * bytes; for example, red 255, green 128, blue 0 gives 0xFFFF8000.
     */
    public int getRGB() {
        return Color.rgb((int) this.red, (int) this.green, (int) this.blue);
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getWarm() {
        return warm;
    }

    public void setWarm(int warm) {
        this.warm = warm;
    }

    public String toString() {
        return "MusicColor{r=" + this.red + ", g=" + this.green + ", b=" + this.blue + ", w=" + this.warm + "}";
    }
}
