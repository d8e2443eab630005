/*
 * Static mappers that copy native device and group models into the message beans sent to Flutter.
 * Wi-Fi devices (BaseDeviceInfo) become DeviceAgreementBean or DeviceInfoBase. BLE library devices
 * become NativeSearchDevice during search, or DeviceAgreementBean once paired with a
 * FlutterDevice, and groups become GroupAgreementBean. Both BLE paths branch on ZGHBDevice versus
 * NonConnectHBDevice and share createBleProperty for their extra property map. State bytes are
 * chosen from device status, with a shared empty array standing for offline.
 */
package com.welrerio.wifi.flutter.data;

import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.hagallbjarkan.device.NonConnectHBDevice;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceState2Switch;
import com.welrerio.wifi.flutter.bean.CommunicationChannels;
import com.welrerio.wifi.flutter.bean.ConnectionStatus;
import com.welrerio.wifi.flutter.bean.ble.BleDevice;
import com.welrerio.wifi.flutter.bean.ble.FlutterAppData;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.DeviceProvisionMessages;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.Messages;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import util.HexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.scene2.DeviceGroup;

/**
 * 原生数据转成给flutter的
 */
public class DataTransformationToFlutter {
    /**
     * Maps a Wi-Fi device. The MAC doubles as the id, the entity type is always TCP_WIFI, and both
     * channel lists are derived from the local and remote connection status.
     */
    public static ControlMessages.DeviceAgreementBean transFormationFromBaseDevice(BaseDeviceInfo deviceInfo) {
        ControlMessages.DeviceAgreementBean bean = new ControlMessages.DeviceAgreementBean();
        bean.setDeviceType((long) deviceInfo.getDeviceType());
        bean.setId(deviceInfo.getMacAddress());
        bean.setEntityType(ENTITY_TYPE);
        bean.setMacAddress(deviceInfo.getMacAddress());
        bean.setName(deviceInfo.getName());
        bean.setProductId((long) deviceInfo.getDeviceInfo().getProductId());
        if (deviceInfo.getDeviceState() != null) {
            // A two-state switch gets a fixed three-byte state built from its on flag, e.g. on
            // gives "810023", i.e. {0x81, 0x00, 0x23}. Any other state type sends its raw bytes,
            // and a null state leaves stateData unset.
            if (deviceInfo.getDeviceState() instanceof DeviceState2Switch) {
                String stateData = "8100";
                stateData += deviceInfo.isStateOn() ? "23" : "24";
                bean.setStateData(HexUtils.hexToBytes(stateData));
            } else {
                bean.setStateData(deviceInfo.getDeviceState().getRawData());
            }
        }
        bean.setVersion((long) deviceInfo.getLedVersion());
        HashMap<String, Object> property = new HashMap<>();
        property.put("moduleID", deviceInfo.getModuleType().moduleId);
        property.put("firmwareVer", deviceInfo.getFirmwareVer());
        bean.setProperty(property);

        List<String> localCommunicationChannels = new ArrayList<>();
        // Each local status maps to its channels: BLE only, TCP only, or both for
        // OnlineLocal_Wifi_BLE. Any other status gives an empty list.
        if (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            localCommunicationChannels.add(CommunicationChannels.BLE.name());
        } else if (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            localCommunicationChannels.add(CommunicationChannels.TCP.name());
        } else if (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_Wifi_BLE) {
            localCommunicationChannels.add(CommunicationChannels.BLE.name());
            localCommunicationChannels.add(CommunicationChannels.TCP.name());
        }
        bean.setLocalCommunicationChannels(new ArrayList<>(localCommunicationChannels));

        List<String> remoteCommunicationChannels = new ArrayList<>();
        // When the device is remote-online, HTTP is always offered, and MQTT is added ahead of it
        // only if MQTT control is enabled globally, giving [MQTT, HTTP] or [HTTP].
        if (deviceInfo.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
            if (ConnectionManager.getCurrent().isMqttControlEnable()) {
                remoteCommunicationChannels.add(CommunicationChannels.MQTT.name());
            }
            remoteCommunicationChannels.add(CommunicationChannels.HTTP.name());
        }
        bean.setRemoteCommunicationChannels(new ArrayList<>(remoteCommunicationChannels));
        return bean;
    }

    /**
     * Entity types sent to Flutter: TCP_WIFI for Wi-Fi devices and native groups, BLE for
     * connectable devices, and BROADCAST_BLUE for broadcast-only ones.
     */
    public final static String ENTITY_TYPE = "TCP_WIFI";
    public final static String ENTITY_TYPE_BLE = "BLE";
    public final static String ENTITY_TYPE_BROADCAST_BLUE = "BROADCAST_BLUE";
    /**
     * Shared zero-length state used wherever a BLE device is unpaired, offline or has no stored
     * state.
     */
    private static final byte[] OFFLINE_STATE_DATA = {};

    /**
     * Group members are listed by MAC address, in the order the group returns them.
     */
    public static ControlMessages.GroupAgreementBean transFormationFromGroupInfo(DeviceGroup group) {
        ControlMessages.GroupAgreementBean bean = new ControlMessages.GroupAgreementBean();
        bean.setEntityType(ENTITY_TYPE);
        bean.setId(group.getUniId());
        bean.setName(group.getName());
        List<String> lt = new ArrayList<>();
        for (BaseDeviceInfo info : group.getDevices()) {
            lt.add(info.getMacAddress());
        }
        bean.setGroupDeviceIds(new ArrayList<>(lt));
        return bean;
    }

    /**
     * Copies a stored Flutter group field by field. Its property is always a new empty map.
     */
    public static ControlMessages.GroupAgreementBean transFormationFlutterGroup(FlutterAppData.FlutterGroup group) {
        ControlMessages.GroupAgreementBean bean = new ControlMessages.GroupAgreementBean();
        bean.setEntityType(group.getEntityType());
        bean.setId(group.getGroupId());
        bean.setProperty(new HashMap<>());
        bean.setGroupDeviceIds(new ArrayList<>(group.getGroupDevices()));
        bean.setName(group.getName());
        return bean;
    }

    /**
     * Maps a scanned BLE device for the provisioning flow. Any type other than ZGHBDevice or
     * NonConnectHBDevice throws RuntimeException.
     */
    public static DeviceProvisionMessages.NativeSearchDevice transFormationFromBaseDevice(BaseDevice e) {
        DeviceProvisionMessages.NativeSearchDevice device = new DeviceProvisionMessages.NativeSearchDevice();
        final String macAddress = e.getMacAddress();
        if (e instanceof ZGHBDevice) {
            ZGHBDevice hbDevice = (ZGHBDevice) e;
            device.setName(hbDevice.getDeviceName());
            device.setEntityType(ENTITY_TYPE_BLE);
            device.setMacAddress(macAddress);
            device.setFirmwareVer((long) hbDevice.getFirmwareVer());
            device.setProductId((long) hbDevice.getProductId());

        } else if (e instanceof NonConnectHBDevice) {
            NonConnectHBDevice hbDevice = (NonConnectHBDevice) e;
            // The MAC without colons serves as the name, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "AABBCCDDEEFF".
            device.setName(macAddress.replace(":", ""));
            device.setEntityType(ENTITY_TYPE_BROADCAST_BLUE);
            device.setMacAddress(macAddress);
            device.setFirmwareVer((long) hbDevice.getFirmwareId());
            device.setProductId((long) hbDevice.getProductId());
        } else {
            throw new RuntimeException("Can't resolve device: " + e);
        }
        // No FlutterDevice is passed here, so only the library fields go into the detail map.
        device.setDetail(createBleProperty(e, null));
        return device;
    }

    /**
     * Builds the bean for a stored BLE device. Identity always comes from the FlutterDevice, while
     * version, state and channels come from the live library device.
     */
    public static ControlMessages.DeviceAgreementBean transFormationBleDevice(BleDevice e) {
        ControlMessages.DeviceAgreementBean bean = new ControlMessages.DeviceAgreementBean();
        final BaseDevice baseDevice = e.getLibDevice();
        final FlutterAppData.FlutterDevice device = e.getFlutterDevice();
        bean.setId(device.getId());
        bean.setMacAddress(device.getMac());
        bean.setName(device.getName());
        bean.setDeviceType((long) device.getDeviceType());
        bean.setProductId((long) device.getProductId());
        bean.setEntityType(device.getEntityType());
        // Without a library device the bean reports version -1, empty state and no channels, with
        // property and attributes left unset. A library type other than the two handled below also
        // gets only the identity fields.
        if (baseDevice == null) {
            bean.setVersion(-1L);
            bean.setStateData(OFFLINE_STATE_DATA);
            bean.setRemoteCommunicationChannels(new ArrayList<>());
            bean.setLocalCommunicationChannels(new ArrayList<>());
        } else if (baseDevice instanceof ZGHBDevice) {
            ZGHBDevice hbDevice = (ZGHBDevice) baseDevice;
            bean.setVersion((long) hbDevice.getLedVersion());
            List<String> localCommunicationChannels = new ArrayList<>();
            // OFFLINE and DISCONNECT both give empty state and no local channel. Any other status
            // offers BLE and sends the last stored state, or empty state if none is stored.
            if (hbDevice.isStatus() == Status.OFFLINE || hbDevice.isStatus() == Status.DISCONNECT) {
                bean.setStateData(OFFLINE_STATE_DATA);
            } else {
                localCommunicationChannels.add(CommunicationChannels.BLE.name());
                bean.setStateData(hbDevice.getState() == null ? OFFLINE_STATE_DATA : hbDevice.getState());
            }
            bean.setLocalCommunicationChannels(new ArrayList<>(localCommunicationChannels));
            // Attributes carry the status name under "state", e.g. OFFLINE gives "OFFLINE". A null
            // status leaves the map empty.
            Map extraStatus = new HashMap();
            if (baseDevice.isStatus() != null) {
                extraStatus.put("state", baseDevice.isStatus().name());
            }
            bean.setRemoteCommunicationChannels(new ArrayList<>());
            bean.setProperty(createBleProperty(baseDevice, e.getFlutterDevice()));
            bean.setAttributes(new HashMap<>(extraStatus));
        } else if (baseDevice instanceof NonConnectHBDevice) {//无监听无反馈
            NonConnectHBDevice hbDevice = (NonConnectHBDevice) baseDevice;
            // Version is read from byte 4 of the params; missing or short params give version -1.
            final byte[] versionParams = hbDevice.getParams();
            // Java bytes are signed, so a byte from 0x80 up becomes a negative version, e.g. 0x90
            // gives -112.
            bean.setVersion(versionParams != null && versionParams.length > 4 ? (long) versionParams[4] : -1L);
            List<String> localCommunicationChannels = new ArrayList<>();
            // Only OFFLINE counts as offline here. It yields nine zero bytes instead of the shared
            // empty array, and no broadcast channel.
            if (hbDevice.isStatus() != Status.OFFLINE) {
                bean.setStateData(hbDevice.getParams() == null ? OFFLINE_STATE_DATA : hbDevice.getParams());
                localCommunicationChannels.add(CommunicationChannels.BROADCAST_BLUETOOTH.name());
            } else {
                bean.setStateData(new byte[9]);
            }
            bean.setRemoteCommunicationChannels(new ArrayList<>());
            bean.setLocalCommunicationChannels(new ArrayList<>(localCommunicationChannels));
            bean.setProperty(createBleProperty(baseDevice, e.getFlutterDevice()));
        }

        return bean;
    }

    /**
     * Collects type-specific library fields, then copies every FlutterDevice property on top. A
     * Flutter key such as firmwareId therefore replaces the library value of the same name.
     */
    private static HashMap<Object, Object> createBleProperty(BaseDevice e, FlutterAppData.FlutterDevice flutterDevice) {
        HashMap<Object, Object> property = new HashMap<>();
        if (e instanceof NonConnectHBDevice) {
            NonConnectHBDevice hbDevice = (NonConnectHBDevice) e;
            property.put("firmwareId", hbDevice.getFirmwareId());
            property.put("meshAddress", hbDevice.getMeshAddress());
            property.put("networkId", hbDevice.getNetworkId());
            property.put("sn", hbDevice.getSn());
            property.put("opCode", hbDevice.getOpCode());
            // The params bytes are stored as hex text, not as a byte array.
            property.put("params", HexUtils.bytesToHex(hbDevice.getParams()));
        } else if (e instanceof ZGHBDevice) {
            ZGHBDevice hbDevice = (ZGHBDevice) e;
            property.put("sta", hbDevice.getSta());
            property.put("firmwareId", hbDevice.getFirmwareFlag());
            property.put("manufacturer", hbDevice.getManufacturer());
            property.put("bleVersion", hbDevice.getBleVersion());
            property.put("ledVersion", hbDevice.getLedVersion());
            property.put("rfu", hbDevice.getRfu());
        }
        if (flutterDevice != null) {
            final HashMap<String, Object> f1 = new HashMap<>(flutterDevice.getProperty());
            for (String key : f1.keySet()) {
                property.put(key, f1.get(key));
            }
        }
        return property;
    }

    /**
     * Converts each entry in list order through transFormationFromDevice.
     */
    public static List<Messages.DeviceInfoBase> transFormationFromDeviceList(ArrayList<BaseDeviceInfo> v) {
        ArrayList<Messages.DeviceInfoBase> list = new ArrayList<>();
        for (BaseDeviceInfo e : v) {
            final Messages.DeviceInfoBase deviceInfoBase = transFormationFromDevice(e);
            list.add(deviceInfoBase);
        }
        return list;
    }


    public static Messages.DeviceInfoBase transFormationFromDevice(BaseDeviceInfo e) {
        Messages.DeviceInfoBase deviceInfo = new Messages.DeviceInfoBase();
        // All three local-online statuses collapse to OnlineLocal, and Connecting counts as
        // OffLine. A status not listed here leaves the connection status unset.
        switch (e.getConnectionStatus()) {
            case OnlineLocal_BLE:
            case OnlineLocal_Wifi_BLE:
            case OnLineLocal_Wifi:
                deviceInfo.setConnectionStatus(ConnectionStatus.OnlineLocal.getValue());
                break;
            case OnLineRemoteOnly:
                deviceInfo.setConnectionStatus(ConnectionStatus.OnLineRemote.getValue());
                break;
            case OffLine:
            case Connecting:
                deviceInfo.setConnectionStatus(ConnectionStatus.OffLine.getValue());
                break;
        }
        deviceInfo.setDeviceType((long) e.getDeviceType());
        deviceInfo.setMacAddress(e.getMacAddress());
        // A missing state is replaced by an InitEmpty DeviceState, so the state mapping always has
        // an object to read.
        deviceInfo.setDeviceState(transFormationFromDeviceState(e.getDeviceState() != null
                ? e.getDeviceState() : new DeviceState(DeviceState.StateDataFromType.InitEmpty)));
        return deviceInfo;
    }

    public static Messages.DeviceState transFormationFromDeviceState(DeviceState deviceState) {
        Messages.DeviceState _deviceState = new Messages.DeviceState();
        _deviceState.setIsOpen(deviceState.isOn());
        // Each field is masked with 0xff, keeping only its low eight bits as 0..255, so a byte
        // holding -1 becomes 255.
        _deviceState.setValue1((long) (deviceState.commandFlag & 0xff));
        _deviceState.setValue2((long) (deviceState.extraCount & 0xff));
        _deviceState.setValue3((long) (deviceState.extraByte & 0xff));
        _deviceState.setValue4((long) (deviceState.red & 0xff));
        _deviceState.setValue5((long) (deviceState.green & 0xff));
        _deviceState.setValue6((long) (deviceState.blue & 0xff));
        _deviceState.setValue7((long) (deviceState.cctValue & 0xff));
        _deviceState.setValueKeep1((long) (deviceState.brightness & 0xff));
        _deviceState.setValueKeep2((long) (deviceState.coolWhite & 0xff));
        return _deviceState;
    }

}
