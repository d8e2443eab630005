/*
 * Reports a white channel only for implementations that also implement CctControlDevice. No other
 * state decides the answer.
 */
package aa;

/**
 * A light whose colour channels are driven one by one (RGB, RGBW, RGBCW controllers and bulbs).
 */
public interface ChannelDevice {

    /**
     * Whether the device has a white channel besides the colour ones: the channel devices that
     * also take colour-temperature commands have one.
     */
    default boolean supportsWhite() {
        return this instanceof CctControlDevice;
    }
}
