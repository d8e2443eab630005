/*
 * Gives generic names to device getters through default methods: mode reads getSpeed, point count
 * reads the inherited getCombinedValue, active reads isSettleMode, and both page getters return
 * getSettingActivityClass. An implementer supplies only the three abstract methods and what
 * BeadsDeviceInfo requires.
 */
package device;

import aa.BeadsDeviceInfo;

/**
 * A "symphony" (addressable pixel) controller of the new generation: its mode, point count and
 * settings page.
 */
public interface SymphonyControl extends BeadsDeviceInfo {

    /** The dynamic mode number kept in the device state. */
    int getSpeed();

    boolean isSettleMode();

    /** The activity that edits the point count, wiring and sorting. */
    Class<?> getSettingActivityClass();

    default int getMode() {
        return getSpeed();
    }

    default int getPointCount() {
        return getCombinedValue();
    }

    default boolean isActive() {
        return isSettleMode();
    }

    default Class<?> getSettingPageClass() {
        return getSettingActivityClass();
    }

    default Class<?> getControlActivity() {
        return getSettingActivityClass();
    }
}
