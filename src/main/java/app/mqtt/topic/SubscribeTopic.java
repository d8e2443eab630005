/*
 * A subscribe topic whose two levels and QoS are passed straight to MqttTopic.
 */
package app.mqtt.topic;

import org.fusesource.mqtt.client.QoS;

public class SubscribeTopic extends MqttTopic {
    public SubscribeTopic(String firstTopic, String secondTopic, QoS qos) {
        super(firstTopic, secondTopic, qos);
    }
}
