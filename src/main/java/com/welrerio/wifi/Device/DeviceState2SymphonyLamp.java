/*
 * Holds a symphony lamp's brightness, mode, hue, saturation and speed as plain fields with
 * accessors, and parses no bytes itself. The protected no-argument constructor passes a null
 * StateDataFromType up, and only subclasses or code in this package can call it.
 */
package com.welrerio.wifi.Device;

public class DeviceState2SymphonyLamp extends DeviceState2 {
    private int brightness2;
    private int hue;
    private int mode;
    private int saturation;
    private int speed;

    protected DeviceState2SymphonyLamp() {
        super(null);
    }

    public int getBrightness() {
        return this.brightness2;
    }

    public int getMode() {
        return this.mode;
    }

    public int getSaturation() {
        return this.saturation;
    }

    public int getHue() {
        return this.hue;
    }

    public void setSpeed(int i) {
        this.speed = i;
    }

    public void setBrightness(int i) {
        this.brightness2 = i;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setSaturation(int i) {
        this.saturation = i;
    }

    public void setHue(int i) {
        this.hue = i;
    }
}
