/*
 * Empty marker payload posted by MqttConnectionManager when a client disconnects.
 */
package app.mqtt3;

public class DisconnectEvent {
}
