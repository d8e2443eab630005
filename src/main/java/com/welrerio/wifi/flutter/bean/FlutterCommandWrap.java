/*
 * Turns one CommInfo message into the fields the sender routes on: target device, raw command
 * bytes, reply count, immediate flag and an optional fixed channel.
 */
package com.welrerio.wifi.flutter.bean;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import util.HexUtils;

public class FlutterCommandWrap {
    private static final String PARAM_CMD_HEX = "hex";
    private static final String PARAM_CMD_RESPONSE_COUNT = "responseCount";

    private boolean isImmediately;
    private byte[] data;
    private BaseDeviceInfo deviceInfo;
    private CommunicationChannels channel;
    private int responseCount;

    public FlutterCommandWrap(BaseDeviceInfo deviceInfo, ControlMessages.CommInfo commItem) {
        this.deviceInfo = deviceInfo;
        isImmediately = commItem.getIsImmediately();
        // Parsed through Double, so a value like 2.0 becomes 2 and a fraction truncates, for
        // example 2.7 gives 2; a missing entry gives 0.
        Object o = commItem.getCmd().get(PARAM_CMD_RESPONSE_COUNT);
        responseCount = o == null ? 0 : (int)  Double.parseDouble(o.toString());
        // With no hex entry, data stays null, and the sender drops the command.
        o = commItem.getCmd().get(PARAM_CMD_HEX);
        if (o != null) {
            data = HexUtils.hexToBytes((String) o);
        }
        // Exact, case-sensitive match on the enum name; no match leaves channel null, so routing
        // falls back to the connection status.
        CommunicationChannels[] array = CommunicationChannels.values();
        for (CommunicationChannels value : array) {
            if (value.name().equals(commItem.getCommunicationChannel())) {
                channel =  value;
                break;
            }
        }
    }

    public CommunicationChannels getChannel() {
        return channel;
    }

    public byte[] getData() {
        return data;
    }

    public BaseDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public boolean isImmediately() {
        return isImmediately;
    }
}
