package com.welrerio.wifi.Device.ModuleType;

import java.io.Serializable;

/**
 * Capability probe parsed from the module id string. It is Serializable, so fields persist with
 * the device.
 */
public abstract class BaseModuleType implements Serializable {
    public String moduleId;
    public String subVersion;
    public int versionNumber;

    public BaseModuleType() {
    }

    /**
     * With this constructor, subVersion is empty and the version is 0 until a subclass parses the
     * id.
     */
    public BaseModuleType(String str) {
        this.moduleId = str;
        this.subVersion = "";
        this.versionNumber = 0;
    }

    public String getModuleId() {
        return this.moduleId;
    }

    public abstract boolean hasExtendedFeatures();

    public abstract boolean isNewProtocol();

    public abstract boolean isSpecialModule();

    public abstract boolean isVariantOne();

    /**
     * Defaults to false. Only subclasses that parse a version override it.
     */
    public boolean isVersionAtLeast11() {
        return false;
    }

    public abstract boolean isVersionAtLeast10();

    public abstract boolean isZgJ2Module();

    public abstract boolean supportsNewCommands();

    /**
     * Order in which online devices are picked to answer for a group (lower first); every module
     * has the same, so the first online device is picked.
     */
    public int priority;

    public String getId() {
        return this.moduleId;
    }

    /**
     * Whether AT commands over UDP 48899 need the HF-A11ASSISTHREAD / +ok handshake first: the
     * HF-LPB100 and RDA modules do, the maker's own AK001-ZJ2 modules take the commands directly.
     */
    public boolean needsCmdMode() {
        return !isZgJ2Module();
    }

    public boolean getModuleParam() {
        return needsCmdMode();
    }

    public boolean getCode() {
        return needsCmdMode();
    }

    public boolean isSocketEnabled() {
        return needsCmdMode();
    }

    /** Framed commands carry protocol version 2 from module version 10 on (the buffered link). */
    public boolean isRgbw() {
        return isVersionAtLeast10();
    }

    /** Versioned AK001-ZJ2 modules, whose firmware version can be compared for an update. */
    public boolean supportsOta() {
        return supportsNewCommands();
    }

    /** Module version 11 and later take a server token with the cloud socket. */
    public boolean supportsToken() {
        return isVersionAtLeast11();
    }

    public boolean isEnabled() {
        return supportsToken();
    }

    /** Module version 10 and later keep a log the app can read back. */
    public boolean isDeviceLogSupported() {
        return isVersionAtLeast10();
    }

    /** Modules that answer AT commands on the LAN once set up (those with extended features). */
    public boolean isAtSupported() {
        return hasExtendedFeatures();
    }
}
