// Stand-in for the vendor's cloud service on the MQTT side: the part that hands app commands
// published on a broker to the devices and publishes their replies. Here the devices are the
// stand-in LED devices, reached over TCP through DeviceRelay.
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subscribes "+/1/mh-control" (the app publishes to "topicUuid/1/mh-control", MqttDevicesHosting).
 * For each "device.hex" message (MqttPushProtocol {type, userId, body: [MqttCommand {mac, value}]})
 * it sends the hex to the device and publishes on "topicUuid/MAC/mh-device" what
 * MqttControlUseCase.onReceive reads (MqttReceiveProtocol {type, body}):
 * "device.response" with body {value: reply hex} when the device answers, "device.status" with
 * body {online: false} when it cannot be reached.
 */
public final class MqttDeviceStandIn implements AutoCloseable {
    public static final String CONTROL_TOPIC = "+/1/mh-control";
    /** State query of the LED protocol (app.device.query.CommandBuilder.buildSyncCommand). */
    private static final byte[] STATE_QUERY = {(byte) 0x81, (byte) 0x8A, (byte) 0x8B, (byte) 0x96};
    private static final int STATE_LENGTH = 14;

    private final String brokerUrl;
    private final DeviceRelay relay;
    private final CloudStandIn cloud;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mqtt-device-standin");
        t.setDaemon(true);
        return t;
    });
    private MqttClient client;

    /**
     * @param brokerUrl e.g. "tcp://127.0.0.1:1883"
     * @param cloud     when not null, only devices bound to the topic's account are relayed
     */
    public MqttDeviceStandIn(String brokerUrl, DeviceRelay relay, CloudStandIn cloud) {
        this.brokerUrl = brokerUrl;
        this.relay = relay;
        this.cloud = cloud;
    }

    public synchronized void start() throws MqttException {
        client = new MqttClient(brokerUrl, "standin-devices-" + UUID.randomUUID(), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                // Paho's callback thread must not publish and wait, so the work moves off it.
                executor.execute(() -> handle(topic, payload));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        client.connect(options);
        client.subscribe(CONTROL_TOPIC, 1);
    }

    @Override
    public synchronized void close() {
        executor.shutdownNow();
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect(1000);
                }
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            client = null;
        }
    }

    /** Queries the device's state and publishes it as "device.status" {online, state}. */
    public void publishStatus(String topicUuid, String mac) {
        JsonObject body = new JsonObject();
        try {
            byte[] state = relay.exchange(mac, STATE_QUERY, STATE_LENGTH);
            body.addProperty("online", true);
            body.addProperty("state", DeviceRelay.toHex(state));
        } catch (IOException e) {
            body.addProperty("online", false);
        }
        publish(topicUuid, mac, "device.status", body);
    }

    private void handle(String topic, String payload) {
        String topicUuid = topic.split("/")[0];
        JsonObject message;
        try {
            message = JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!"device.hex".equals(message.has("type") ? message.get("type").getAsString() : null)
                || !message.has("body") || !message.get("body").isJsonArray()) {
            return;
        }
        for (JsonElement element : message.getAsJsonArray("body")) {
            JsonObject command = element.getAsJsonObject();
            String mac = command.get("mac").getAsString();
            if (cloud != null && !cloud.mayControl(topicUuid, mac)) {
                continue;
            }
            JsonObject body = new JsonObject();
            try {
                byte[] reply = relay.exchange(mac, DeviceRelay.fromHex(command.get("value").getAsString()), -1);
                if (reply.length == 0) {
                    continue;
                }
                body.addProperty("value", DeviceRelay.toHex(reply));
                publish(topicUuid, mac, "device.response", body);
            } catch (IOException e) {
                body.addProperty("online", false);
                publish(topicUuid, mac, "device.status", body);
            }
        }
    }

    private synchronized void publish(String topicUuid, String mac, String type, JsonObject body) {
        if (client == null || !client.isConnected()) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("body", body);
        try {
            client.publish(topicUuid + "/" + mac + "/mh-device", message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
