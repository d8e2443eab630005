/*
 * Holds a user's named group of devices with display flags, answers online and availability
 * questions over its device list, and converts itself to the web-service SOGroupInfo. That
 * conversion takes its members from GroupDeviceDao by the group's uniId, not from the in-memory
 * device list, so the two can differ.
 */
package app.scene2;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOGroupDevices;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.christmas.GroupDeviceDao;

public class DeviceGroup {
    String description;
    boolean expanded;
    long recDate;
    String uniId;
    String name;
    String userId;
    boolean visible;
    ArrayList<BaseDeviceInfo> devices;

    public DeviceGroup() {
        this("");
    }

    /**
     * The no-argument constructor passes an empty user id; every new group starts visible and
     * expanded with an empty device list.
     */
    public DeviceGroup(String str) {
        this.userId = str;
        this.visible = true;
        this.devices = new ArrayList<>();
        this.expanded = true;
    }

    public long getRecDate() {
        return this.recDate;
    }

    public ArrayList<BaseDeviceInfo> getDevices() {
        return this.devices;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Builds and returns a new list, so the group's own list is not changed by the caller.
     */
    public ArrayList<BaseDeviceInfo> getOnlineDevices() {
        ArrayList<BaseDeviceInfo> arrayList = new ArrayList<>();
        Iterator<BaseDeviceInfo> it = this.devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo next = it.next();
            if (next.isOnline()) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    public String getUniId() {
        return this.uniId;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean hasOnlineDevice() {
        Iterator<BaseDeviceInfo> it = this.devices.iterator();
        while (it.hasNext()) {
            if (it.next().isOnline()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some device is online, reports a state, and that state is not on; devices with no
     * state are skipped.
     */
    public boolean hasAvailableDevice() {
        Iterator<BaseDeviceInfo> it = this.devices.iterator();
        while (it.hasNext()) {
            BaseDeviceInfo next = it.next();
            if (next.isOnline() && next.getDeviceState() != null && !next.isStateOn()) {
                return true;
            }
        }
        return false;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setRecDate(long j) {
        this.recDate = j;
    }

    /**
     * Copies into the existing list so holders of getDevices() see the change; passing that same
     * list back returns early, because clearing it first would also empty the source.
     */
    public void setDevices(ArrayList<BaseDeviceInfo> arrayList) {
        if (arrayList == this.devices) {
            return;
        }
        this.devices.clear();
        this.devices.addAll(arrayList);
    }

    public void setExpanded(boolean z) {
        this.expanded = z;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setUniId(String str) {
        this.uniId = str;
    }

    public void setVisible(boolean z) {
        this.visible = z;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    /**
     * Each member entry gets the group's uniId and userId plus the DAO row's MAC address and
     * uniId, and all share the group's one recDate Date object. Description and visible are not
     * carried over, and an empty DAO result gives an empty member list.
     */
    public SOGroupInfo toSceneGroupInfo(GroupDeviceDao groupDeviceDao) {
        SOGroupDevices sOGroupDevices;
        SOGroupInfo sOGroupInfo = new SOGroupInfo();
        sOGroupInfo.uniID = this.uniId;
        sOGroupInfo.expanded = this.expanded;
        sOGroupInfo.groupName = this.name;
        sOGroupInfo.recDate = new Date(this.recDate);
        sOGroupInfo.userGroupDevices = new ArrayList<>();
        ArrayList<GroupDevice> devicesByGroup = groupDeviceDao.getDevicesByGroup(this.uniId);
        for (int i = 0; i < devicesByGroup.size(); i++) {
            GroupDevice groupDevice = devicesByGroup.get(i);
            sOGroupDevices = new SOGroupDevices();
            sOGroupDevices.groupUniID = this.uniId;
            sOGroupDevices.macAddress = groupDevice.macAddress;
            sOGroupDevices.uniID = groupDevice.uniId;
            sOGroupDevices.recDate = sOGroupInfo.recDate;
            sOGroupDevices.userID = this.userId;
            sOGroupInfo.userGroupDevices.add(sOGroupDevices);
        }
        return sOGroupInfo;
    }
}
