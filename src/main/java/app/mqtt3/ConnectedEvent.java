/*
 * Event payload with a flag that MqttConnectionManager sets true only from onFirstConnected.
 */
package app.mqtt3;

public class ConnectedEvent {
    private boolean connected;

    public ConnectedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean getConnected() {
        return connected;
    }
}
