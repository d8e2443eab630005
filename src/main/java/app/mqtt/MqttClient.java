/*
 * Wraps a callback-style fusesource MQTT connection and relays its events to one
 * ControllableComponent listener. init must run first: it stores the listener and builds the
 * thread pool that hands received payloads to that listener off the connection's thread. connect
 * builds a fresh connection from the stored MQTT config, attaches the shared ExtendedListener and
 * connects. subscribe, unsubscribe and publish then queue work on that connection's dispatch
 * queue. The connected flag is set and cleared by the listener callbacks, the connect callback and
 * the tracer, and isConnected reads it together with a non-null connection.
 */
package app.mqtt;

import android.util.Log;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;

import app.mqtt.topic.PublishTopic;

import org.fusesource.hawtdispatch.Task;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.ExtendedListener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.fusesource.mqtt.client.Tracer;

import app.mqtt.listener.ControllableComponent;

/**
 * 长连服务客户端
 */
public class MqttClient extends Observable {
    private static final String TAG = MqttClient.class.getName();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Preallocated and shared: publishMessage throws it when there is no connection, and it is
     * also passed to listener.onFailure by unsubscribe. Every use carries the same stack trace,
     * the one from class initialisation.
     */
    private static final Exception notAvailableException = new Exception("Not available manager");


    /**
     * Built once by registerCallback and reused for every connection that doConnect creates.
     */
    private ExtendedListener callback;

    /**
     * Set only by the package-private constructor; the protected no-arg constructor leaves it
     * null.
     */
    private MQTT config;
    private CallbackConnection mqttConnection;
    private ControllableComponent listener;
    /**
     * Created in init together with the listener. It is used only by the message callback, which
     * registerCallback builds only once a listener exists, so it is set whenever it is used.
     */
    private ThreadPoolExecutor executor;

    /**
     * Leaves config, connection and listener null; it is used by subclasses that supply their own
     * transport.
     */
    protected MqttClient() {
    }


    /**
     * Becomes true in the listener's onConnected. It drops on onDisconnected, on a failed connect
     * call, or on a transport failure seen by the tracer.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);

    class StubPbApiCallback implements Callback<Void> {
        @Override
        public void onSuccess(Void v) {
            if (hasListener()) {
                // This runs once per connect call, so after a redial through connect() the
                // listener hears onFirstConnected again.
                listener.onFirstConnected();
            }
            Log.e(TAG, "connect succeed.");
        }

        @Override
        public void onFailure(Throwable value) {
            Log.e(TAG, "onFailure");
            // Clearing the flag means a later connect() does not return early and instead
            // disconnects and redials.
            connected.getAndSet(false);
            if (hasListener()) {
                listener.onFailure(value);
            }
        }
    }

    MqttClient(MQTT config) {
        this.config = config;
        // Derives connecting and transport-failure events from the text of the library's debug
        // trace. Each trace line is then forwarded to the tracers registered through addTracer.
        config.setTracer(new Tracer() {
            @Override
            public void debug(String message, Object... args) {
                if (hasListener() && "Connecting".equals(message)) {
                    listener.onConnecting();
                }
                // The flag is cleared before onDisconnect, so isConnected is already false when
                // the listener reacts.
                if (hasListener() && message.contains("Transport failure")) {
                    connected.set(false);
                    listener.onDisconnect();
                }
                //连接建立或消息体收发等事件
                for (Tracer tracer : tracers) {
                    // This runs for every trace line, including lines that matched neither check
                    // above.
                    tracer.debug(message, args);
                }
            }
        });
    }

    /**
     * Thread factory for the executor. Names come out as mqtt-receiver-thread-1,
     * mqtt-receiver-thread-2 and so on, from the shared counter that starts at 1.
     */
    private Thread newThread(Runnable runnable) {
        return new Thread(runnable, RECEIVER_THREAD_PREFIX + threadCounter.getAndIncrement());
    }

    private void registerCallback() {
        // Created at most once and only when a listener exists; call init before connect, or
        // messages are never heard.
        if (hasListener() && callback == null) {
            callback = new ExtendedListener() {
                @Override//MQTT连接已建立
                public void onConnected() {
                    // The flag becomes true only here; StubPbApiCallback.onSuccess does not set
                    // it.
                    connected.getAndSet(true);
                    listener.onConnected();
                }

                @Override
                public void onDisconnected() {
                    connected.getAndSet(false);
                    listener.onDisconnect();
                }

                @Override
                public void onFailure(Throwable value) {
                    listener.onFailure(value);
                }

                @Override
                public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
                }

                // The message is acknowledged first, and it is delivered only after the library
                // confirms the ack through onSuccess.
                @Override
                public void onPublish(UTF8Buffer topic, Buffer body, Callback<Callback<Void>> ack) {
                    //收到消息回调
                    ack.onSuccess(new Callback<Void>() {
                        // Decodes only the body's window (offset, length) as UTF-8 and passes it
                        // to the listener on an executor thread. Listener exceptions are logged,
                        // so they do not propagate into the pool thread.
                        private void deliver(UTF8Buffer topic, Buffer body) {
                            try {
                                String payload = new String(body.getData(), body.offset, body.length, UTF8);

                                listener.onReceive(topic.toString(), payload);
                            } catch (Exception e) {
                                Log.e(TAG, "receive callback exception.", e);
                            }
                        }

                        @Override
                        public void onSuccess(Void value) {
                            // topic and body are captured from the enclosing onPublish; if either
                            // is missing, the message is dropped without any report.
                            if (topic == null || body == null) {
                                return;
                            }
                            // The hand-off keeps the listener off the connection's dispatch
                            // thread. No rejection handler is given, so once the queue and the
                            // pool are both full, execute throws RejectedExecutionException here.
                            executor.execute(() -> deliver(topic, body));
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            listener.onFailure(value);
                        }
                    });
                }
            };
        }
        // Reattaches the same callback to the connection that doConnect has just built. Without a
        // listener, nothing is attached.
        if (callback != null) {
            mqttConnection.listener(callback);
        }
    }

    private final String RECEIVER_THREAD_PREFIX = "mqtt-receiver-thread-";
    private final AtomicLong threadCounter = new AtomicLong(1);

    private boolean hasListener() {
        return null != listener;
    }

    private void doConnect() {

        // A fresh connection each time; registerCallback attaches the same listener to it.
        mqttConnection = config.callbackConnection();
        registerCallback();
        // The outcome arrives on StubPbApiCallback, while the connected flag itself is set by the
        // listener's onConnected.
        mqttConnection.connect(new StubPbApiCallback());
    }


    /*
  客户端追踪器操作
   */
    private List<Tracer> tracers = new ArrayList<>();

    public boolean removeTracer(Tracer tracer) {
        return tracers.remove(tracer);
    }

    public void addTracer(Tracer tracer) {
        tracers.add(tracer);
    }


    /**
     * Queues the publish on the connection's dispatch queue and returns at once; fin hears the
     * outcome. It throws only when no connection has ever been created, so a connection that
     * exists but is down still receives the task.
     */
    private void publishMessage(PublishTopic publishTopic, String payload, Callback<Void> fin, final boolean retain) throws Exception {
        final String topicName = publishTopic.getTopic();
        if (null == mqttConnection) {
            throw notAvailableException;
        }

        mqttConnection.getDispatchQueue().execute(new Task() {
            @Override
            public void run() {
            // The payload is encoded to UTF-8 on the dispatch thread, not on the caller's thread.
            byte[] bytes = payload.getBytes(UTF8);
                mqttConnection.publish(topicName, bytes, publishTopic.getQos(), retain, fin);
            }
        });
    }

    /*
  订阅操作
   */

    public void init(int executorQueue, int executorPoolSize, ControllableComponent from) {
        boolean x;

        // Only the first call takes effect. Later calls, even with another component or other
        // sizes, are ignored because the listener is already set. The lock stops two concurrent
        // first calls from both installing an executor.
        synchronized (this) {
            x = !hasListener();
            if (x) {
                this.listener = from;
                // With core size 0, one thread drains the ArrayBlockingQueue of executorQueue
                // slots, and more threads (up to executorPoolSize) start only once it is full.
                // Idle threads end after 60 s. For example, init(50, 4, c) holds 50 waiting
                // messages and 4 running ones before execute rejects.
                this.executor = new ThreadPoolExecutor(0, executorPoolSize, 60L, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(executorQueue), this::newThread);
            }
        }
    }

    /**
     * Needs connect to have run first, because mqttConnection is read without a check. The result
     * reaches listener.onSubscribe or listener.onFailure.
     */
    public void subscribe(Topic[] subs) {
        mqttConnection.getDispatchQueue().execute(new Task() {
            @Override
            public void run() {
                mqttConnection.subscribe(subs, new Callback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] qoses) {
                        listener.onSubscribe();
                    }

                    @Override
                    public void onFailure(Throwable value) {
                        listener.onFailure(value);
                    }
                });
            }
        });

    }


    public void unsubscribe(String[] uris) {
        if (null != mqttConnection) {
            // Topic strings are wrapped as UTF8Buffer on the caller's thread before the task is
            // queued.
            final UTF8Buffer[] subArray = new UTF8Buffer[uris.length];
            for (int i = 0; i < uris.length; i++) {
                subArray[i] = new UTF8Buffer(uris[i]);
            }

            mqttConnection.getDispatchQueue().execute(new Task() {
                @Override
                public void run() {
                    mqttConnection.unsubscribe(subArray, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        if (hasListener()) {
                            listener.onUnSubscribe();
                        }
                    }

                    @Override
                    public void onFailure(Throwable value) {
                        if (hasListener()) {
                            listener.onFailure(notAvailableException);
                        }
                    }
                });}
            });
            
        } else {
            // With no connection yet, the problem is reported to the listener rather than thrown,
            // unlike in publishMessage.
            if (hasListener()) {
                listener.onFailure(notAvailableException);
            }
        }
    }

    /**
     * Reads the connection's private activeSubs map by reflection, so the result depends on that
     * field's name and type inside CallbackConnection. Any failure, including a null connection
     * before connect, is printed and returns an empty immutable list. Otherwise it returns a fresh
     * list.
     */
    public List<Topic> getSubscriptions() {
        String fieldName = "activeSubs";
        try {
            Field activeSubs = mqttConnection.getClass().getDeclaredField(fieldName);
            activeSubs.setAccessible(true);
            HashMap<UTF8Buffer, QoS> subs = (HashMap<UTF8Buffer, QoS>) activeSubs.get(mqttConnection);
            List<Topic> subscriptions = new ArrayList<>();
            for (UTF8Buffer topic : subs.keySet()) {
                subscriptions.add(new Topic(topic, subs.get(topic)));
            }
            return subscriptions;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Collections.emptyList();
    }

    /*
     生命状态操作
     建立连接时先确保长连断开
     */
    public synchronized void connect() {
        Log.e(TAG, "connecting");
        // When already connected, this returns without touching the connection. A connection that
        // exists but is not connected is asked to disconnect, and doConnect then builds a new one
        // at once, without waiting for that disconnect's callback.
        if (mqttConnection != null) {
            if (connected.get()) {
                return;
            }
            Log.i(TAG, "reconnection");
            disconnect();
        }
        doConnect();
    }

    public boolean isConnected() {
        return null != mqttConnection && connected.get();
    }

    public void disconnect() {
        // Leaves mqttConnection and the flag as they are; the flag drops when the listener's
        // onDisconnected fires.
        if (mqttConnection != null) {
            mqttConnection.disconnect(new Callback<Void>() {//断开连接
                @Override
                public void onSuccess(Void value) {
                }

                @Override
                public void onFailure(Throwable value) {
                    if (hasListener()) {
                        listener.onFailure(value);
                    }
                }
            });

        }
    }

    //对象通知操作
    public void notifyChange(Object changeMessage) {
        // Observable notifies only if setChanged was called first; notifyObservers then clears the
        // changed state again.
        setChanged();  //更改状态
        notifyObservers(changeMessage); //通知观察者
    }

    public void publish(PublishTopic publishTopic, String payload,Callback<Void> fin) throws Exception {
        // This path always publishes with retain set to false.
        publishMessage(publishTopic, payload, fin, false);
    }
}
