/*
 * Receives an opcode with its parameters and source device from BaseHandler.postSubscriber.
 */
package com.welrerio.hagallbjarkan.handler;

import androidx.annotation.Keep;

import com.welrerio.hagallbjarkan.device.BaseDevice;

@Keep
public interface Subscriber {

    void onArrival(int opCode, byte[] params, BaseDevice newDevice);
}
