/*
 * Reports RGB output exactly when isAdvancedLed returns true, with no other check.
 */
package aa;

/** A controller with RGB outputs. */
public interface RgbSupported {

    /** Whether the firmware is new enough to set the layout itself. */
    boolean isAdvancedLed();

    default boolean hasRgbOutput() {
        return isAdvancedLed();
    }
}
