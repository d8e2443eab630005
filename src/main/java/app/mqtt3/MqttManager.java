/*
 * Keeps the most recently started client in a volatile field. The field is written only after the
 * client's listener has been installed, so any thread reading it through publisher or subscribe
 * sees either no client or one that is already wired. Each listener callback becomes an event
 * object. That event is posted to the main looper and handed to the client's notifyChange there,
 * so observers always run on the UI thread.
 */
package app.mqtt3;

import android.os.Handler;
import android.os.Looper;

import app.mqtt.MqttClient;
import app.mqtt.MqttClientFactory;
import app.mqtt.listener.ControllableComponent;
import app.mqtt.topic.SubscribeTopic;

import com.welrerio.wifi.COMM.mqtt.ReceiveMessage;

import java.net.URISyntaxException;
import java.util.Observer;

import org.fusesource.mqtt.client.Topic;

/**
 * One MQTT client started in a fluent way: connection().options(builder).observer(o).start()
 * builds and connects it. Its events reach the observer on the main thread: ConnectedEvent(true)
 * on every connect (the client reports no first connection apart), DisconnectEvent, FailureEvent,
 * ReceiveMessage, EmptyMqttStub for a subscribe and UnsubscribeEvent. publisher() and subscribe()
 * need a started connection.
 */
public class MqttManager {
    /**
     * Passed to the client's init as its first two arguments, queue size then pool size.
     */
    private static final int EXECUTOR_QUEUE = 10;
    private static final int EXECUTOR_POOL_SIZE = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first start; each start replaces it with the newly built client.
     */
    private volatile MqttClient client;

    public Connection connection() {
        return new Connection();
    }

    public MqttClient publisher() {
        return requireClient();
    }

    public void subscribe(SubscribeTopic topic) {
        // Wraps the single topic and its QoS in a one-element array; before start this throws
        // IllegalStateException.
        requireClient().subscribe(new Topic[]{new Topic(topic.getName(), topic.getQos())});
    }

    private MqttClient requireClient() {
        MqttClient current = client;
        if (current == null) {
            throw new IllegalStateException("connection not started");
        }
        return current;
    }

    /**
     * The target client is captured for each event, so events from an older client still reach
     * that client's observers after a newer start.
     */
    private void post(MqttClient target, Object event) {
        handler.post(() -> target.notifyChange(event));
    }

    /**
     * Collects the settings for one start. options must be set before start; the observer may be
     * left out.
     */
    public class Connection {
        private MqttClientFactory.Builder options;
        private Observer observer;

        public Connection options(MqttClientFactory.Builder options) {
            this.options = options;
            return this;
        }

        public Connection observer(Observer observer) {
            this.observer = observer;
            return this;
        }

        public void start() throws URISyntaxException {
            MqttClient target = options.buildClient();
            if (observer != null) {
                target.addObserver(observer);
            }
            // The listener is installed before connect, so no callback from the first connection
            // attempt is lost.
            target.init(EXECUTOR_QUEUE, EXECUTOR_POOL_SIZE, new ControllableComponent() {
                @Override
                public void onFirstConnected() {
                    post(target, new ConnectedEvent(true));
                }

                @Override
                public void onConnecting() {
                }

                @Override
                public void onConnected() {
                    post(target, new ConnectedEvent(true));
                }

                @Override
                public void onSubscribe() {
                    post(target, new EmptyMqttStub());
                }

                @Override
                public void onUnSubscribe() {
                    post(target, new UnsubscribeEvent());
                }

                @Override
                public void onDisconnect() {
                    post(target, new DisconnectEvent());
                }

                @Override
                public void onFailure(Throwable throwable) {
                    post(target, new FailureEvent());
                }

                @Override
                public void onReceive(String topic, String message) {
                    post(target, new ReceiveMessage(topic, message));
                }
            });
            // The field is set before connect returns, so publisher and subscribe already return
            // this client while it is still connecting.
            client = target;
            target.connect();
        }
    }
}
