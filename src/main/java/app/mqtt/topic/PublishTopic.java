/*
 * A publish topic that keeps one full topic string and a QoS. getTopic returns that string after
 * the inherited wildcard check on the base levels.
 */
package app.mqtt.topic;

import org.fusesource.mqtt.client.QoS;

public class PublishTopic extends MqttTopic {
    private String topic;

    public PublishTopic(String topic, QoS qos) {
        super("", "", qos);
        this.topic = topic;
    }

    public String getTopic() {
        if(this.isWildcard()) {
            throw new IllegalArgumentException("publish topic is illegal.");
        }
        return this.topic;
    }
}
