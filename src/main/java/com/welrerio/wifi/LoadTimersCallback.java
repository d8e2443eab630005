/*
 * Handles an error from the remote status request made by requestStatus. It shows the
 * status-failure dialog and keeps the device and reload flag so that LoadTimersRetryCallback can
 * repeat the request.
 */
package com.welrerio.wifi;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;

class LoadTimersCallback extends RequestErrorCallback {
	final DigitalLightsFragment fragment;
	final BaseDeviceInfo device;
	final boolean reload;
	
	LoadTimersCallback(DigitalLightsFragment f, BaseDeviceInfo _device, boolean _reload){
		fragment = f;
		device = _device;
		reload = _reload;
	}
	
	@Override
	public void onError(RequestErrorException ex) {
		fragment.activity.showYesNoDialog("", fragment.getString(R.string.digital_lights_load_statuses_fail), new LoadTimersRetryCallback (this) );
	}
}
