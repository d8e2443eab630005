/*
 * Returns a SyncCommandSender for sequenced clients, otherwise an LedCommandRequest built from the
 * client's IP.
 */
package com.welrerio.wifi.COMM;

public class ProtocolFactory {
    public static DeviceProtocol create(LedControllerClient client) {
        if (client instanceof SequencedDeviceClient)
            return new SyncCommandSender((SequencedDeviceClient) client);
        return new LedCommandRequest(client.getIp());
    }
}
