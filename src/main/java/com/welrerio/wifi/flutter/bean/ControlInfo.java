/*
 * Holds the settings for one control target: its ID and name, an exeType string, whether group
 * commands are enabled, the devices with their agreement data, and separate channel lists for
 * local and remote use. The constructor and setters store every list by reference, so later edits
 * by the caller show here. @Keep stops code shrinking from removing or renaming the class.
 */
package com.welrerio.wifi.flutter.bean;

import androidx.annotation.Keep;

import com.welrerio.wifi.flutter.plugin.send_command.generate.ControlMessages;

import java.util.List;

@Keep
public class ControlInfo {

    List<ControlMessages.DeviceAgreementBean> controlDevices;
    String controlId;
    String controlName;
    /**
     * Kept as a plain string; the nested ExeType enum lists GROUP and DEVICE, but no code in this
     * class converts between the two.
     */
    String exeType;
    boolean enableGroupCommand;
    List<String> localCommunicationChannels;
    List<String> remoteCommunicationChannels;
    List<String> controlDeviceIds;

    /**
     * All seven arguments are stored as given; null lists are accepted and come back unchanged
     * from the getters.
     */
    public ControlInfo(String controlId, String controlName, String exeType, boolean enableGroupCommand, List<ControlMessages.DeviceAgreementBean> controlDevices, List<String> localCommunicationChannels, List<String> remoteCommunicationChannels) {
        this.controlId = controlId;
        this.controlName = controlName;
        this.exeType = exeType;
        this.enableGroupCommand = enableGroupCommand;
        this.controlDevices = controlDevices;
        this.localCommunicationChannels = localCommunicationChannels;
        this.remoteCommunicationChannels = remoteCommunicationChannels;
    }

    public List<ControlMessages.DeviceAgreementBean> getControlDevices() {
        return controlDevices;
    }

    public String getControlId() {
        return controlId;
    }

    public String getExeType() {
        return exeType;
    }

    public List<String> getLocalCommunicationChannels() {
        return localCommunicationChannels;
    }

    public List<String> getRemoteCommunicationChannels() {
        return remoteCommunicationChannels;
    }

    public boolean isEnableGroupCommand() {
        return enableGroupCommand;
    }

    public void setControlDevices(List<ControlMessages.DeviceAgreementBean> controlDevices) {
        this.controlDevices = controlDevices;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setEnableGroupCommand(boolean enableGroupCommand) {
        this.enableGroupCommand = enableGroupCommand;
    }

    public void setExeType(String exeType) {
        this.exeType = exeType;
    }

    public void setLocalCommunicationChannels(List<String> localCommunicationChannels) {
        this.localCommunicationChannels = localCommunicationChannels;
    }

    public void setRemoteCommunicationChannels(List<String> remoteCommunicationChannels) {
        this.remoteCommunicationChannels = remoteCommunicationChannels;
    }

    /**
     * Only the names GROUP and DEVICE are defined; exeType itself is never checked against them
     * here.
     */
    public enum ExeType {
        GROUP,
        DEVICE
    }
}
