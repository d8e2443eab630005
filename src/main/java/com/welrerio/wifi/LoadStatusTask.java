/*
 * Reads a device's state over the local network off the UI thread, taking the IP as the single
 * execute parameter and passing 2500 along with it to the query. A result code of 0 sets the state
 * on the fragment's device, redraws it, and loads timers when reload is set. Any other code shows
 * a retry dialog whose callback reads device and reload back from this task.
 */
package com.welrerio.wifi;

import android.os.AsyncTask;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import app.device.query.DeviceQueries;

import result.Result2;

class LoadStatusTask extends AsyncTask<String, Void, Result2<DeviceState>> {
	final DigitalLightsFragment fragment;
	final boolean reload;
	final BaseDeviceInfo device;
	
	LoadStatusTask(DigitalLightsFragment f, boolean isReloadTimersAfterReloadStatus, BaseDeviceInfo _device){
		fragment = f;
		reload = isReloadTimersAfterReloadStatus;
		device = _device;
	}
		
	@Override
	protected Result2<DeviceState> doInBackground(String... params) {
		String deviceAddress = params[0];
		return DeviceQueries.getDeviceStateByAddress(deviceAddress, 2500);
	}
		
	@Override
	protected void onPostExecute(Result2<DeviceState> result) {
		if (result.getCode() == 0){
			DeviceState state = result.getData();
			fragment.device.setDeviceState(state);
			fragment.refreshTimeDisplay();
			if (reload)
				fragment.loadTimers();
		} else {
			fragment.activity.showYesNoDialog("", fragment.getString(R.string.digital_lights_load_statuses_fail), new LoadStatusRetryCallback (this) );
		}
	}
}
