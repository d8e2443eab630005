/*
 * Provides a test screen that connects an MQTT client to a broker and logs the events it reports.
 * onCreate builds the connection options and starts the connection with this activity as the
 * observer. It also wires the publish button to send a fixed JSON request with at-least-once
 * delivery. update receives the client's events: a successful connection triggers a subscription,
 * a received message is shown as a toast, and other events are only logged.
 */
package com.welrerio.wifi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.mqtt.ReceiveMessage;

import logging.LogUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import app.mqtt3.MqttManagerFactory;

import org.fusesource.mqtt.client.Callback;

import org.fusesource.mqtt.client.QoS;

import app.mqtt3.ConnectedEvent;
import app.mqtt3.DisconnectEvent;
import app.mqtt3.FailureEvent;
import app.mqtt3.EmptyMqttStub;
import app.mqtt3.UnsubscribeEvent;

import app.mqtt.MqttClientFactory;

import app.mqtt.topic.PublishTopic;

import app.mqtt.topic.SubscribeTopic;

import app.mqtt3.MqttManager;

public class TestActivity extends AppCompatActivity implements Observer {

    /** System property naming the MQTT broker host this screen connects to; 127.0.0.1 when unset. */
    public static final String BROKER_HOST_PROPERTY = "mqtt.testBroker";

    private Button connectButton;
    private Button disconnectButton;
    private Button publishButton;
    private Button subscribeButton;
    private MqttManager mqttClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        connectButton = (Button) findViewById(R.id.bt_connection);
        subscribeButton = (Button) findViewById(R.id.bt_subscribe);
        publishButton = (Button) findViewById(R.id.bt_publish);
        disconnectButton = (Button) findViewById(R.id.bt_disconnect);

        try {
            // If anything from here through the listener setup throws, the outer catch only logs
            // it, and the publish button may be left without a listener.
            mqttClient = MqttManagerFactory.create();
            // Port 1883 is the standard plain MQTT port. A random client id gives each launch its
            // own identity, and cleanSession(true) asks the broker to drop any earlier session
            // state.
            MqttClientFactory.Builder builder = MqttClientFactory.newBuilder()
                    .host(System.getProperty(BROKER_HOST_PROPERTY, "127.0.0.1"))
                    .port(1883)
                    .userName("userName")
                    .password("password")
                    .clientId(UUID.randomUUID().toString())
                    .cleanSession(true);
            // Registering this as the observer routes connection, subscription and message events
            // into update.
            mqttClient.connection()
                    .options(builder)
                    .observer(this).start();


            publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // QoS.AT_LEAST_ONCE means delivery is acknowledged and a message may
                        // arrive more than once; the callback only logs the outcome.
                        mqttClient.publisher()
                                .publish(new PublishTopic("81b386d1-f600-11e9-99dd-0c9d9265d677", QoS.AT_LEAST_ONCE)
                                        , "{\n" +
                                                "    \"type\":\"request\",\n" +
                                                "    \"body\":{\n" +
                                                "        \"uniID\":\"81b386d1-f600-11e9-99dd-0c9d9265d677\",\n" +
                                                "        \"userID\":\"user@mail.example\",\n" +
                                                "        \"hexData\":\"818a8b96\",\n" +
                                                "        \"macAddress\":\"AABBCCDDEEFF\",\n" +
                                                "        \"responseCount\":14\n" +
                                                "    }\n" +
                                                "}", new Callback<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                LogUtils.debug(TestActivity.class, "Succeed.");
                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                LogUtils.debug(TestActivity.class, "onFailure.");
                                            }
                                        });
                    } catch (Exception e) {
                        // Errors thrown while publishing are printed and swallowed, so a failed
                        // tap does not end the activity.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.error(TestActivity.class, e);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof ConnectedEvent) {
            Log.i("TestActivity", "Connection");
            // Only a true connection subscribes, and this happens on every connected event, so
            // each successful reconnect subscribes again.
            if (((ConnectedEvent) arg).getConnected()) {
                mqttClient.subscribe(new SubscribeTopic("81b386d1-f600-11e9-99dd-0c9d9265d677", "v1", QoS.AT_LEAST_ONCE));
            } else {
                Log.i("TestActivity", "reconnect");
            }
        } else if (arg instanceof EmptyMqttStub) {
            Log.i("TestActivity", "Subscribe");
        } else if (arg instanceof UnsubscribeEvent) {
            Log.i("TestActivity", "UnSubscribe");
        } else if (arg instanceof DisconnectEvent) {
            Log.i("TestActivity", "disconnect");
        } else if (arg instanceof FailureEvent) {
            Log.i("TestActivity", "Failure");
        } else if (arg instanceof ReceiveMessage) {
            Log.i("TestActivity", "ReceiveMessage");
            // The toast text is whatever ReceiveMessage.toString returns.
            Toast.makeText(this, ((ReceiveMessage) arg).toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
