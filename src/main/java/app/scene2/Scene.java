/*
 * A named scene with an id, creation date, enabled flag and a list of DeviceInfo2 settings; no
 * constructor sets these, so they start null or false.
 */
package app.scene2;

import java.util.ArrayList;
import java.util.Date;

public class Scene {
    String name;
    public ArrayList<DeviceInfo2> devices;
    String id;
    Date createDate;
    boolean enabled;

    public ArrayList<DeviceInfo2> getDevices() {
        return this.devices;
    }

    public String getName() {
        return this.name;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public String getId() {
        return this.id;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setCreateDate(Date date) {
        this.createDate = date;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getDevices; the public
     * devices field can also be replaced directly.
     */
    public void setDevices(ArrayList<DeviceInfo2> arrayList) {
        this.devices = arrayList;
    }

    public void setId(String str) {
        this.id = str;
    }
}
