/*
 * Maps the switch-style queries onto the channel preferences. isSwitchable returns isCctAble and
 * isAccessAllowed returns hasChannelSettings, so implementers supply only those two.
 */
package aa;

/**
 * A colour controller whose extra white (CCT) channel can be switched on per device.
 */
public interface SwitchableDeviceInfo {

    /** Whether the white channel is enabled for this device (a per-device preference). */
    boolean isCctAble();

    /** Whether the device has the channel setting at all. */
    boolean hasChannelSettings();

    default boolean isSwitchable() {
        return isCctAble();
    }

    default boolean isAccessAllowed() {
        return hasChannelSettings();
    }
}
