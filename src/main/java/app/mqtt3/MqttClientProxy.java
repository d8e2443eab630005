/*
 * Keeps one MQTT client for the logged-in user and passes its callbacks on to registered listeners
 * on the main thread. connect fetches broker credentials through WebServiceClient. On success they
 * are cached per user in AppPrefs and ensureClient builds and connects a client from them. On
 * error, cached credentials serve as a fallback and a reconnect is scheduled with a growing delay.
 * The proxy registers itself as the client's ControllableComponent, so each client callback passes
 * through it and is run on the main thread before every listener is called; as an Observer it
 * tears everything down and reconnects when the remote login user changes. Publish, subscribe and
 * query calls reach the client only while one exists, otherwise returning false or an empty list.
 */
package app.mqtt3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.mqtt.MqttClient;
import app.mqtt.MqttClientFactory;
import app.mqtt.listener.ControllableComponent;
import app.mqtt.topic.PublishTopic;
import app.scene.WebServiceClient;
import app.util.AppPrefs;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.mqtt.execption.MqttConnectException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

import org.fusesource.mqtt.client.Tracer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.Topic;

import io.reactivex.disposables.Disposable;

/**
 * MQTT 客户端代理
 */
public class MqttClientProxy implements ControllableComponent, Observer {
    /**
     * Receives the MQTTLoginInfo whenever a fetched or cached one differs from the current one;
     * postValue allows posting from any thread.
     */
    public final androidx.lifecycle.MutableLiveData<Object> loginState = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Consecutive credential-fetch failures; it multiplies the 5000 ms reconnect delay and is
     * reset to zero by the next successful fetch.
     */
    private int retryCount = 0;
    /**
     * Null until createClient succeeds and again after closeClient; each forwarding method treats
     * null as unavailable, and volatile lets other threads see a new or cleared client.
     */
    private volatile MqttClient client;
    /**
     * User whose credentials are in use; onLoginStatusChanged compares against it to detect a user
     * switch.
     */
    private String userId;

    // 多个回调监听
    private Set<ControllableComponent> listeners = new HashSet<>();

    /**
     * In-flight credential fetch; autoConnect starts a new one only while this is null.
     */
    private Disposable connectTask;
    private MQTTLoginInfo loginInfo;

    /**
     * Bound to the main looper, so the delayed reconnect message and posted listener notifications
     * run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 5: 重连消息
            if (msg.what == 5) {
                // A stale retry does nothing once the user has logged out or the client is already
                // connected.
                if (AppPrefs.getInstance().getLoginResponse() != null) {
                    if (!isClientConnected()) {
                        connect();
                    }
                }
            }
        }
    };

    /**
     * Connects at once when a login response is already stored; otherwise waits for autoConnect or
     * a login change.
     */
    public MqttClientProxy() {
        LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
        if (loginResponse != null) {
            userId = loginResponse.userUniID;
            connect();
        }
    }

    /**
     * 通知连接
     */
    private void notifyConnected() {
        // Each notify method is run on the main thread through runOnMainThread and calls the same
        // callback on every registered listener in HashSet iteration order.
        for (ControllableComponent listener : listeners) {
            listener.onConnected();
        }
    }

    /**
     * 通知连接中
     */
    private void notifyConnecting() {
        for (ControllableComponent listener : listeners) {
            listener.onConnecting();
        }
    }

    /**
     * 通知连接已经断开
     */
    private void notifyDisconnect() {
        for (ControllableComponent listener : listeners) {
            listener.onDisconnect();
        }
    }

    private void notifyFailure(Throwable t) {
        for (ControllableComponent listener : listeners) {
            listener.onFailure(t);
        }
    }

    private void notifyFirstConnected() {
        for (ControllableComponent listener : listeners) {
            listener.onFirstConnected();
        }
    }

    private void notifyReceive(String topic, String msg) {
        for (ControllableComponent listener : listeners) {
            listener.onReceive(topic, msg);
        }
    }

    private void notifySubscribe() {
        for (ControllableComponent listener : listeners) {
            listener.onSubscribe();
        }
    }

    private void notifyUnSubscribe() {
        for (ControllableComponent listener : listeners) {
            listener.onUnSubscribe();
        }
    }

    /**
     * 获取连接信息
     */
    private synchronized void connect() {
        // Drops any scheduled retry and disposes any in-flight fetch, so one fetch runs at a time
        // and an old retry cannot fire on top of this attempt.
        handler.removeMessages(5);
        if (connectTask != null && !connectTask.isDisposed()) {
            connectTask.dispose();
            connectTask = null;
        }
        // Success goes to onLoginInfoReceived and failure to onConnectError; doFinally clears the
        // reference when the fetch ends or is disposed, letting autoConnect start again.
        connectTask = WebServiceClient.getMqttLoginInfo()
                .doFinally(this::clearConnectTask)
                .subscribe(this::onLoginInfoReceived, this::onConnectError);
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main thread, otherwise posts to the main-looper handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void ensureClient() {
        // An existing client is kept even when loginInfo has changed; new credentials take effect
        // only after closeClient has cleared it.
        if (client != null) {
            Log.i("MQTTClientProxy", "Not need create new mqtt client");
            return;
        }
        createClient();
    }

    private void onLoginStatusChanged() {
        LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
        // Null when logged out, which differs from any stored user and triggers teardown.
        String userId = loginResponse == null ? null : loginResponse.userUniID;

        // 如果用户不一致了
        if (!TextUtils.equals(userId, this.userId)) {
            // Tears down the old user's client, fetch and pending retries before switching; on
            // logout nothing reconnects.
            destroy();
            this.userId = userId;
            if (!TextUtils.isEmpty(userId)) {
                Log.i("MQTTClientProxy", "mqtt user change: " + userId);
                // 重新连接
                connect();
            }
        }
    }

    private synchronized void createClient() {
        try {
            // mqttServer must be host:port, e.g. "a:1883" gives host a and port 1883; a missing
            // port or a non-numeric one throws and is caught below.
            String[] serverInfo = loginInfo.getMqttServer().split(":");
            // Each build uses a fresh random client id.
            this.client = new MqttClientFactory
                    .Builder()
                    .clientId(UUID.randomUUID().toString())
                    .userName(loginInfo.getMqttName())
                    .password(loginInfo.getMqttPassowrd())
                    .maxInflight(-1)
                    .ssl(loginInfo.isUseSSL())
                    .host(serverInfo[0])
                    .port(Integer.valueOf(serverInfo[1]))
                    .buildPahoClient();

            // Registers this proxy as the callback target, so client events reach the overrides
            // below.
            this.client.init(10, 1, this);
            this.client.connect();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or connecting drops the client so a later ensureClient
            // can rebuild it.
            closeClient();
        }
    }

    private void closeClient() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    private void clearConnectTask() {
        connectTask = null;
    }

    private void onLoginInfoReceived(MQTTLoginInfo loginInfo) {
        // A successful fetch resets the backoff.
        retryCount = 0;
        LoginResponse userLoginInfo = AppPrefs.getInstance().getLoginResponse();
        if (userLoginInfo != null) {
            // Cached under the current user so onConnectError can fall back to it when a later
            // fetch fails.
            AppPrefs.getInstance().saveMqttInfo(userLoginInfo.userUniID, loginInfo);
        }

        // 登录信息有变化
        if (!Objects.equals(this.loginInfo, loginInfo)) {
            this.loginInfo = loginInfo;
            // 数据通知
            loginState.postValue(loginInfo);
        }

        ensureClient();
    }

    private void onConnectError(Throwable e) {
        // 连接失败
        if (loginInfo == null && !isClientConnected()) {
            LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
            if (loginResponse != null) {
                MQTTLoginInfo historyLoginInfo = AppPrefs.getInstance()
                        .getMqttInfo(loginResponse.userUniID);
                if (historyLoginInfo != null) {
                    loginInfo = historyLoginInfo;
                    loginState.postValue(loginInfo);
                    ensureClient();
                }
            }
        }

        // Linear backoff with no upper bound: retries after 5000, 10000, then 15000 ms; a retry is
        // scheduled even when the fallback above started a client.
        ++retryCount;
        handler.sendEmptyMessageDelayed(
                5,
                retryCount * 5000);
    }

    public boolean publish(PublishTopic topic, String payload, Callback<Void> callback) throws Exception {
        // Without a client nothing is sent and false is returned; exceptions from the client reach
        // the caller.
        if (client != null) {
            client.publish(topic, payload, callback);
            return true;
        }
        return false;
    }

    public boolean removeListener(ControllableComponent listener) {
        return listeners.remove(listener);
    }

    public boolean hasSubscription(Tracer tracer) {
        return client != null && client.removeTracer(tracer);
    }

    public boolean subscribe(Topic[] subscriptions) {
        if (client == null) return false;
        client.subscribe(subscriptions);
        return true;
    }

    public boolean unsubscribe(String[] subscriptions) {
        if (client == null) return false;
        client.unsubscribe(subscriptions);
        return true;
    }

    public boolean addListener(ControllableComponent listener) {
        return listeners.add(listener);
    }

    public boolean sendMessage(Tracer tracer) {
        if (client == null) return false;
        client.addTracer(tracer);
        return true;
    }

    public List<Topic> getSubscriptions() {
        // An empty list rather than null when no client exists.
        return client == null ? Collections.emptyList()
                : client.getSubscriptions();
    }

    @Override
    public void onConnected() {
        // Each client callback is run on the main thread before listeners see it.
        runOnMainThread(this::notifyConnected);
    }

    @Override
    public void onConnecting() {
        runOnMainThread(this::notifyConnecting);
    }

    @Override
    public void onDisconnect() {
        runOnMainThread(this::notifyDisconnect);
    }

    @Override
    public void onFailure(Throwable t) {
        // A connect exception discards the client so the next connect builds a fresh one; other
        // failures keep it.
        if (t instanceof MqttConnectException) {
            closeClient();
        }
        runOnMainThread(() -> notifyFailure(t));
    }

    @Override
    public void onFirstConnected() {
        runOnMainThread(this::notifyFirstConnected);
    }

    @Override
    public void onReceive(String topic, String msg) {
        runOnMainThread(() -> notifyReceive(topic, msg));
    }

    @Override
    public void onSubscribe() {
        runOnMainThread(this::notifySubscribe);
    }

    @Override
    public void onUnSubscribe() {
        runOnMainThread(this::notifyUnSubscribe);
    }

    /**
     * 自动链接
     */
    public synchronized void autoConnect() {
        // 还没有新建连接任务，
        // 并且当前是登陆状态
        if (connectTask == null && AppPrefs.getInstance().isSessionValid()) {
            connect();
        }
    }

    /**
     * 删除
     */
    public void destroy() {
        Log.i("MQTTClientProxy", "destroy: ");
        // Disposes the fetch, closes the client and removes every pending handler message and
        // posted runnable, including scheduled retries and undelivered notifications; listeners
        // and loginInfo stay.
        if (connectTask != null && !connectTask.isDisposed()) {
            connectTask.dispose();
            connectTask = null;
        }

        // close client
        closeClient();

        // 清空
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only the remote login status change is handled; other notifications are ignored.
        if (arg == ConnectionManager.NotifyChangedType.NotifyChangedType_RemoteLoginStatusChanged) {
            onLoginStatusChanged();
        }
    }

    public MQTTLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public boolean isClientConnected() {
        // False both when no client exists and when the client reports not connected.
        return client != null && client.isConnected();
    }
}
