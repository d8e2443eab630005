/*
 * Bridges an MQTT client proxy and the app. It registers as the client's listener, tracks
 * connection state, keeps the current device session's topic subscribed, publishes command lists
 * and routes received payloads to listeners and pending callbacks. Inbound "device.response"
 * messages are matched against pending callbacks on a single-thread executor, while timeouts,
 * subscribe retries and finish notifications run on a main-looper Handler. Setting a session
 * unsubscribes the old topic and subscribes the new one once connected, and connection and
 * subscribe events then report the session to session listeners. isSubscribed refreshes the cached
 * subscription list, and onSubscribe reads that list first to detect a newly added topic.
 */
package app.mqtt2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.mqtt3.MqttClientProxy;
import app.mqtt.listener.ControllableComponent;
import app.mqtt.topic.PublishTopic;
import app.core.SessionListener;
import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.client.Topic;

import com.google.gson.Gson;
import com.welrerio.wifi.COMM.mqtt.MqttPushProtocol;
import com.welrerio.wifi.COMM.mqtt.MqttReceiveProtocol;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttClientState;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceStateUpload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.fusesource.mqtt.client.QoS;
import org.json.JSONObject;

public class MqttControlUseCase implements MqttControl, ControllableComponent {
    private MqttPushProtocol<MqttCommand> pushProtocol;
    private PublishTopic publishTopic;
    private DeviceSession session;
    private ClientStateListener clientStateListener;
    private DeviceStateListener deviceStateListener;
    /**
     * Snapshot of the client's subscriptions. It is replaced on each isSubscribed call and cleared
     * on disconnect, and onSubscribe reads it as the state before the latest subscribe.
     */
    private List<Topic> subscriptions;
    /**
     * Callbacks waiting for a device response; iterate only while holding the list's own lock, as
     * dispatchResponse does.
     */
    private List<OneShotResponseCallback> pendingCallbacks = Collections.synchronizedList(new ArrayList<>());
    private MqttClientProxy mqttClient;
    /**
     * Single worker thread, so device responses are matched one at a time in arrival order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private Set<SessionListener<DeviceSession>> sessionListeners;
    private MqttClientState clientState;
    private boolean destroyed;
    private Gson gson;
    private Tracer tracer;
    /**
     * Public switch for logDebug; frame traces and receive and push logs are written only while it
     * is true.
     */
    public boolean debugEnabled;
    private Handler handler;

    /**
     * Starts disconnected with no session, then registers itself as the client's listener so
     * connection and message events arrive through the ControllableComponent methods.
     */
    public MqttControlUseCase(MqttClientProxy client) {
        super();
        this.sessionListeners = new HashSet<>();
        this.clientState = MqttClientState.DisConnect;
        this.subscriptions = new ArrayList<>();
        this.destroyed = false;
        this.gson = new Gson();
        this.tracer = new Tracer() {
            @Override
            public void debug(String format, Object... args) {
                // Formats each frame trace and routes it through logDebug, so it prints only while
                // debugEnabled is true.
                String message = String.format(format, args);
                MqttControlUseCase.this.logDebug("frame tracer: " + message);
            }
        };
        // what == -5: a pending callback timed out; what == -10: retry subscribing to the session topic
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Timeout message: obj is the OneShotResponseCallback that publishWithTimeout
                // posted.
                if(message.what == -5) {
                    Object obj = message.obj;
                    if(obj instanceof ResponseCallback) {
                        OneShotResponseCallback responseCallback = (OneShotResponseCallback)obj;
                        // Removal succeeds only if no response has already claimed the callback,
                        // so a timeout that fires after a matched response does nothing.
                        if(MqttControlUseCase.this.pendingCallbacks.remove(responseCallback)) {
                            responseCallback.onTimeOut();
                        }
                        return;
                    }
                }
                // Retry path: subscribes again whenever a session exists, whatever is already
                // subscribed.
                if(message.what == -10 && MqttControlUseCase.this.session != null) {
                    MqttControlUseCase.this.mqttClient.subscribe(new Topic[]{new Topic(MqttControlUseCase.this.session.getSubscribeTopic(), QoS.AT_LEAST_ONCE)});
                }
            }
        };
        this.debugEnabled = false;
        this.mqttClient = client;
        client.addListener(this);
        // The same tracer object is passed to hasSubscription in destroy.
        this.mqttClient.sendMessage(this.tracer);
    }

    /**
     * Runs on the thread that delivered the message. A missing "online" entry throws, and
     * onReceive catches it. parseBoolean gives true only for "true" in any letter case, so "TRUE"
     * yields online true and "yes" yields false. A missing state stays null.
     */
    private void dispatchDeviceStatus(String deviceId, Map<String, Object> body) {
        String state = null;
        if(body.get("state") != null) {
            state = body.get("state").toString();
        }
        boolean online = Boolean.parseBoolean(body.get("online").toString());
        DeviceStateListener listener = this.deviceStateListener;
        if(listener != null) {
            listener.onDeviceStateUpload(new MqttDeviceStateUpload(online, state, deviceId));
        }
    }

    /**
     * Runs on the executor thread. Each pending callback filters a response built from the body's
     * value and the device id. Matches are collected under the list lock, then removed and told
     * onReceiveFinish on the main thread.
     */
    private void dispatchResponse(String deviceId, Map<String, Object> body) {
        String value = body.get("value").toString();
        List<OneShotResponseCallback> matched = new ArrayList<>();
        synchronized(this.pendingCallbacks) {
            for(OneShotResponseCallback callback: this.pendingCallbacks) {
                if(callback.filter(new MqttDeviceResponse(value, deviceId))) {
                    matched.add(callback);
                }
            }
        }
        // Removed after the loop so the list is not changed while it is being iterated.
        this.pendingCallbacks.removeAll(matched);
        if(!matched.isEmpty()) {
            this.handler.post(() -> MqttControlUseCase.notifyReceiveFinish(matched));
        }
        // state reports arriving as responses are forwarded as an online upload
        if(this.deviceStateListener != null && (value.startsWith("81") || value.startsWith("ea81"))) {
            this.handler.post(() -> this.notifyOnline(value, deviceId));
        }
    }

    /**
     * Requires a non-null session. Any queued -10 retry is dropped because a subscribe is issued
     * right now.
     */
    private void ensureSubscribed() {
        if(!this.isSubscribed()) {
            this.handler.removeMessages(-10);
            this.mqttClient.subscribe(new Topic[]{new Topic(this.session.getSubscribeTopic(), QoS.AT_LEAST_ONCE)});
        }
    }

    /**
     * Requires a non-null session. Builds a new protocol from the session's user id when none is
     * cached or the cached user id differs from the session's subscribe topic; otherwise only the
     * body is replaced.
     */
    private MqttPushProtocol<MqttCommand> getOrCreatePushProtocol(List<MqttCommand> commands) {
        DeviceSession currentSession = this.session;
        String topic = currentSession == null ? null : currentSession.getSubscribeTopic();
        if(this.pushProtocol == null || !Objects.equals(this.pushProtocol.getUserId(), topic)) {
            this.pushProtocol = MqttPushProtocol.getCommandProtocol(this.session.getUserId(), commands);
        }
        else {
            this.pushProtocol.setBody(commands);
        }
        return this.pushProtocol;
    }

    /**
     * Same caching rule: a new at-most-once topic is built from the session's publish topic when
     * none exists or the stored topic differs from the session's subscribe topic.
     */
    private PublishTopic getOrCreatePublishTopic() {
        DeviceSession currentSession = this.session;
        String topic = currentSession == null ? null : currentSession.getSubscribeTopic();
        if(this.publishTopic == null || !Objects.equals(this.publishTopic.getTopic(), topic)) {
            this.publishTopic = new PublishTopic(this.session.getPublishTopic(), QoS.AT_MOST_ONCE);
        }
        return this.publishTopic;
    }

    private void handleDeviceResponse(String deviceId, MqttReceiveProtocol protocol) {
        this.dispatchResponse(deviceId, protocol.getBody());
    }

    /**
     * Refreshes the snapshot before checking and answers true when there is no session, so callers
     * treat a missing session as nothing to subscribe.
     */
    private synchronized boolean isSubscribed() {
        this.subscriptions.clear();
        this.subscriptions.addAll(this.mqttClient.getSubscriptions());
        if(this.session == null) {
            return true;
        }
        for(Topic subscription: this.subscriptions) {
            if(this.session.getSubscribeTopic().equals(subscription.name().toString())) {
                return true;
            }
        }
        return false;
    }

    private void logDebug(String message) {
        if(this.debugEnabled) {
            Log.i("ZGMqttControlUseCase", message);
        }
    }

    private void notifyClientState() {
        if(this.clientStateListener != null && !this.destroyed) {
            this.clientStateListener.onClientStateChanged(this.clientState);
        }
    }

    private void notifyOnline(String value, String deviceId) {
        // destroy() may have cleared the listener after this was posted.
        if(this.deviceStateListener == null) {
            return;
        }
        this.deviceStateListener.onDeviceStateUpload(new MqttDeviceStateUpload(true, value, deviceId));
    }

    /**
     * Static, so the posted lambda captures only the matched list; callers post it on the
     * main-looper handler.
     */
    private static void notifyReceiveFinish(List<OneShotResponseCallback> callbacks) {
        for(OneShotResponseCallback callback: callbacks) {
            callback.onReceiveFinish();
        }
    }

    @Override
    public void addSessionListener(SessionListener<DeviceSession> sessionListener) {
        // Listeners are kept in a set, so adding the same one twice notifies it only once.
        this.sessionListeners.add(sessionListener);
    }

    @Override
    public synchronized void destroy() {
        if(this.destroyed) {
            return;
        }
        this.destroyed = true;
        this.clientStateListener = null;
        this.deviceStateListener = null;
        this.mqttClient.hasSubscription(this.tracer);
        this.mqttClient.removeListener(this);
    }

    @Override
    public boolean isActive() {
        // True only when a client exists, it reports connected, a session is set and its topic is
        // among the client's subscriptions.
        return this.mqttClient != null && this.mqttClient.isClientConnected() && this.session != null && this.isSubscribed();
    }

    @Override
    public void onConnected() {
        this.clientState = MqttClientState.Connected;
        this.notifyClientState();
        // With no session, isSubscribed returns true, so listeners are called with null. If the
        // topic is missing, an immediate -10 subscribe is queued on the main thread instead.
        if(this.isSubscribed()) {
            for(SessionListener<DeviceSession> listener: this.sessionListeners) {
                listener.onResult(this.session);
            }
        }
        else {
            this.handler.sendEmptyMessage(-10);
        }
    }

    @Override
    public void onConnecting() {
        this.clientState = MqttClientState.Connecting;
        this.notifyClientState();
    }

    @Override
    public void onDisconnect() {
        // Forgets the snapshot so that onSubscribe after a reconnect treats the session topic as
        // newly added.
        this.subscriptions.clear();
        this.clientState = MqttClientState.DisConnect;
        this.notifyClientState();
    }

    @Override
    public void onFailure(Throwable throwable) {
        // Moves to the disconnected state only once, when the client is down but not yet marked
        // so.
        if(!this.mqttClient.isClientConnected() && this.clientState != MqttClientState.DisConnect) {
            this.onDisconnect();
        }
        // Connected but without the session topic: any queued retry is replaced by one 3000 ms
        // later, so repeated failures never stack retries.
        if(this.mqttClient.isClientConnected() && !this.isSubscribed()) {
            this.handler.removeMessages(-10);
            this.handler.sendEmptyMessageDelayed(-10, 3000L);
        }
    }

    @Override
    public void onFirstConnected() {
    }

    @Override
    public void onReceive(String topic, String payload) {
        this.logDebug("mqtt receive <- topic: " + topic + "  payload: " + payload);
        try {
            // The second topic level is the device id, for example "a/dev1/b" gives "dev1"; a
            // topic without "/" throws and is swallowed by the catch below.
            String deviceId = topic.split("/")[1];
            // Payloads whose body is absent or not a JSON object are ignored before Gson parsing.
            if(!(new JSONObject(payload).opt("body") instanceof JSONObject)) {
                return;
            }
            MqttReceiveProtocol protocol = this.gson.fromJson(payload, MqttReceiveProtocol.class);
            if("device.response".equals(protocol.getType())) {
                // Response matching goes to the executor, while status updates are dispatched on
                // this thread.
                this.executor.execute(() -> this.handleDeviceResponse(deviceId, protocol));
            }
            else if("device.status".equals(protocol.getType())) {
                this.dispatchDeviceStatus(deviceId, protocol.getBody());
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubscribe() {
        if(this.debugEnabled) {
            for(Topic subscription: this.mqttClient.getSubscriptions()) {
                this.logDebug("subscribe: " + subscription.name());
            }
        }
        // notify listeners only when the session topic was missing before and is subscribed now
        DeviceSession currentSession = this.session;
        if(currentSession == null) {
            return;
        }
        boolean wasSubscribed = false;
        // Must run before isSubscribed, which overwrites the snapshot with the current
        // subscriptions.
        for(Topic subscription: this.subscriptions) {
            if(Objects.equals(subscription.name().toString(), currentSession.getSubscribeTopic())) {
                wasSubscribed = true;
                break;
            }
        }
        // Listeners hear about the session only on the change from missing to subscribed.
        if(!wasSubscribed && this.isSubscribed()) {
            for(SessionListener<DeviceSession> listener: this.sessionListeners) {
                listener.onResult(this.session);
            }
        }
    }

    @Override
    public void onUnSubscribe() {
    }

    @Override
    public synchronized boolean publish(List<MqttCommand> commands) {
        if(this.session == null) {
            return false;
        }
        String payload = this.gson.toJson(this.getOrCreatePushProtocol(commands));
        try {
            this.logDebug("mqtt push -> topic : " + this.session.getPublishTopic() + "  payload: " + payload);
            return this.mqttClient.publish(this.getOrCreatePublishTopic(), payload, null);
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean publishWithCallback(List<MqttCommand> commands, ResponseCallback callback) {
        return this.publishWithTimeout(commands, -1L, callback);
    }

    /**
     * Registers the wrapper before publishing so that a response arriving at once can still match
     * it, and removes it again on false or an exception. A positive timeout, for example 5000,
     * posts a -5 message carrying the wrapper after 5000 ms. Zero or less, such as the -1 from
     * publishWithCallback, leaves the callback pending until a response matches.
     */
    public boolean publishWithTimeout(List<MqttCommand> commands, long timeoutMs, ResponseCallback callback) {
        OneShotResponseCallback responseCallback = new OneShotResponseCallback(callback);
        this.pendingCallbacks.add(responseCallback);
        try {
            boolean published = this.publish(commands);
            if(published) {
                if(timeoutMs > 0L) {
                    Message message = Message.obtain(this.handler, -5);
                    message.obj = responseCallback;
                    this.handler.sendMessageDelayed(message, timeoutMs);
                    return published;
                }
            }
            else {
                this.pendingCallbacks.remove(responseCallback);
            }
            return published;
        }
        catch(Exception e) {
            this.pendingCallbacks.remove(responseCallback);
            throw e;
        }
    }

    @Override
    public synchronized void setSession(DeviceSession deviceSession) {
        if(Objects.equals(deviceSession, this.session)) {
            return;
        }
        if(deviceSession == null) {
            if(this.session != null && this.isSubscribed()) {
                this.mqttClient.unsubscribe(new String[]{this.session.getSubscribeTopic()});
            }
            this.session = null;
            return;
        }
        DeviceSession previousSession = this.session;
        String previousTopic = previousSession == null ? null : previousSession.getSubscribeTopic();
        if(previousTopic != null) {
            this.mqttClient.unsubscribe(new String[]{previousTopic});
        }
        this.session = deviceSession;
        if(this.clientState == MqttClientState.Connected) {
            this.ensureSubscribed();
        }
    }

    @Override
    public void setClientStateListener(ClientStateListener clientStateListener) {
        this.clientStateListener = clientStateListener;
    }

    @Override
    public void setDeviceStateListener(DeviceStateListener deviceStateListener) {
        this.deviceStateListener = deviceStateListener;
    }

    // wraps a callback so that only the first of receive-finish or timeout is delivered
    class OneShotResponseCallback implements ResponseCallback {
        private ResponseCallback delegate;
        /**
         * Both callbacks arrive through the main-looper handler, so the check and the set in each
         * method never run at the same time.
         */
        public volatile boolean finished;

        public OneShotResponseCallback(ResponseCallback delegate) {
            this.delegate = delegate;
            this.finished = false;
        }

        @Override
        public boolean filter(MqttDeviceResponse response) {
            return this.delegate.filter(response);
        }

        @Override
        public void onReceiveFinish() {
            if(this.finished) {
                return;
            }
            this.finished = true;
            this.delegate.onReceiveFinish();
        }

        @Override
        public void onTimeOut() {
            if(this.finished) {
                return;
            }
            this.finished = true;
            this.delegate.onTimeOut();
        }
    }
}
