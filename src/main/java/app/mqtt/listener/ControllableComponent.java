/*
 * Callbacks for connection lifecycle, subscription changes, failures and messages received per
 * topic.
 */
package app.mqtt.listener;

public interface ControllableComponent {
    void onFirstConnected();
    void onConnecting();
    void onConnected();
    void onSubscribe();
    void onUnSubscribe();
    void onDisconnect();
    void onFailure(Throwable throwable);
    void onReceive(String topic, String message);
}
