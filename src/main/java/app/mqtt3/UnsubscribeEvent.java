package app.mqtt3;

/**
 * Marker payload with no data, posted after an unsubscribe.
 */
public class UnsubscribeEvent {
}
