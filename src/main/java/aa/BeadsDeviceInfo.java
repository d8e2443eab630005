/*
 * Keeps an LED strip's point count as one combined value. The point, bead and sub-mode setters and
 * getSubMode all forward to it, so they read and write the same number.
 */
package aa;

/**
 * A strip of addressable LEDs ("beads"): the device keeps the number of points in its state.
 */
public interface BeadsDeviceInfo {

    /** The point count stored in the device state, 0 without a state. */
    int getCombinedValue();

    void setCombinedValue(int value);

    default void setPointCount(int count) {
        setCombinedValue(count);
    }

    default void setBeadsCount(int count) {
        setCombinedValue(count);
    }

    default int getSubMode() {
        return getCombinedValue();
    }

    default void setSubMode(int count) {
        setCombinedValue(count);
    }
}
