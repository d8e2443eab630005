/*
 * Parses the version of newer ZJ2-family modules from the module id and answers the capability
 * questions from it. Because isZgJ2Module is true, the base class's needsCmdMode and the checks
 * built on it are false for these modules.
 */
package com.welrerio.wifi.Device.ModuleType;

import android.text.TextUtils;

public class ModuleType_ZG_2_0 extends BaseModuleType {
    public ModuleType_ZG_2_0(String str) {
        super(str);
        // The id must be at least 11 characters long, or substring throws. Character 10 is the
        // sub-version, and everything after it must be digits or parseInt throws; an empty tail
        // keeps versionNumber 0.
        this.subVersion = this.moduleId.substring(10, 11);
        String substring = this.moduleId.substring(11);
        if (!TextUtils.isEmpty(substring)) {
            this.versionNumber = Integer.parseInt(substring);
        }
    }

    @Override
    public boolean hasExtendedFeatures() {
        // Example: sub-version 0 qualifies from version 1, while sub-version 2 needs version 4.
        return this.versionNumber >= 4 || (this.subVersion.equalsIgnoreCase("0") && this.versionNumber >= 1) || isVariantOne();
    }

    @Override
    public boolean isNewProtocol() {
        return true;
    }

    @Override
    public boolean isSpecialModule() {
        return false;
    }

    @Override
    public boolean isVariantOne() {
        return this.subVersion.equalsIgnoreCase("1");
    }

    @Override
    public boolean isVersionAtLeast11() {
        return this.versionNumber >= 11;
    }

    @Override
    public boolean isVersionAtLeast10() {
        return this.versionNumber >= 10;
    }

    @Override
    public boolean isZgJ2Module() {
        return true;
    }

    @Override
    public boolean supportsNewCommands() {
        return true;
    }
}
