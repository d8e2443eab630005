/*
 * Empty marker payload posted by MqttConnectionManager when a client reports failure.
 */
package app.mqtt3;

public class FailureEvent {
}
