/*
 * Mutable bean with one getter and setter per field and no validation: the strings start null and
 * the numbers 0 until they are set.
 */
package com.welrerio.wifi.Data.model;

/**
 * One saved canvas (pixel-art) animation: the md5 of each pixel file and the playback values,
 * stored as a row of CanvasItemInfo.
 */
public class CanvasItem {
    /**
     * Key of the canvas; nothing here checks it for uniqueness or null.
     */
    private String canvasUniId;
    /**
     * The four md5 fields are separate slots with no link to frameCount; the setters store
     * whatever string they get, including null.
     */
    private String pixel1FileMd5;
    private String pixel2FileMd5;
    private String pixel3FileMd5;
    private String pixel4FileMd5;
    /**
     * brightness, frameCount and frameInterval accept any int with no range check; their units and
     * limits are up to the code that reads them.
     */
    private int brightness;
    private int frameCount;
    private int frameInterval;

    public String getCanvasUniId() {
        return canvasUniId;
    }

    public void setCanvasUniId(String canvasUniId) {
        this.canvasUniId = canvasUniId;
    }

    public String getPixel1FileMd5() {
        return pixel1FileMd5;
    }

    public void setPixel1FileMd5(String pixel1FileMd5) {
        this.pixel1FileMd5 = pixel1FileMd5;
    }

    public String getPixel2FileMd5() {
        return pixel2FileMd5;
    }

    public void setPixel2FileMd5(String pixel2FileMd5) {
        this.pixel2FileMd5 = pixel2FileMd5;
    }

    public String getPixel3FileMd5() {
        return pixel3FileMd5;
    }

    public void setPixel3FileMd5(String pixel3FileMd5) {
        this.pixel3FileMd5 = pixel3FileMd5;
    }

    public String getPixel4FileMd5() {
        return pixel4FileMd5;
    }

    public void setPixel4FileMd5(String pixel4FileMd5) {
        this.pixel4FileMd5 = pixel4FileMd5;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }
}
