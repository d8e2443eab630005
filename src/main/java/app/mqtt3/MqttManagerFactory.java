/*
 * Creates a new MqttManager on every call; nothing is cached or shared.
 */
package app.mqtt3;

public final class MqttManagerFactory {

    private MqttManagerFactory() {
    }

    public static MqttManager create() {
        return new MqttManager();
    }
}
