/*
 * Holds one device's membership in a group as MAC address, label and unique id;
 * DeviceGroup.toSceneGroupInfo reads the MAC address and id from rows the DAO returns.
 */
package app.scene2;

public class GroupDevice {
    String macAddress;
    String label;
    String uniId;

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getLabel() {
        return this.label;
    }

    public String getUniId() {
        return this.uniId;
    }

    public void setMacAddress(String str) {
        this.macAddress = str;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setUniId(String str) {
        this.uniId = str;
    }
}
