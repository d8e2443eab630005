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
}
