/*
 * Decodes notifications from the OTA read characteristic into OTAResponse objects and completes
 * the future last passed to setResultFuture. Notifications from other characteristics, and data
 * that decodes to null, are ignored. setResultFuture must be called before a decodable OTA
 * notification arrives, because the future is used without a null check.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

import android.util.Log;

import com.welrerio.hagallbjarkan.gatt.ReceiveCallback;
import com.welrerio.hagallbjarkan.protocol.zgble.OTAProtocol;
import com.welrerio.hagallbjarkan.protocol.zgble.OTAResponse;
import com.welrerio.hagallbjarkan.utils.ConvertUtil;
import com.welrerio.hagallbjarkan.utils.ResultFuture;

import java.util.UUID;

public class ZGOTAReceiveCallback implements ReceiveCallback {
    /**
     * The future is replaced on each setResultFuture call, so later responses complete whichever
     * future was set most recently.
     */
    private ResultFuture<OTAResponse> future;

    @Override
    public void onCharacteristicChanged(UUID characteristic, byte[] data) {
        if (characteristic.equals(Service.OTA_READ_UUID)) {
            OTAResponse response = OTAProtocol.decoder(data);
            if (response != null) {
                Log.i("onCharacteristicChanged", response.toString() + " " + ConvertUtil.byte2HexStr(data, data.length));
                future.setValue(response);
            }
        }
    }

    @Override
    public void onCharacteristicRead(UUID characteristic, byte[] data) {

    }

    public void setResultFuture(ResultFuture<OTAResponse> future) {
        this.future = future;
    }
}
