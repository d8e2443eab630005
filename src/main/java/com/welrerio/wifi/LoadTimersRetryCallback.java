/*
 * Answers that dialog: yes repeats requestStatus with the stored device and reload flag, and no
 * finishes the activity.
 */
package com.welrerio.wifi;

class LoadTimersRetryCallback implements ActivityBase.BooleanCallback {
	final LoadTimersCallback callback;

	LoadTimersRetryCallback(LoadTimersCallback obj){
		callback = obj;
	}
	
	@Override
	public void onResult(boolean retry) {
		if (retry) {
			callback.fragment.requestStatus(callback.device, callback.reload);
		} else {
			callback.fragment.activity.finish();
		}
	} //--- onResult
}
