/*
 * Encodes a key press for a target device with RemoterProtocol, turns each encoded chunk into a
 * 16-bit-style service UUID and queues the result for Bluetooth LE advertising.
 */
package com.welrerio.hagallbjarkan.remoter;

import android.content.Context;

import com.welrerio.hagallbjarkan.protocol.remoter.RemoterProtocol;
import com.welrerio.hagallbjarkan.utils.AdvertiseUtils;

public class RemoterController {

    public static void send(Context context, int deviceCode, int keyCode, byte[] data){
        byte[][] value = RemoterProtocol.encoder((byte) keyCode, (byte) 31, deviceCode, data);
        AdvertiseUtils.advertiseData(context,
                AdvertiseUtils.createAdvertiseData03(value)
        );
    }
}
