/*
 * Lists the wiring modes and gates RGBCW support on the firmware check. isRgbcwEnabled simply
 * returns isAdvancedLed, so the two always agree for any implementation.
 */
package aa;

import com.welrerio.wifi.Model.SymphonyICTypeItem;

import java.util.ArrayList;

/**
 * A controller with colour and white outputs whose channel layout (wiring mode) can be chosen.
 */
public interface RgbcwDevice {

    /** The wiring modes offered for the device. */
    ArrayList<SymphonyICTypeItem> getSymphonyTypes();

    /** Whether the firmware is new enough to set the layout itself. */
    boolean isAdvancedLed();

    default boolean isRgbcwEnabled() {
        return isAdvancedLed();
    }
}
