/*
 * Managed service contract for sending command lists to the current device session over MQTT and
 * for registering session, device-state and client-state listeners.
 */
package app.mqtt2;

import app.service.ManagedService;
import app.core.SessionListener;

import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;

import java.util.List;

public interface MqttControl extends ManagedService {
    void addSessionListener(SessionListener<DeviceSession> sessionListener);

    boolean publish(List<MqttCommand> commands);

    boolean publishWithCallback(List<MqttCommand> commands, ResponseCallback callback);

    void setSession(DeviceSession deviceSession);

    void setDeviceStateListener(DeviceStateListener deviceStateListener);

    void setClientStateListener(ClientStateListener clientStateListener);

    /**
     * Per-request hook: filter picks the responses that belong to the request, and then either
     * onReceiveFinish or onTimeOut reports the outcome.
     */
    interface ResponseCallback {
        boolean filter(MqttDeviceResponse response);

        void onReceiveFinish();

        void onTimeOut();
    }
}
