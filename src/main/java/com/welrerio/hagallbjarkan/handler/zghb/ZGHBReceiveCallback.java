/*
 * Receives GATT notifications for one device and passes each through a LowerTransportLayerDecoder
 * kept per callback. Each decoded command id and payload goes to the handler's subscribers
 * together with that device.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.hagallbjarkan.gatt.ReceiveCallback;
import com.welrerio.hagallbjarkan.handler.BaseHandler;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerDecoder;
import com.welrerio.hagallbjarkan.protocol.zgble.UpperTransportLayer;

import java.util.UUID;

public class ZGHBReceiveCallback implements ReceiveCallback {
    private final LowerTransportLayerDecoder decoder = new LowerTransportLayerDecoder();
    private final BaseDevice baseDevice;
    private final BaseHandler handler;

    public ZGHBReceiveCallback(BaseDevice baseDevice, BaseHandler handler) {
        this.baseDevice = baseDevice;
        this.handler = handler;
    }

    @Override
    public void onCharacteristicChanged(UUID uuid, byte[] result) {
        UpperTransportLayer layer = decoder.getTransport(result);
        // When no layer results, or the layer has type 0x02, the notification is dropped without
        // reaching subscribers.
        if (layer == null || layer.getType() == 0x02) return;
        handler.postSubscriber(layer.getCmdId(), layer.getPayload(), baseDevice);
    }

    /**
     * Reads are ignored; only notifications are handled.
     */
    @Override
    public void onCharacteristicRead(UUID uuid, byte[] result) {

    }
}
