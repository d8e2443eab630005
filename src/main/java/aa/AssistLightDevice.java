/*
 * Exposes an assist light through paired accessor names. Each default method forwards to one
 * abstract method, so implementers supply only isAssistOn, setPowerFlag and onStatusChanged.
 */
package aa;

/** A ceiling light with an extra assist light that has its own level and on/off flag. */
public interface AssistLightDevice {

    boolean isAssistOn();

    void setPowerFlag(boolean on);

    /** Stores the assist level; a level above 0 also turns the assist light on. */
    void onStatusChanged(int level);

    default boolean getAssistOn() {
        return isAssistOn();
    }

    default void setAssistOn(boolean on) {
        setPowerFlag(on);
    }

    default void setAssistValue(int level) {
        onStatusChanged(level);
    }
}
