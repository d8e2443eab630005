/*
 * Holds the app data shared from the Flutter side: the devices, the groups, the product ids to
 * disconnect after the app goes to the background, and a broadcast network number. BleDataSource
 * keeps one instance, and lookups by MAC read its devices.
 */
package com.welrerio.wifi.flutter.bean.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlutterAppData {
    private Long broadcastBluetoothNetwork;
    /**
     * The lists start empty, so their getters return non-null unless a setter was given null.
     */
    private List<FlutterDevice> devices = new ArrayList<>();
    private List<FlutterGroup> groups = new ArrayList<>();
    /**
     * Has no setter; the getter hands out this list itself, and BleAppConnectionManager checks
     * product ids against it in onStop and on each write.
     */
    private List<Integer> needAutoDisconnectProductIds = new ArrayList<>();

    /**
     * Fallback data used when no library device exists. findDeviceInfoByMacAddress uses the
     * version as both LED version and state data code, and parses the decoded hex as the device
     * state.
     */
    public static class AutoConnectCacheData {
        private int version;
        private String stateHex;

        public AutoConnectCacheData(int version, String stateHex) {
            this.version = version;
            this.stateHex = stateHex;
        }

        public String getStateHex() {
            return stateHex;
        }

        public int getVersion() {
            return version;
        }

        public void setStateHex(String stateHex) {
            this.stateHex = stateHex;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    /**
     * A named group of device identifiers; only groupDevices and groupId have setters.
     */
    public static class FlutterGroup {
        private List<String> groupDevices;
        private String groupId;
        private String entityType;
        private Long groupAddress;
        private String name;

        public String getEntityType() {
            return this.entityType;
        }

        public Long getGroupAddress() {
            return this.groupAddress;
        }

        public List<String> getGroupDevices() {
            return this.groupDevices;
        }

        public String getGroupId() {
            return this.groupId;
        }

        public String getName() {
            return this.name;
        }

        public void setGroupDevices(List<String> list) {
            this.groupDevices = list;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * One device as described by the Flutter side, matched by mac. findDeviceInfoByMacAddress only
     * uses entries whose entityType is "BLE", reads moduleID and lver from property, and stores
     * name in DeviceInfo's MAC address field.
     */
    public static class FlutterDevice {
        private int deviceType;
        private String entityType;
        private String id;
        private String mac;
        private String name;
        private int productId;
        private Map<String, Object> property;

        public int getDeviceType() {
            return this.deviceType;
        }

        public String getEntityType() {
            return this.entityType;
        }

        public String getId() {
            return this.id;
        }

        public String getMac() {
            return this.mac;
        }

        public String getName() {
            return this.name;
        }

        public int getProductId() {
            return this.productId;
        }

        /**
         * Returns the stored map itself, so callers share any later changes.
         */
        public Map<String, Object> getProperty() {
            return this.property;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setEntityType(String entityType) {
            this.entityType = entityType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setProperty(Map<String, Object> map) {
            this.property = map;
        }
    }

    public Long getBroadcastBluetoothNetwork() {
        return this.broadcastBluetoothNetwork;
    }

    public List<FlutterDevice> getDevices() {
        return this.devices;
    }

    public List<FlutterGroup> getGroups() {
        return this.groups;
    }

    public List<Integer> getNeedAutoDisconnectProductIds() {
        return this.needAutoDisconnectProductIds;
    }

    public void setBroadcastBluetoothNetwork(Long broadcastBluetoothNetwork) {
        this.broadcastBluetoothNetwork = broadcastBluetoothNetwork;
    }

    public void setDevices(List<FlutterDevice> list) {
        this.devices = list;
    }

    public void setGroups(List<FlutterGroup> list) {
        this.groups = list;
    }
}
