/*
 * Callback that receives device online and state uploads parsed from MQTT messages.
 */
package app.mqtt2;

import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceStateUpload;

public interface DeviceStateListener {
    void onDeviceStateUpload(MqttDeviceStateUpload state);
}
