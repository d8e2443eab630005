/*
 * Reads and writes the power-on state of one device, holding the mode and memory flag that the
 * activity edits. readStatus sends a fixed query and writeStatus sends a command built from the
 * current mode and memoryOn. Each picks a transport by connection status: local Wi-Fi or BLE goes
 * through DeviceQueries on an AsyncTask, remote-only goes through WebServiceClient, and anything
 * else is reported as no device. Read replies are unpacked into mode and memoryOn and pushed back
 * to the view.
 */
package com.welrerio.wifi.activity.ElectrificationReaction;

import android.os.AsyncTask;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.device.query.CommandBuilder2;
import app.device.query.DeviceQueries;
import app.scene.WebServiceClient;

import util.HexUtils;

import callback.RequestErrorCallback;

import presenter.BasePresenter;

import result.Result2;

public class ElectrificationReactionPresenter extends BasePresenter<ElectrificationReactionActivity> {
	/**
	 * mode and memoryOn are what writeStatus sends. The view updates them through setMode and
	 * setMemoryOn, and read replies overwrite them.
	 */
	private int mode;
	private boolean memoryOn;
	private final BaseDeviceInfo device;

	public ElectrificationReactionPresenter(BaseDeviceInfo device, ElectrificationReactionActivity activity) {
		super(activity);
		this.device = device;
	}

	/**
	 * A remote reply arrives as a hex string. Byte 2 becomes mode and byte 3 equal to 0x01 sets
	 * memoryOn, so bytes [.., .., 0x02, 0x01] give mode 2 with memory on. A byte is signed, so
	 * 0xFF would give mode -1. Replies of 3 bytes or fewer leave state and view unchanged.
	 */
	private void handleReadResponse(String responseData) {
		byte[] result = HexUtils.hexToBytes(responseData);
		view.dismissLoading();
		if (result.length > 3) {
			mode = result[2];

			memoryOn = result[3] == 0x01;

			view.setMode(mode);
			view.setMemoryModeOn(memoryOn);
		}
	}

	private void handleWriteResponse(String responseData) {
		view.dismissLoading();
	}
	protected void readStatus() {
		view.showLoading();
		//发送设备状态查询命令
		if (device == null) {
			view.showError("Device is null");
		}
		// Converted once and shared by both transports.
		final byte[] command = HexUtils.hexToBytes("E00C");
		if (device != null && (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi ||
				device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE)) {
			new AsyncTask<BaseDeviceInfo, Void, Result2<byte[]>>() {

				@Override
				protected Result2<byte[]> doInBackground(BaseDeviceInfo... params) {
					// Runs on the background thread. 11 is the same value passed to the remote
					// request below.
					return DeviceQueries.sendBytesExpectLength(device, command, 11);
				}

				@Override
				protected void onPostExecute(Result2<byte[]> result2) {
					view.dismissLoading();

					// A code of 0 is success. The local path shows an error for replies of 3 bytes
					// or fewer, unlike the remote path.
					if (result2.getCode() == 0) {
						byte[] dat = result2.getData();
						if (dat.length > 3) {
							mode = dat[2];

							memoryOn = dat[3] == 0x01;

							view.setMode(mode);
							view.setMemoryModeOn(memoryOn);
						} else {
							view.showError("response data is null");
						}

					} else {
						view.showError(result2.getMessage());
					}
				}

				@Override
				protected void onCancelled() {
					view.dismissLoading();
				}
			}.execute(device);
		} else if (device != null && device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
			WebServiceClient.sendRequestCommand(device.getMacAddress(), command, 11)
					.subscribe(responseData -> handleReadResponse(responseData), new RequestErrorCallback() {
						@Override
						public void onError(RequestErrorException e) {
							view.dismissLoading();
							view.showError(e.getMessage());
						}
					});
		} else {
			view.showError(App.getInstance().getString(R.string.LIST_no_device));
		}
	}

	/**
	 * The command always reflects mode and memoryOn as they are when it is built. On the local
	 * path this happens inside doInBackground, when the task runs.
	 */
	protected void writeStatus() {
		view.showLoading();
		if (device != null && (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi
				|| device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE)) {

			new AsyncTask<Void, Void, Result2<Boolean>>() {

				@Override
				protected Result2<Boolean> doInBackground(Void... params) {

					byte[] cmd = CommandBuilder2.buildPowerOnStateCommand(mode, memoryOn);
					return DeviceQueries.sendBytes(device, cmd);
				}

				@Override
				protected void onPostExecute(Result2<Boolean> result2) {
					super.onPostExecute(result2);
					view.dismissLoading();
					// Success only dismisses the loading indicator, and the reply's data is not
					// examined.
					if (result2.getCode() != 0) {
						view.showError(result2.getMessage());
					}
				}
			}.execute();

		} else if (device != null && device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
			byte[] command = CommandBuilder2.buildPowerOnStateCommand(mode, memoryOn);
			// Unlike the read, 0 is passed here, and handleWriteResponse ignores the reply's
			// content.
			WebServiceClient.sendRequestCommand(device.getMacAddress(), command, 0)
					.subscribe(responseData -> handleWriteResponse(responseData), new RequestErrorCallback() {
						@Override
						public void onError(RequestErrorException e) {
							view.dismissLoading();
							view.showError(e.getMessage());
						}
					});
		} else {
			view.showError(App.getInstance().getString(R.string.LIST_no_device));
		}
	}

	protected void setMode(int mode) {
		this.mode = mode;
	}

	protected void setMemoryOn(boolean memoryOn) {
		this.memoryOn = memoryOn;
	}
}
