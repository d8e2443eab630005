/*
 * Covers older modules, which report no extended features, no version checks and no new commands.
 * Only the AK001-ZJ2 id prefix switches on the new protocol and the ZJ2 flag, which for those ids
 * makes the base needsCmdMode false.
 */
package com.welrerio.wifi.Device.ModuleType;

import android.util.Log;

public class ModuleType_ZG_OLD extends BaseModuleType {
    public ModuleType_ZG_OLD(String str) {
        super(str);
    }

    @Override
    public boolean hasExtendedFeatures() {
        return false;
    }

    @Override
    public boolean isNewProtocol() {
        // Logs the module id on every call.
        Log.d("TAG", "old moduleId:" + this.moduleId);
        return this.moduleId.startsWith("AK001-ZJ2");
    }

    @Override
    public boolean isSpecialModule() {
        return false;
    }

    @Override
    public boolean isVariantOne() {
        return false;
    }

    @Override
    public boolean isVersionAtLeast10() {
        return false;
    }

    @Override
    public boolean isZgJ2Module() {
        return this.moduleId.startsWith("AK001-ZJ2");
    }

    @Override
    public boolean supportsNewCommands() {
        return false;
    }
}
