/*
 * Replaces the fusesource transport of MqttClient with a blocking Paho client while keeping the
 * same public API and listener events. Connect, disconnect, subscribe, unsubscribe and publish are
 * each queued on one single-thread executor, so they run one at a time in call order and the
 * blocking Paho calls stay off the caller's thread. The instance registers itself as the Paho
 * callback, turning connect-complete and connection-lost into the listener's connected,
 * first-connected, failure and disconnect calls. It tracks subscribed topics itself and empties
 * that set on connect completion, on connection loss and on a disconnect that succeeds.
 */
package app.mqtt;

import android.util.Log;

import com.welrerio.wifi.mqtt.execption.MqttConnectException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.mqtt.topic.PublishTopic;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;

import app.mqtt.listener.ControllableComponent;

public class PahoMqttClient extends MqttClient implements MqttCallbackExtended {
    private ServerConfig config2;
    /**
     * Replaced on every connectClient; it stays null until the first connect task runs.
     */
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    /**
     * Topic objects are added after a successful subscribe and removed by name on unsubscribe.
     */
    private Set<Topic> subscriptions = new HashSet<>();


    public PahoMqttClient(ServerConfig config) {
        this.config2 = config;
        // One thread, so queued operations never overlap and run in the order they were submitted.
        executor2 = Executors.newSingleThreadExecutor();
    }

    public static class ServerConfig {
        private String serverUri;
        private MqttConnectOptions options;
        private String clientId;

        public ServerConfig(String serverUri, String clientId, MqttConnectOptions options) {
            this.serverUri = serverUri;
            this.clientId = clientId;
            this.options = options;
        }
    }

    /**
     * Set by init and used by every callback without a null check, so init must come before
     * connect.
     */
    private ControllableComponent listener2;
    private Executor executor2;

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Runs on Paho's callback thread rather than executor2, and decodes the payload as UTF-8.
        listener2.onReceive(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
    }

    @Override
    public void connectionLost(Throwable cause) {
        // The set is cleared before the listener is told, so getSubscriptions is already empty
        // when it reacts to the loss.
        clearTopics();
        listener2.onFailure(cause);
        listener2.onDisconnect();
        Log.i("MQTTClient2", "connectionLost: " + cause);
    }

    @Override
    public void connectComplete(boolean reconnect, String serverUri) {
        clearTopics();
        // reconnect is true for Paho's automatic reconnects. onFirstConnected therefore fires
        // after each explicit connect() but not after those automatic ones.
        if (!reconnect) {
            listener2.onFirstConnected();
        }
        Log.i("MQTTClient2", "connectSuccess, isReconnect: " + reconnect);
        listener2.onConnected();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public boolean removeTracer(Tracer tracer) {
        // Tracers are not supported, so removal always reports false.
        return false;
    }

    @Override
    public void addTracer(Tracer tracer) {
        Log.i("MQTTClient2", "MQTTClient2 not support addTracer");
    }

    @Override
    public List<Topic> getSubscriptions() {
        // Returns a copy, so callers cannot change the tracked set.
        return new ArrayList<>(subscriptions);
    }

    @Override
    public synchronized void connect() {
        // disconnect is queued before connectClient, so on the single thread the old session
        // closes before a new client is made. Unlike the base class, this redials even when
        // already connected.
        disconnect();
        executor2.execute(this::connectClient);
    }

    private void clearTopics() {
        Log.i("MQTTClient2", "clearTopics: ");
        subscriptions.clear();
    }

    @Override
    public void disconnect() {
        executor2.execute(this::disconnectClient);
    }


    @Override
    public void init(int executorQueue, int executorPoolSize, ControllableComponent from) {
        // The queue and pool sizes are ignored. Only the listener is kept, and each call replaces
        // it.
        listener2 = from;
    }

    @Override
    public boolean isConnected() {
        // Asks Paho directly instead of keeping a flag.
        return client != null && client.isConnected();
    }

    @Override
    public void notifyChange(Object changeMessage) {
        super.notifyChange(changeMessage);
    }

    @Override
    public void subscribe(Topic[] subs) {
        executor2.execute(() -> subscribeTopics(subs));
    }

    @Override
    public void unsubscribe(String[] uris) {
        executor2.execute(() -> unsubscribeTopics(uris));
    }

    @Override
    public void publish(PublishTopic publishTopic, String payload, Callback<Void> fin) {
        executor2.execute(() -> publishMessage(publishTopic, payload));
    }


    /**
     * Closes any previous client before building a new one, so at most one client is held at a
     * time.
     */
    private void connectClient() {
        if (client != null) {
            try {
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(config2.serverUri, config2.clientId, null);
            // Each blocking call on this client waits at most 3000 ms.
            client.setTimeToWait(3000L);
            // The callback is registered before connect so that connectComplete is delivered for
            // this connection.
            client.setCallback(this);
            client.connect(config2.options);
        } catch (MqttException e) {
            // The failure is wrapped and sent to the listener. The unconnected client stays in the
            // field, and the next connectClient closes it.
            listener2.onFailure(new MqttConnectException(e));
            e.printStackTrace();
        }
    }

    private void disconnectClient() {
        if (client != null) {
            try {
                client.disconnect();
                // Topics are cleared only when disconnect returns normally; if it throws, the set
                // is left unchanged.
                clearTopics();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void subscribeTopics(Topic[] subs) {

        // Builds parallel arrays. QoS is mapped by ordinal, so AT_MOST_ONCE, AT_LEAST_ONCE and
        // EXACTLY_ONCE become 0, 1 and 2.
        String[] uris = new String[subs.length];
        int[] qos = new int[subs.length];

        for (int i = 0; i < subs.length; ++i) {
            uris[i] = subs[i].name().toString();
            qos[i] = subs[i].qos().ordinal();
        }

        try {
            // client is used without a null check, so a connect task must be queued before this
            // runs.
            client.subscribe(uris, qos);
            // Topics are recorded only after Paho returns from subscribe without throwing.
            subscriptions.addAll(Arrays.asList(subs));
            listener2.onSubscribe();
        } catch (MqttException e) {
            listener2.onFailure(e);
            Log.i("MQTTClient2", "subscribe failed: " + e);
            e.printStackTrace();
        }
    }


    private void unsubscribeTopics(String[] uris) {
        try {

            client.unsubscribe(uris);
            // Matching is by topic name, and each uri removes at most one tracked Topic, the first
            // one found.
            for (String uri : uris) {
                Topic findOne = null;
                for (Topic subscription : subscriptions) {
                    if (Objects.equals(subscription.name().toString(), uri)) {
                        findOne = subscription;
                        break;
                    }
                }
                if (findOne != null) {
                    subscriptions.remove(findOne);
                }
            }
            listener2.onUnSubscribe();
        } catch (MqttException e) {
            listener2.onFailure(e);
            Log.i("MQTTClient2", "unSubscribe failed: " + e);
            e.printStackTrace();
        }
    }

    private void publishMessage(PublishTopic publishTopic, String payload) {
        try {
            // QoS 0 and retain false are fixed here, whatever QoS the topic carries.
            client.publish(publishTopic.getTopic(), payload.getBytes(), 0, false);
        } catch (MqttException e) {
            listener2.onFailure(e);
            Log.i("MQTTClient2", "publish failed: " + e);
            e.printStackTrace();
        }
    }


}
