package com.welrerio.wifi.Device;

public class DeviceState2StandardLamp extends DeviceState2 {
    private int blue2;
    private int delay;
    private int green2;
    private int hue;
    private int level;
    private int mode;
    private int red2;
    private int saturation;
    private int speed;
    private int white;
    private int wiringSort;

    public DeviceState2StandardLamp(StateDataFromType stateDataFromType1) {
        super(stateDataFromType1);
    }

    /**
     * Builds a lamp view of another state's bytes. With no raw data, or fewer than the 17 bytes
     * of a lamp state (such as the default buffer), it returns an empty lamp that still shares the
     * source's data source.
     */
    public static DeviceState2StandardLamp fromState(DeviceState2 deviceState2) {
        DeviceState2StandardLamp deviceState2StandardLamp = new DeviceState2StandardLamp(deviceState2.getDataSource());
        byte[] rawData = deviceState2.getRawData();
        if (rawData == null || rawData.length < 17) {
            return deviceState2StandardLamp;
        }
        // The shared header fields are parsed first, then the lamp fields from offsets 7 to 16.
        deviceState2StandardLamp.updateFromBytes(rawData);
        deviceState2StandardLamp.setMode(rawData[7] & 255);
        deviceState2StandardLamp.setSpeed(rawData[8] & 255);
        deviceState2StandardLamp.setRed(rawData[9] & 255);
        deviceState2StandardLamp.setGreen(rawData[10] & 255);
        // Delay spans 9 bits, the whole of byte 11 as the high bits plus the top bit of byte 12.
        // For example, 0x05 and 0x80 give (5<<1)|1 = 11.
        deviceState2StandardLamp.setDelay(((rawData[11] & 255) << 1) | ((rawData[12] & 128) >> 7));
        // Level is the low 7 bits of byte 12 (0 to 127), because that byte's top bit belongs to
        // delay.
        deviceState2StandardLamp.setLevel(rawData[12] & Byte.MAX_VALUE);
        deviceState2StandardLamp.setSaturation(rawData[13] & 255);
        deviceState2StandardLamp.setWhite(rawData[14] & 255);
        deviceState2StandardLamp.setBlue(rawData[15] & 255);
        // Only the low 4 bits of byte 16 are kept, so hue ranges from 0 to 15.
        deviceState2StandardLamp.setHue(rawData[16] & 15);
        // The high 4 bits of byte 16 hold the colour order (wiring sort).
        deviceState2StandardLamp.setWiringSort((rawData[16] & 0xF0) >> 4);
        return deviceState2StandardLamp;
    }

    public void setLevel(int i) {
        this.level = i;
    }

    public void setRed(int i) {
        this.red2 = i;
    }

    public void setBlue(int i) {
        this.blue2 = i;
    }

    public void setSaturation(int i) {
        this.saturation = i;
    }

    public void setHue(int i) {
        this.hue = i;
    }

    public int getWhite() {
        return this.white;
    }

    public int getDelay() {
        return this.delay;
    }

    public int getMode() {
        return this.mode;
    }

    public int getLevel() {
        return this.level;
    }

    public int getBlue() {
        return this.blue2;
    }

    public int getSaturation() {
        return this.saturation;
    }

    public int getHue() {
        return this.hue;
    }

    public void setWhite(int i) {
        this.white = i;
    }

    public void setGreen(int i) {
        this.green2 = i;
    }

    public void setDelay(int i) {
        this.delay = i;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setSpeed(int i) {
        this.speed = i;
    }

    public int getWiringSort() {
        return this.wiringSort;
    }

    public void setWiringSort(int i) {
        this.wiringSort = i;
    }
}
