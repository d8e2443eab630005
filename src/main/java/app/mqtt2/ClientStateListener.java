/*
 * Callback that receives changes of the MQTT client's connection state.
 */
package app.mqtt2;

import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttClientState;

public interface ClientStateListener {
    void onClientStateChanged(MqttClientState state);
}
