/*
 * Answers the status-load failure dialog: yes re-runs loadDeviceStatus with the failed task's
 * device and timer flag, and no finishes the activity.
 */
package com.welrerio.wifi;

class LoadStatusRetryCallback implements ActivityBase.BooleanCallback {
	final LoadStatusTask task;

	LoadStatusRetryCallback(LoadStatusTask task){
		this.task = task;
	}
	
	@Override
	public void onResult(boolean retry) {
		if (retry) {
			task.fragment.loadDeviceStatus(task.device, task.reload);
		} else {
			task.fragment.activity.finish();
		}
	} //--- onResult
}
