/*
 * Registry listener that passes its emitter the first packet whose device MAC equals the transport
 * device's and whose sequence equals transport.lastSequence, then completes the stream.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.Objects;

import device.callback.DeviceListenerRegistry;

import io.reactivex.ObservableEmitter;

class ResponseMatcher extends DeviceListenerRegistry.Listener {
	final DeviceTransport transport;
	final ObservableEmitter emitter;

	ResponseMatcher(DeviceTransport t, ObservableEmitter e) {
		transport = t;
		emitter = e;
	}

	@Override
	public boolean handlePacket(BaseDeviceInfo bddi, byte[] data, int sequence) {

		String mac = bddi.getMacAddress();
		String targetMac = transport.device.getDeviceInfo().getMacAddress();
		if (Objects.equals(mac, targetMac) && sequence == transport.lastSequence) {
			// A matching packet still returns true when the stream is already disposed, without
			// emitting.
			if (emitter.isDisposed()) {
				return true;
			}
			emitter.onNext(data);
			emitter.onComplete();
			return true;
		}
		return false;
	}
}
