/*
 * Keeps the local device table and group membership in line with the live BaseDeviceInfo objects.
 * A stored DeviceInfo record is fetched with the live device's getMacAddress, and that same value
 * is written into the record's deviceName field. The record's macAddress field holds a name
 * instead: either the device's name value or an alias. Save methods create a record when none
 * exists or refresh the version fields of an existing one, then attach the record to the live
 * object, where updateDeviceName later reads its sort index. Group links are GroupDevice rows
 * pairing a device key with a group uniId, and linking also marks the device selected.
 */
package app.christmas;

import android.content.Context;

import app.db.BaseDao;
import app.scene2.DeviceGroup;
import app.scene2.GroupDevice;

import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceStore {
    public static void removeDevice(String deviceId, Context context) {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        firstDao.deleteById(deviceId);
    }

    /**
     * Deletes the group row and then its member links; device records themselves are not touched.
     */
    public static void removeGroup(Context context, String groupId) {
        GroupInfoDao groupDao = GroupInfoDao.getInstance();
        GroupDeviceDao deviceDao = GroupDeviceDao.getInstance();
        groupDao.deleteById(groupId);
        deviceDao.deleteByGroup(groupId);
    }

    /**
     * An existing record keeps its stored name and typeNo; only its type, firmware, LED version and
     * module id are refreshed. A new record starts with typeNo 0.
     */
    public static void saveDeviceInfo(BaseDeviceInfo deviceInfo, Context context, boolean isOnline) {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        DeviceInfo dbDevice = firstDao.getDevice(deviceInfo.getMacAddress());
        if (dbDevice == null) {
            dbDevice = buildDeviceInfo(deviceInfo, isOnline, 0);
        } else {
            dbDevice.setDeviceType(deviceInfo.getDeviceType());
            dbDevice.setFirmwareVersion(deviceInfo.getFirmwareVer());
            dbDevice.setLedVersion(deviceInfo.getLedVersion());
            dbDevice.setModuleType(deviceInfo.getModuleType().moduleId);
        }
        firstDao.save(dbDevice);
        // isOnline is set after save. A new record already carries it from buildDeviceInfo, and
        // the object handed to the live device gets it either way.
        dbDevice.setSelected(isOnline);
        deviceInfo.setDeviceInfo(dbDevice);
    }

    /**
     * Works like saveDeviceInfo, except that typeNo also overwrites the sort index of an existing
     * record; the callers below pass 2 or 0.
     */
    private static void saveDeviceInfoWithType(BaseDeviceInfo deviceInfo, Context context, boolean isOnline, int typeNo) {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        DeviceInfo dbDevice = firstDao.getDevice(deviceInfo.getMacAddress());
        if (dbDevice == null) {
            dbDevice = buildDeviceInfo(deviceInfo, isOnline, typeNo);
        } else {
            dbDevice.setDeviceType(deviceInfo.getDeviceType());
            dbDevice.setFirmwareVersion(deviceInfo.getFirmwareVer());
            dbDevice.setLedVersion(deviceInfo.getLedVersion());
            dbDevice.setSortIndex(typeNo);
            dbDevice.setModuleType(deviceInfo.getModuleType().moduleId);
        }
        firstDao.save(dbDevice);
        dbDevice.setSelected(isOnline);
        deviceInfo.setDeviceInfo(dbDevice);
    }

    public static void saveDeviceInfoMode2(BaseDeviceInfo deviceInfo, Context context, boolean isOnline) {
        saveDeviceInfoWithType(deviceInfo, context, isOnline, 2);
    }

    public static void saveDeviceInfoMode0(BaseDeviceInfo deviceInfo, Context context, boolean isOnline) {
        saveDeviceInfoWithType(deviceInfo, context, isOnline, 0);
    }

    /**
     * Keeps the current sort index, so deviceInfo must already have a record attached, as the save
     * methods leave it.
     */
    public static void updateDeviceName(BaseDeviceInfo deviceInfo, String alias, Context context, Boolean isOnline) {
        int typeNo = deviceInfo.getDeviceInfo().getSortIndex();
        updateDeviceNameAndType(deviceInfo, alias, context, isOnline, typeNo);
    }

    /**
     * A null isOnline leaves an existing record's selected flag alone and makes a new record
     * selected; for example, null with no stored record builds one with selected true. The alias
     * goes into the field that buildDeviceInfo fills from getDeviceNameValue, and typeNo always
     * replaces the sort index.
     */
    public static void updateDeviceNameAndType(BaseDeviceInfo deviceInfo, String alias, Context context, Boolean isOnline, int typeNo) {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        DeviceInfo dbDevice = firstDao.getDevice(deviceInfo.getMacAddress());
        if (dbDevice == null) {
            dbDevice = buildDeviceInfo(deviceInfo, isOnline == null || isOnline, typeNo);
        }
        dbDevice.setMacAddress(alias);
        dbDevice.setSortIndex(typeNo);
        if (isOnline != null) {
            dbDevice.setSelected(isOnline);
        }
        firstDao.save(dbDevice);
    }

    /**
     * Saves and returns a new group owned by account, with a random uniId, an empty description
     * and the current time in milliseconds.
     */
    public static DeviceGroup createGroup(String groupName, Context context, String account) {
        BaseDao groupDao = GroupInfoDao.getInstance();
        DeviceGroup group = new DeviceGroup(account);
        group.setUniId(UUID.randomUUID().toString());
        group.setName(groupName);
        group.setDescription("");
        group.setRecDate(System.currentTimeMillis());
        groupDao.save(group);
        return group;
    }

    /**
     * Builds an unsaved record. The live getMacAddress becomes deviceName, the same value the save
     * methods pass to getDevice, and getDeviceNameValue becomes macAddress.
     */
    private static DeviceInfo buildDeviceInfo(BaseDeviceInfo deviceInfo, boolean isOnline, int typeNo) {
        DeviceInfo dbDevice = new DeviceInfo();
        dbDevice.setMacAddress(deviceInfo.getDeviceNameValue());
        dbDevice.setDeviceType(deviceInfo.getDeviceType());
        dbDevice.setDeviceName(deviceInfo.getMacAddress());
        dbDevice.setLedVersion(deviceInfo.getLedVersion());
        dbDevice.setFirmwareVersion(deviceInfo.getFirmwareVer());
        dbDevice.setSelected(isOnline);
        dbDevice.setSortIndex(typeNo);
        dbDevice.setModuleType(deviceInfo.getModuleType().moduleId);
        return dbDevice;
    }

    public static DeviceInfo getDeviceInfo(String deviceId, Context context) {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        return firstDao.getDevice(deviceId);
    }

    /**
     * The stored record for deviceId, or a new unsaved one keyed by it when none is stored.
     */
    public static DeviceInfo getOrCreate(String deviceId, Context context) {
        DeviceInfo dbDevice = getDeviceInfo(deviceId, context);
        if (dbDevice == null) {
            dbDevice = new DeviceInfo();
            dbDevice.setDeviceName(deviceId);
        }
        return dbDevice;
    }

    /**
     * For each device id linked to the group, in link order, adds every live device whose
     * getMacAddress equals the stored record's deviceName. Ids with no stored record are skipped,
     * and a live device listed twice is added twice.
     */
    public static ArrayList<BaseDeviceInfo> getGroupDevices(Context context, String groupId, List<BaseDeviceInfo> allDevices) {
        ArrayList<BaseDeviceInfo> matchedDevices = new ArrayList<>();
        GroupDeviceDao secondDao = GroupDeviceDao.getInstance();
        List<String> deviceIds = secondDao.getDeviceUuids(groupId);
        for (String deviceId : deviceIds) {
            DeviceInfo dbDevice = getDeviceInfo(deviceId, context);
            if (dbDevice != null) {
                for (BaseDeviceInfo liveDevice : allDevices) {
                    if (dbDevice.getDeviceName().equals(liveDevice.getMacAddress())) {
                        matchedDevices.add(liveDevice);
                    }
                }
            }
        }
        return matchedDevices;
    }

    /**
     * This method and getAllDeviceIds both read getConnectedDevices; getAllDeviceIds returns each
     * record's deviceName, which is the device key.
     */
    public static ArrayList<DeviceInfo> getAllDeviceInfos() {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        ArrayList<DeviceInfo> devices = firstDao.getConnectedDevices();
        return devices;
    }

    public static ArrayList<String> getAllDeviceIds() {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        ArrayList<DeviceInfo> devices = firstDao.getConnectedDevices();
        ArrayList<String> deviceIds = new ArrayList<>();
        for (DeviceInfo dbDevice : devices) {
            deviceIds.add(dbDevice.getDeviceName());
        }
        return deviceIds;
    }

    public static ArrayList<DeviceGroup> getGroupScenes(Context context, String account) {
        GroupInfoDao groupDao = GroupInfoDao.getInstance();
        return groupDao.getGroupsByUser(account);
    }

    /**
     * Does nothing when the device has no stored record.
     */
    public static void setDeviceEnabled(BaseDeviceInfo deviceInfo, boolean enabled) {
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        DeviceInfo dbDevice = firstDao.getDevice(deviceInfo.getMacAddress());
        if (dbDevice == null) return;
        dbDevice.setSelected(enabled);
        firstDao.save(dbDevice);
    }

    public static void linkDeviceToScene(Context context, BaseDeviceInfo deviceInfo, DeviceGroup group) {
        linkDeviceIdToScene(context, deviceInfo.getMacAddress(), group);
    }

    /**
     * The link id is the device id followed by the group uniId, so a given pair always gets the
     * same id, and the label holds the group uniId. A stored device is then marked selected.
     */
    public static void linkDeviceIdToScene(Context context, String deviceId, DeviceGroup group) {
        BaseDao deviceDao = GroupDeviceDao.getInstance();
        GroupDevice link = new GroupDevice();
        link.setUniId(deviceId + group.getUniId());
        link.setMacAddress(deviceId);
        link.setLabel(group.getUniId());
        deviceDao.save(link);
        DeviceInfoDao firstDao = DeviceInfoDao.getInstance();
        DeviceInfo dbDevice = firstDao.getDevice(deviceId);
        if (dbDevice != null) {
            dbDevice.setSelected(true);
            firstDao.save(dbDevice);
        }
    }

    /**
     * Deletes the group's links before relinking, so the stored links end up matching
     * group.getDevices(); each relinked device is also marked selected.
     */
    public static void relinkSceneDevices(Context context, DeviceGroup group) {
        GroupDeviceDao secondDao = GroupDeviceDao.getInstance();
        secondDao.deleteByGroup(group.getUniId());
        for (BaseDeviceInfo computerInfo : group.getDevices()) {
            linkDeviceToScene(context, computerInfo, group);
        }
    }
}
