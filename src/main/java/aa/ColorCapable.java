/*
 * Wraps the wiring accessors in colour-named defaults. The supported colours are the wiring
 * values, and calibration is offered exactly when wiring is selectable.
 */
package aa;

import java.util.ArrayList;

/**
 * A controller whose colour order (wiring) can be chosen and calibrated.
 */
public interface ColorCapable {

    /** The wiring values the device accepts. */
    ArrayList<Integer> getWiringValues();

    boolean isWiringSelectable();

    default ArrayList<Integer> getSupportedColors() {
        return getWiringValues();
    }

    default boolean supportsColorCalibration() {
        return isWiringSelectable();
    }
}
