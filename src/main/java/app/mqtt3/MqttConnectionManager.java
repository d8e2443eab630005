/*
 * Manages several MQTT clients keyed by a caller-chosen tag and routes each client's callbacks
 * back to it as event objects. createClient builds and registers a client under a new tag.
 * connectWithListener attaches an Observer and installs a listener that wraps every callback
 * except onConnecting in a ClientEvent, and connect starts the client. Events are posted to a
 * Handler, whose callback looks the client up by tag and hands the payload to its notifyChange, so
 * delivery happens on the handler's looper thread. getClientHandle exposes publishing only for a
 * connected client.
 */
package app.mqtt3;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.mqtt.MqttClient;
import app.mqtt.MqttClientFactory;
import app.mqtt.listener.ControllableComponent;
import app.mqtt.topic.PublishTopic;

import com.welrerio.wifi.COMM.mqtt.ReceiveMessage;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.fusesource.mqtt.client.Callback;

public class MqttConnectionManager {
    private static final Integer TIMEOUT = 10;
    private static final Integer RETRY_COUNT = 2;
    /**
     * ConcurrentHashMap lets the handler and public methods look up clients without a lock; only
     * createClient's check-then-put is synchronized.
     */
    private Map<String, MqttClient> clients;
    private Handler handler;

    private MqttConnectionManager() {
        clients = new ConcurrentHashMap<>();

        // Handler(Callback) binds to the looper of the constructing thread, so newInstance must
        // run on a thread with a Looper; events whose tag has no client are dropped.
        handler = new Handler((msg) -> {
            if (msg != null && msg.obj != null && msg.obj instanceof ClientEvent) {
                ClientEvent msgEvent = (ClientEvent) msg.obj;
                String tag = msgEvent.tag;
                MqttClient mqttClient = clients.get(tag);
                if (mqttClient != null) {
                    mqttClient.notifyChange(msgEvent.getPayload());
                }
            }
            // Returning false lets Handler.handleMessage also run, which does nothing by default.
            return false;
        });
    }

    private boolean isConnected(MqttClient client) {
        return client != null && client.isConnected();
    }

    public static MqttConnectionManager newInstance() {
        return new MqttConnectionManager();
    }

    private void postEvent(Object obj) {
        // Message.obtain takes a pooled message already targeted at this handler.
        Message message = Message.obtain(handler);
        message.obj = obj;
        handler.sendMessage(message);
    }

    public boolean createClient(String tag, MqttClientFactory.Builder mqttClientFactory) throws URISyntaxException {
        // Locking on the class makes the duplicate check and put atomic across all manager
        // instances.
        synchronized (MqttConnectionManager.class) {
            // 已经存在相同的连接
            MqttClient client = clients.get(tag);
            if (client != null) {
                Log.e("MQTTConnectionManager", " Connection tag repetition.");
                // A duplicate tag keeps the existing client and builds nothing.
                return false;
            }
            client = mqttClientFactory.buildClient();
            clients.put(tag, client);
            return true;
        }
    }

    public boolean connect(String tag) {
        MqttClient client = clients.get(tag);
        if (client != null) {
            // The connect outcome arrives later through the listener installed by
            // connectWithListener.
            client.connect();
            return true;
        }
        return false;
    }

    public ClientHandle getClientHandle(String tag) {
        MqttClient client = clients.get(tag);
        // Null both for unknown tags and for clients not currently connected.
        if (isConnected(client)) {
            return new ClientHandle(client);
        }
        return null;
    }

    public boolean connectWithListener(final String tag, Observer observer) {
        MqttClient client = clients.get(tag);
        if (client != null) {
            client.addObserver(observer);
            // Each callback only posts an event from the client's thread; the payload reaches
            // notifyChange later on the handler's thread, and onConnecting posts nothing.
            client.init(TIMEOUT, RETRY_COUNT, new ControllableComponent() {
                @Override
                public void onConnected() {
                    // False here; onFirstConnected posts true.
                    postEvent(new ClientEvent(tag,
                            new ConnectedEvent(false)
                    ));
                }

                @Override
                public void onConnecting() {
                }

                @Override
                public void onDisconnect() {
                    postEvent(new ClientEvent(tag,
                            new DisconnectEvent()
                    ));
                }

                @Override
                public void onFailure(Throwable t) {
                    postEvent(new ClientEvent(tag,
                            new FailureEvent()
                    ));
                    // The throwable is only logged; FailureEvent carries no details.
                    Log.e("MQTTConnectionManager", t.getMessage(), t);
                }

                @Override
                public void onFirstConnected() {
                    postEvent(new ClientEvent(tag,
                            new ConnectedEvent(true)
                    ));
                }

                @Override
                public void onReceive(String topic, String msg) {
                    postEvent(new ClientEvent(tag,
                            new ReceiveMessage(topic, msg)
                    ));
                }

                @Override
                public void onSubscribe() {
                    postEvent(new ClientEvent(tag,
                            new EmptyMqttStub()
                    ));
                }

                @Override
                public void onUnSubscribe() {
                    postEvent(new ClientEvent(tag,
                          new UnsubscribeEvent()
                    ));
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Pairs a payload with its client tag so the handler can route it.
     */
    public static class ClientEvent {
        private String tag;
        private Object payload;

        public ClientEvent(String tag, Object payload) {
            this.tag = tag;
            this.payload = payload;
        }

        public Object getPayload() {
            return payload;
        }
    }

    /**
     * Built only for a connected client, but publish does not recheck the connection.
     */
    public static class ClientHandle {
        private MqttClient client;

        private ClientHandle(MqttClient client) {
            this.client = client;
        }

        public void publish(PublishTopic topic, String payload, Callback<Void> mqttCallback) throws Exception {
            client.publish(topic, payload, mqttCallback);
        }
    }
}
