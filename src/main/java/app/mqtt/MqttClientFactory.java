package app.mqtt;

import android.text.TextUtils;

import java.net.URISyntaxException;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import org.fusesource.mqtt.client.MQTT;

public class MqttClientFactory {
    /**
     * Shared by every Builder, so each throw reuses the same instance and its initialisation-time
     * stack trace.
     */
    private static final Exception portException = new Exception("The port must be greater than zero");
    private static final Exception clientIdException = new Exception("The client id cannot be empty.");
    private static final Exception userNameException = new Exception("The user name cannot be empty.");
    private static final Exception passwordException = new Exception("The password cannot be empty.");

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String serverUri;
        private String userName;
        private String password;
        private boolean cleanSession = true;
        private String clientId;
        /**
         * Keep-alive in seconds, default 60, passed to both libraries.
         */
        private short keepAlive = 60;
        /**
         * Default 10. buildClient uses it as the reconnect attempt limit, and buildPahoClient
         * turns on automatic reconnect only when it is negative.
         */
        private int maxInflight = 10;
        private String host;
        private boolean ssl;
        private SSLContext sslContext;
        private int port;

        public MqttClient buildClient() throws URISyntaxException {
            MQTT mqttConfig = new MQTT();
            // The protocol level is fixed at 3.1.1 for the fusesource client.
            mqttConfig.setVersion("3.1.1");
            if (null != serverUri && serverUri.length() > 0) {
                mqttConfig.setHost(serverUri);
            } else if (ssl) {
                mqttConfig.setHost("ssl://" + host + ":" + port);
                mqttConfig.setSslContext(sslContext);
            } else {
                mqttConfig.setHost("tcp://" + host + ":" + port);
            }
            mqttConfig.setCleanSession(cleanSession);
            // userName and password are still null here if their setters were never called.
            mqttConfig.setUserName(userName);
            mqttConfig.setPassword(password);
            mqttConfig.setClientId(clientId);
            mqttConfig.setKeepAlive(keepAlive);
            // maxInflight is the reconnect attempt limit; -1 reconnects without limit.
            mqttConfig.setReconnectAttemptsMax(maxInflight);
            return new MqttClient(mqttConfig);
        }


        public PahoMqttClient buildPahoClient() {
            MqttConnectOptions config = new MqttConnectOptions();
            config.setCleanSession(cleanSession);
            config.setUserName(userName);
            // The password is passed only when one was set.
            if (null != password) {
                config.setPassword(password.toCharArray());
            }
            config.setKeepAliveInterval(keepAlive);
            // A negative maxInflight turns on automatic reconnect. Zero or positive leaves it off,
            // so the default of 10 means no automatic reconnect.
            config.setAutomaticReconnect(maxInflight < 0 ? true : false);
            String serverUri = null;
            if (null != this.serverUri && this.serverUri.length() > 0) {
                serverUri = this.serverUri;
            } else if (ssl) {
                serverUri = "ssl://" + host + ":" + port;
            } else {
                serverUri = "tcp://" + host + ":" + port;
            }
            // clientId goes into ServerConfig rather than the options, and PahoMqttClient passes
            // it to the Paho client constructor.
            return new PahoMqttClient(new PahoMqttClient.ServerConfig(serverUri, clientId, config));
        }

        public Builder cleanSession(boolean cleanSession) {
            this.cleanSession = cleanSession;
            return this;
        }

        /**
         * TextUtils.isEmpty rejects null and empty strings; a whitespace-only id passes.
         */
        public Builder clientId(String clientId) throws Exception {
            if (TextUtils.isEmpty(clientId)) {
                throw clientIdException;
            } else {
                this.clientId = clientId;
            }
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder password(String password) throws Exception {
            if (TextUtils.isEmpty(password)) {
                throw passwordException;
            } else {
                this.password = password;
            }
            return this;
        }

        /**
         * port is unboxed, so a null Integer throws NullPointerException rather than the port
         * exception.
         */
        public Builder port(Integer port) throws Exception {
            if (port <= 0) {
                throw portException;
            } else {
                this.port = port;
            }
            return this;
        }

        public Builder maxInflight(int maxInflight) {
            this.maxInflight = maxInflight;
            return this;
        }

        public Builder ssl(boolean ssl) {
            this.ssl = ssl;
            return this;
        }

        public Builder userName(String userName) throws Exception {
            if (TextUtils.isEmpty(userName)) {
                throw userNameException;
            } else {
                this.userName = userName;
            }
            return this;
        }
    }
}
