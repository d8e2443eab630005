/*
 * Holds one device's settings and state within a scene, with helpers that classify numeric type
 * codes. A new instance gets a random UUID id, the current time as creation date and enabled set
 * to true. The constructor itself only sets online, so the other numbers start at 0 and name at
 * null.
 */
package app.scene2;

import java.util.Date;
import java.util.UUID;

public class DeviceInfo2 {
    String name;
    int mode;
    int brightness;
    int saturation;
    int type;
    int value = 0;
    int version;
    boolean online;

    String id = UUID.randomUUID().toString();

    /**
     * True only for codes 1 to 7, 14, 17 to 19, 25, 31 and 32.
     */
    public static boolean isSupportedType(int i) {
        return i == 1 || i == 2 || i == 3 || i == 4 || i == 5 || i == 6 || i == 7 || i == 14 || i == 17 || i == 18 || i == 19 || i == 25 || i == 31 || i == 32;
    }

    Date createDate = new Date();
    boolean enabled = true;

    public int getBrightness() {
        return this.brightness;
    }

    public int getSaturation() {
        return this.saturation;
    }

    public int getValue() {
        return this.value;
    }

    public int getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public int getMode() {
        return this.mode;
    }

    public int getVersion() {
        return this.version;
    }

    public String getId() {
        return this.id;
    }

    public boolean isOnline() {
        return this.online;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public DeviceInfo2(boolean z) {
        this.online = z;
    }

    /**
     * Tests its argument rather than this device's type: true for codes 1 to 6, 17 to 19, 25 and
     * 31 to 34.
     */
    public boolean isRgbMode(int i) {
        return i == 1 || i == 2 || i == 3 || i == 4 || i == 5 || i == 6 || i == 34 || i == 17 || i == 18 || i == 19 || i == 25 || i == 31 || i == 32 || i == 33;
    }

    /**
     * False for codes 4, 5, 7 to 16, 23, 26 and 30; every other code, including unknown ones, is
     * true.
     */
    public boolean isControllable(int i) {
        return (i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 16 || i == 4 || i == 5 || i == 23 || i == 26 || i == 30) ? false : true;
    }

    /**
     * False for codes 7 to 16, 20 to 22, 25, 27 and 32; true for any other code.
     */
    public boolean isAdjustable(int i) {
        return (i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15 || i == 16 || i == 20 || i == 21 || i == 22 || i == 25 || i == 27 || i == 32) ? false : true;
    }

    public void setBrightness(int i) {
        this.brightness = i;
    }

    public void setSaturation(int i) {
        this.saturation = i;
    }

    public void setValue(int i) {
        this.value = i;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setOnline(boolean z) {
        this.online = z;
    }

    public void setCreateDate(Date date) {
        this.createDate = date;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setVersion(int i) {
        this.version = i;
    }

    public void setId(String str) {
        this.id = str;
    }
}
