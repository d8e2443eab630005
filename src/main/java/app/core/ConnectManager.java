/*
 * Lazily created singleton around one MqttConnectionManager, with every call using the client tag
 * "STANDARD_CONNECT_TAG". Calls are chained: newConnector gives a ConnectAttempt, whose connect
 * creates the client and returns an ObserverBinder holding whether that succeeded. observe
 * registers observers only on success and returns a Disconnector with the same flag, and its
 * disconnect reaches the bus only when the flag is true. Exceptions during creation are logged and
 * treated as not connected.
 */
package app.core;

import java.util.Observer;

import logging.ErrorLogger;
import app.mqtt.MqttClientFactory;
import app.mqtt3.MqttConnectionManager;
import app.mqtt.topic.SubscribeTopic;

public class ConnectManager {
    private static ConnectManager instance = null;
    private MqttConnectionManager bus;

    public static class ObserverBinder {
        private boolean connected;
        private ConnectManager manager;

        private ObserverBinder(ConnectManager manager, boolean connected) {
            this.manager = manager;
            this.connected = connected;
        }

        public Disconnector observe(Observer... observers) {
            if (this.connected) {
                this.manager.addObservers(observers);
            }
            return new Disconnector(this.manager, this.connected);
        }
    }

    public static class Disconnector {
        private boolean connected;
        private ConnectManager manager;

        private Disconnector(ConnectManager connectManager, boolean connected) {
            this.manager = connectManager;
            this.connected = connected;
        }

        public void disconnect() {
            if (this.connected) {
                this.manager.getBus().connect("STANDARD_CONNECT_TAG");
            }
        }
    }

    public static class ConnectAttempt {
        private ConnectManager manager;

        private ConnectAttempt(ConnectManager connectManager) {
            this.manager = connectManager;
        }

        /**
         * The bus's boolean result, or false after an exception, decides whether later observe and
         * disconnect calls do anything.
         */
        public ObserverBinder connect(MqttClientFactory.Builder builder) {
            try {
                boolean result = this.manager.getBus().createClient("STANDARD_CONNECT_TAG", builder);
                return new ObserverBinder(this.manager, result);
            } catch (Exception e) {
                ErrorLogger.log(ConnectManager.class, e);
                return new ObserverBinder(this.manager, false);
            }
        }
    }

    private ConnectManager() {
        this.bus = MqttConnectionManager.newInstance();
    }

    private MqttConnectionManager getBus() {
        return this.bus;
    }

    public static ConnectManager getInstance() {
        // The second check inside the lock stops a thread that waited on it from building another
        // instance.
        if (instance == null) {
            synchronized (ConnectManager.class) {
                if (instance == null) {
                    instance = new ConnectManager();
                }
            }
        }
        return instance;
    }

    public ConnectAttempt newConnector() {
        return new ConnectAttempt(this);
    }

    public MqttConnectionManager.ClientHandle getConnectSubject() {
        return this.bus.getClientHandle("STANDARD_CONNECT_TAG");
    }

    public void clearListeners(SubscribeTopic... topics) {
    }

    /**
     * Each observer is registered separately under the same tag. getInstance returns this same
     * object, because the constructor is private.
     */
    public void addObservers(Observer... observers) {
        for (Observer observer : observers) {
            getInstance().getBus().connectWithListener("STANDARD_CONNECT_TAG", observer);
        }
    }

}
