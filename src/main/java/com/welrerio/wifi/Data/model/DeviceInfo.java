package com.welrerio.wifi.Data.model;

import com.welrerio.wifi.Device.ModuleType.BaseModuleType;

import java.io.Serializable;

import z9.ModuleTypeResolver;

public class DeviceInfo implements Serializable {

    /**
     * Defaults to zero until setSortIndex is called.
     */
    int sortIndex=0;
    public int getSortIndex(){return  sortIndex;}
    String macAddress;

    public String getMacAddress(){
        return macAddress;
    }

    int deviceType;

    public int getDeviceType() {
        return deviceType;
    }

    String firmwareVersion;

    public String getFirmwareVersion(){
        return firmwareVersion;
    }

    int ledVersion;
    public int getLedVersion() {
        return ledVersion;
    }

    BaseModuleType moduleType;

    public BaseModuleType getModuleType(){
        return moduleType;
    }

    String deviceName;
    public String getDeviceName(){return deviceName;}

    boolean selected;
    public boolean isSelected(){return selected;}
    public void setSelected(boolean selected){this.selected=selected;}

    public void setSortIndex(int newValue){sortIndex=newValue;}
    public void setMacAddress(String newValue){macAddress=newValue;}
    public void setDeviceType(int newValue){deviceType=newValue;}

    public void setFirmwareVersion(String newValue){firmwareVersion=newValue;}
    public void setLedVersion(int newValue){ledVersion=newValue;}

    public void setModuleType(String newValue){
        // The raw module name is resolved once here, so getModuleType returns the resolved object
        // rather than the string passed in.
        moduleType=ModuleTypeResolver.resolve(newValue);
    }

    public void setDeviceName(String newValue){deviceName=newValue;}

    /** How the device is reached: 0 Wi-Fi and cloud (the default, as found on the LAN), 1 Wi-Fi, cloud and BLE, 2 BLE only. */
    int connectionType;
    public int getConnectionType(){return connectionType;}
    public void setConnectionType(int newValue){connectionType=newValue;}

    /** The setup state the device was stored with (e.g. 2 once added by QR code). */
    int state;
    public int getState(){return state;}
    public void setState(int newValue){state=newValue;}

    boolean inGroup;
    public boolean isInGroup(){return inGroup;}
    public void setInGroup(boolean newValue){inGroup=newValue;}

    /** The product id is the device type. */
    public int getProductId(){return deviceType;}

    public String getModuleId(){return moduleType != null ? moduleType.moduleId : null;}

    /**
     * The device's id (its MAC), which this model keeps in deviceName.
     */
    public String getDeviceId(){return deviceName;}
    public String getId(){return deviceName;}
    public int getVersion(){return ledVersion;}

    /**
     * Devices kept here were added over Wi-Fi; a BLE version is never stored, so it stays 0.
     */
    int bleVersion;
    public int getBleVersion(){return bleVersion;}
}
