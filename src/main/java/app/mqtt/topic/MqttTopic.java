/*
 * Base for MQTT topics made of two levels plus a QoS. getName joins the levels with "/", and
 * isWildcard reports whether either level is exactly "#".
 */
package app.mqtt.topic;

import org.fusesource.mqtt.client.QoS;

public abstract class MqttTopic {
    protected String firstTopic;
    protected QoS qos;
    protected String secondTopic;

    public MqttTopic(String firstTopic, String secondTopic, QoS qos) {
        this.firstTopic = firstTopic;
        this.secondTopic = secondTopic;
        this.qos = qos;
    }

    public QoS getQos() {
        return this.qos;
    }

    /** The topic as subscribed: both levels joined by "/". */
    public String getName() {
        return this.firstTopic + "/" + this.secondTopic;
    }

    public boolean isWildcard() {
        return this.firstTopic.equals("#") || this.secondTopic.equals("#");
    }
}
