/*
 * Checked exception built only from an underlying cause, which it hands straight to Exception.
 */
package com.welrerio.wifi.mqtt.execption;

public class MqttConnectException extends Exception {
    public MqttConnectException(Throwable cause) {
        super(cause);
    }
}
