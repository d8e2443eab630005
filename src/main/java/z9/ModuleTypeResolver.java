/*
 * Chooses between two module type classes from the id text alone, and makes a new instance on each
 * call.
 */
package z9;

import com.welrerio.wifi.Device.ModuleType.BaseModuleType;
import com.welrerio.wifi.Device.ModuleType.ModuleType_ZG_2_0;
import com.welrerio.wifi.Device.ModuleType.ModuleType_ZG_OLD;

/**
 * Picks the module type class for a module id. "AK001-ZJ2" ids that carry a sub-version character
 * at index 10 and a decimal version after it (e.g. "AK001-ZJ2145": sub-version 4, version 5) are
 * ModuleType_ZG_2_0; every other id, including a null one, is a legacy ModuleType_ZG_OLD.
 */
public class ModuleTypeResolver {

    private static final String ZJ2_PREFIX = "AK001-ZJ2";

    public static BaseModuleType resolve(String moduleId) {
        // "AK001-ZJ2" alone has 9 characters, which gives -2 digits, so it falls through to
        // ModuleType_ZG_OLD.
        if (moduleId != null && moduleId.startsWith(ZJ2_PREFIX) && hasVersionSuffix(moduleId)) {
            return new ModuleType_ZG_2_0(moduleId);
        }
        return new ModuleType_ZG_OLD(moduleId);
    }

    // ModuleType_ZG_2_0 parses the characters from index 11 as an int, so they must be 1-9 digits
    private static boolean hasVersionSuffix(String moduleId) {
        // The version starts at index 11, so "AK001-ZJ2145" (12 characters) has one digit. At most
        // nine digits keeps the number below Integer.MAX_VALUE. The character at index 10 is not
        // checked.
        int digits = moduleId.length() - 11;
        if (digits < 1 || digits > 9) {
            return false;
        }
        for (int i = 11; i < moduleId.length(); i++) {
            if (!Character.isDigit(moduleId.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
