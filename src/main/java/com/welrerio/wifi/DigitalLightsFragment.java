/*
 * Shows one digital-light device's state and its list of future timers, and lets the user edit
 * those timers. On view creation, bindViews wires the text views and a timer adapter over the
 * shared timerItems list. loadInitialStatus then picks a device and fetches its state, either over
 * local Wi-Fi through LoadStatusTask or remotely through WebServiceClient, with LoadTimersCallback
 * handling remote errors. A successful status load can chain into loadTimers, which again chooses
 * a local or remote path, and timer edits are sent to the local and remote devices before the list
 * is replaced. Once timers load, a java.util.Timer posts to refreshHandler every second to show
 * the clock, and onStop/onStart pause it through isStopped and refreshPending.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.TimerCommandPackage;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.ui.list.TimerListAdapter2;
import app.music.TimerSetting;
import app.popup.ActionSheetPopup;
import app.popup.VolumeBrightnessPopup;
import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;
import callback.RequestErrorCallback;
import result.Result2;
import util.HexUtils;
import app.scene.WebServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DigitalLightsFragment extends BaseFragment implements View.OnClickListener {
	//UI controls =============================================
	private LinearLayout rootLayout;
	private ListView listView;
	/**
	 * Filled by refreshTimeDisplay from the device state; timeText is also overwritten every
	 * second by refreshHandler with the phone's own clock.
	 */
	private TextView brightnessText, humidityText, tempText,tempFormatText,timeText,volumeText;
	//UI controls --------------------------------------------
	
	Digital_Light_0xd1 device = null;
	/**
	 * Shared by reference with adapter: setTimers changes it in place and then notifies the
	 * adapter, so it must not be reassigned. It is also sent to the timer editor as the current
	 * set.
	 */
	private ArrayList<TimerDetailItem> timerItems = new ArrayList<TimerDetailItem>();
	private TimerListAdapter2 adapter;
	// ====================================================
	private Timer refreshTimer;
	/**
	 * True between onStop and onStart; startRefreshTimer checks it so nothing is scheduled while
	 * the fragment is hidden.
	 */
	private boolean isStopped = false;
	/**
	 * Set when a refresh start was requested while stopped, so that onStart can start the clock
	 * once.
	 */
	private boolean refreshPending = false;
	// scheduler
	Handler refreshHandler = new Handler() {
		// Runs for every message from the refresh task and ignores the message code, writing the
		// phone's current time as hours and minutes, for example 09:05.
		@Override
			public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// get time
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");  
			Date curDate =  new Date(System.currentTimeMillis());  
			String str = formatter.format(curDate); 
			//update UI
			timeText.setText(str);
		}
	};
	

	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	//--------------------------------------------------------------------------------
	//methods to update UI
	//UI display =================================================
	//update status value
	final void refreshTimeDisplay() {
		// Returns early once the activity is finishing, because a network result can still arrive
		// after the user has left the screen.
		if (this.activity.isFinishing())
			return;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate =  new Date();
		// The shown time comes from the device state: the mode value becomes the hour and the
		// speed value the minute, so 7 and 30 display as 07:30. The date part is today's and is
		// not shown.
		curDate.setHours(this.device.getModeValue());
		curDate.setMinutes(this.device.getSpeedValue());
		this.timeText.setText(formatter.format(curDate));
		this.tempText.setText(String.valueOf(this.device.getTemperature()));
		this.humidityText.setText(String.valueOf(this.device.getWhiteLevel()));
		// Levels are treated as fractions and truncated to whole percent, so a green level of
		// 0.456 shows as 45%.
		this.brightnessText.setText(String.valueOf((int) (this.device.getGreenLevel() * 100.0F)) + "%");
		this.volumeText.setText(String.valueOf((int) (this.device.getRedLevel() * 100.0F)) + "%");
		this.tempFormatText.setText(this.device.getUnitSymbol());
	}

	//Update timer
	private void setTimers(ArrayList<TimerDetailItem> items) {
		// Clearing first means the argument must not be timerItems itself, or it would be emptied
		// before it is read, so callers pass a separate list. Only items still in the future are
		// kept.
		timerItems.clear();
		for (TimerDetailItem item : items) {
			if (item.isInFuture())
				timerItems.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	//--------------------------------------------------------------------------------
	//handle response from devices
	//NETWORK communication process =================================================================================
	//fetch all status information
	final void requestStatus(final BaseDeviceInfo device, final boolean isReloadTimersAfterReloadStatus)
	{
		// Remote path: the sync command is sent through the web service for the device's MAC with
		// 14 as the third argument. A hex reply goes to applyDeviceState, and a failure goes to
		// LoadTimersCallback, which offers to repeat this same request.
		byte[] command = CommandBuilder.buildSyncCommand();
		
		//create request command and get response
		WebServiceClient.sendRequestCommand(device.getMacAddress(), command, 14).subscribe(
													(String resp) -> applyDeviceState(isReloadTimersAfterReloadStatus, resp),
													new LoadTimersCallback(this, device, isReloadTimersAfterReloadStatus) );
	}
	//--------------------------------------------------------------------------------
	//executed by shortly after creating
	private void loadInitialStatus() {
		// The cast happens before the null check; a null selection casts without error and leads
		// to the no-device dialog, which closes the activity. A device that is neither locally nor
		// remotely online gets no load at all, and timers load only after the status succeeds.
		BaseDeviceInfo localDevice = BaseDeviceInfo.selectDevice(getTabActivity().getDevices());
		device = (Digital_Light_0xd1) localDevice;
		if (localDevice == null) {
			activity.showConfirmDialog("", getString(R.string.LIST_no_device), (boolean confirmed)-> closeActivity(confirmed));
		}
		//local connection
		else if (localDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
			loadDeviceStatus(localDevice, true);
		}
		//remote connection
		else if (localDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly ){
			requestStatus(localDevice, true);
		}
	}
	//handle the status response from the remote service
	private void applyDeviceState(final boolean isReloadTimersAfterReloadStatus, String colorInfo) {
		// The reply is a hex string. It is turned into bytes and parsed into a DeviceState, which
		// replaces the device's state before the display refresh and the optional timer load.
		byte[] resp = HexUtils.hexToBytes(colorInfo);
		DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(resp, true);
		device.setDeviceState(state);
		refreshTimeDisplay();
		if (isReloadTimersAfterReloadStatus)
			loadTimers();
	}
	/**
	 * The confirmed flag is ignored; either answer closes the activity.
	 */
	private void closeActivity(boolean confirmed){
		activity.finish();
	}
	//load local status
	final void loadDeviceStatus(final BaseDeviceInfo device, final boolean isReloadTimersAfterReloadStatus)
	{
		// Each call builds a new LoadStatusTask because an AsyncTask instance can run only once;
		// the device IP is its single parameter.
		new LoadStatusTask(this, isReloadTimersAfterReloadStatus, device).execute(device.getIpAddress());
	}
	//--------------------------------------------------------------------------------
	//event handler ===================================================
	private void showBrightnessDialog() {
		// The popup reports brightness while dragging and at the end (isFinally); both update the
		// blue level and send a colour command through the host activity, which must be an
		// ActivityTabForDigitalLights. Confirm stores the second value as the red value, redraws,
		// then sends an effect command.
		VolumeBrightnessPopup popup = new VolumeBrightnessPopup(activity) {
			@Override
			public void onBrightnessChanged (int brightness, boolean isFinally ){
				device.setBlueLevel(brightness);
				((ActivityTabForDigitalLights) getActivity()).sendColorCommand(brightness, isFinally);
			}
			@Override
			public void onConfirm(int volume, int humity) {
				device.setRedValue(humity);
				//update UI
				refreshTimeDisplay();
				((ActivityTabForDigitalLights) getActivity()).sendEffectCommand(volume, humity, true);
			}
		};
		// The sliders start from the stored levels scaled to 0-255 and truncated, so a green level
		// of 0.5 gives 127.
		popup.setProgresses((int)(device.getGreenLevel()*255),(int)(device.getRedLevel()*255));
		popup.show2(rootLayout);
	}
	//--------------------------------------------------------------------------------
	private void reloadTimers() {
		//reload timer for multiple devices
		final ArrayList<TimerDetailItem> newTimers = new ArrayList<TimerDetailItem>(timerItems);

		// The copy is sent to both the local and the remote device groups. Only when
		// sendCommandsAsync reports done is the copy installed with setTimers, which also drops
		// past timers. Working on a copy keeps setTimers from clearing its own input.
		ArrayList<BaseDeviceInfo> localDevices = getTabActivity().getLocalDevices();
		ArrayList<BaseDeviceInfo> remoteDevices = getTabActivity().getRemoteDevices();

		TimerCommandPackage commandPackage1 = new TimerCommandPackage(localDevices, newTimers);
		TimerCommandPackage commandPackage2 = new TimerCommandPackage(remoteDevices, newTimers);
		activity.showLoadingWithMessage(getString(R.string.txt_Loading));
		getTabActivity().sendCommandsAsync(commandPackage1, commandPackage2, new ActivityBase.DoneCallback(){
			@Override
			public void onDone() {
				setTimers(newTimers);
				activity.dismissLoading();
			}
		});
	}
	//--------------------------------------------------------------------------------
	private void showItemMenu(final int position) {
		// The timer is captured now so that a later list change cannot shift which timer is acted
		// on. Menu value 1 opens the editor for it; value 2 removes it from timerItems and pushes
		// the shortened list to the devices via reloadTimers.
		final TimerDetailItem timer = timerItems.get(position);
		ArrayList<ListValueItem> items = new ArrayList<ListValueItem>();
		items.add(new ListValueItem(1, getString(R.string.TIMER_Item_Edit)));
		items.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));
		ActionSheetPopup popup = new ActionSheetPopup(activity) {
			@Override
			public void onItemSelected(int popupId, ListValueItem item) {
				int value = item.value;
				if (value == 1) {
					openTimerEditor(timer);
				} else if (value == 2){
					timerItems.remove(timer);
					reloadTimers();
				}
			}
		};
		popup.setItems(items);
		popup.show2(rootLayout);
	}
	//--------------------------------------------------------------------------------
	private void startRefreshTimer(int seconds) {
		// While stopped, the request is kept and onStart starts the clock.
		if (isStopped) {
			refreshPending = true;
			return;
		}
		// Ticks start at once and repeat every 1000 ms, whatever seconds value is passed.
		if (refreshTimer == null)
			refreshTimer = new Timer();

		refreshTimer.schedule( new TimerTask() {
			@Override
			public void run() {
				// update time
				refreshHandler.sendEmptyMessage(1);
			}
		},0 ,1000);
	}
	//--------------------------------------------------------------------------------
	private void openTimerEditor(TimerDetailItem item) {
		// The editor gets the group's title, type and MACs plus the whole current timer list.
		// EditUniID is added only when editing, so its absence means a new timer; the result
		// returns to onActivityResult under request code 1.
		Intent intent = new Intent(activity, ActivityCMDTimerEditorDigitalLights.class);
		intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
		intent.putExtra("DEVICE_TYPE", getTabActivity().getDeviceType());
		intent.putExtra("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());
		intent.putExtra("TimerItems", timerItems);
		if (item != null)
			intent.putExtra("EditUniID", item.uuid);
		startActivityForResult(intent, 1);
	}
	//--------------------------------------------------------------------------------
	//reload status after wait 3sec
	private void reloadStatusDelayed() {
		// Waits 3 seconds on a background thread, then re-reads the status on the UI thread with
		// timer reload turned off. It returns early if there is no tab activity or no device.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
				
			@Override
			protected void onPostExecute(Void result) {
				if (getTabActivity() == null){
					return;
				} 
				ArrayList<BaseDeviceInfo> devices = getTabActivity().getDevices();
				if (devices == null || devices.size() <= 0)
					return;
					BaseDeviceInfo localDevice = BaseDeviceInfo.selectDevice(devices);
				if (localDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
					loadDeviceStatus(localDevice, false);
				} else if (localDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly ){
					requestStatus(localDevice, false);
				}
			}
		}.execute();
	}
	
	/**
	 * Uses the same local/remote choice as loadInitialStatus, but a null or offline device shows
	 * the no-device dialog, and either answer finishes the activity.
	 */
	final void loadTimers() {
		BaseDeviceInfo localDevice = BaseDeviceInfo.selectDevice(getTabActivity().getDevices());
		// load from Local connection
		if (localDevice != null && localDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
			loadTimersLocal(localDevice);
		}
		// load from remote server
		else if (localDevice != null && localDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
			loadTimersRemote(localDevice);
		}
		//error
		else {
			activity.showConfirmDialog("", getString(R.string.LIST_no_device), new ActivityBase.BooleanCallback() {
				@Override
				public void onResult(boolean confirmed) {
					activity.finish();
				}
			});
		}
	}
	
	/**
	 * Fetches the timers off the UI thread. A result code of 0 means success, and its items
	 * replace the list; otherwise a retry dialog either calls loadTimers again or closes the
	 * activity. The refresh clock is started in both cases.
	 */
	private void loadTimersLocal(final BaseDeviceInfo device) {
		activity.showLoadingWithMessage(getString(R.string.txt_Loading));
		new AsyncTask<String, Void, Result2<TimerSetting>>(){
			@Override
			protected Result2<TimerSetting> doInBackground(String... params) {
				String deviceAddress = device.getIpAddress();
				return DeviceQueries.getSchedulesV58(device);
			}
				
			@Override
			protected void onPostExecute(Result2<TimerSetting> result) {
				activity.dismissLoading();
				if (result.getCode() == 0) {
					TimerSetting timers = result.getData();
					setTimers(timers.items);
				} else {
					activity.showYesNoDialog("", getString(R.string.digital_lights_load_timer_fail), new ActivityBase.BooleanCallback() {
						@Override
						public void onResult(boolean retry) {
							if (retry) {
								loadTimers();
							} else {
								activity.finish();
							}
						}
					});
				}
				startRefreshTimer(30);
			}
		}.execute();
	}
	/**
	 * Sends the command through the web service for the device's MAC, and the hex reply goes to
	 * parseTimers. On error the loading overlay is removed and a retry dialog either restarts
	 * loadTimers or finishes the activity.
	 */
	private void loadTimersRemote(final BaseDeviceInfo device) {
		activity.showLoadingWithMessage(getString(R.string.txt_Loading));
		byte[] command = CommandBuilder.buildNightMode(true);
		
		//create request command and get response

		WebServiceClient.sendRequestCommand(device.getMacAddress(), command, 58).subscribe(
														(String resp) -> parseTimers(resp),
														new RequestErrorCallback(){
															private void handleRetry(boolean retry){
																if (retry){
																	loadTimers();
																}else{
																	activity.finish();
																}
															}
															@Override
															public void onError(RequestErrorException ex) {
																//error
																activity.dismissLoading();
																activity.showYesNoDialog("", getString(R.string.digital_lights_load_timer_fail), (boolean retry)->handleRetry(retry) );
															} //--- onError
														});
	}

	/**
	 * Takes the hex reply from the remote timer request. A null parse result leaves the list
	 * unchanged and starts no refresh clock; otherwise future timers replace the list and the
	 * clock starts.
	 */
	private void parseTimers(String deviceLongId) {
		activity.dismissLoading();
		
		byte[] resp = HexUtils.hexToBytes(deviceLongId);
		ArrayList<TimerDetailItem> items = CommandBuilder.ResponseParser.parseTimerListShort(resp);
		if (items != null){
			ArrayList<TimerDetailItem> timerItemsFiltered = new ArrayList<TimerDetailItem>();
			for (TimerDetailItem item : items) {
				if (item.isInFuture()) 
					timerItemsFiltered.add(item);
			}
			setTimers(timerItemsFiltered);
			startRefreshTimer(30);
		}
	}
	//--------------------------------------------------------------------------------
	
	//override onActivityResult in UI fragment==============================
	//reload timer after reset timer
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the timer editor: an OK result carrying a TimerItems list replaces the
		// shown timers, and the clock restarts in every case. Request code 2 is settings: OK
		// triggers a status reload after 3 seconds, and any other result only restarts the clock.
		switch (requestCode) {
		case 1:
		{
			if (data != null && resultCode == Activity.RESULT_OK) {
				ArrayList<TimerDetailItem> newItems = data.getParcelableArrayListExtra("TimerItems");
				if (newItems != null) {
					setTimers(newItems);
				}
			}
			startRefreshTimer(3);
			break;
		}
		case 2:
			{
				if (resultCode == Activity.RESULT_OK) {
					reloadStatusDelayed();
					break;
				}
				startRefreshTimer(3);
				break;
			}
		}
	}
	//--------------------------------------------------------------------------------
	public void openSettings() {
		// Opened with request code 2, passing the current DeviceState so the settings screen
		// starts from it; device must already be set by loadInitialStatus.
		Intent intent = new Intent(activity, ActivitySettingDigitalLights.class);
		intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
		intent.putExtra("DEVICE_TYPE", getTabActivity().getDeviceType());
		intent.putExtra("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());
		intent.putExtra("Device_State", device.getDeviceState());
		startActivityForResult(intent, 2);
	}
	//=====================================================================
	//UI methods===================================================
	//init view controls in fragment--------------------------------
	private void bindViews(final View rootView) {
		//initialize viewer list
		this.rootLayout = (LinearLayout)rootView.findViewById(R.id.a_command_digital_lights_rootLayout);
		// Both buttons go through onClick: the setting button opens the brightness popup, and the
		// add button opens the timer editor with no item.
		Button btnAddTimer = (Button)rootView.findViewById(R.id.a_command_digital_lights_btnAddTimer);
		TextView btnSetting = (TextView)rootView.findViewById(R.id.a_command_digital_lights_btnSetting);
		this.listView = (ListView) rootView.findViewById(R.id.a_command_digital_lights_ListView);
		this.brightnessText = (TextView) rootView.findViewById(R.id.a_command_digital_lights_tvBrightness);
		this.humidityText = (TextView) rootView.findViewById(R.id.a_command_digital_lights_tvHumidityValue);
		this.tempText = (TextView) rootView.findViewById(R.id.a_command_digital_lights_tvTempValue);
		this.tempFormatText = (TextView) rootView.findViewById(R.id.a_command_digital_lights_tvTempFormat);
		this.timeText = (TextView) rootView.findViewById(R.id.a_command_digital_lights_tvTime);
		this.volumeText = (TextView) rootView.findViewById(R.id.a_command_digital_lights_tvVolume);
		//register listeners
		btnSetting.setOnClickListener(this);
		btnAddTimer.setOnClickListener(this);
		//Initialize timer
		adapter = new TimerListAdapter2(activity, timerItems,  getTabActivity().getDeviceType(), 0, getTabActivity()
				.getGroupMacs());
		// Any change the adapter reports sends the whole list to the devices again.
		adapter.setOnTimerChangeListener(new TimerListAdapter2.OnTimerChangeListener() {
			@Override
			public void onTimerChanged(TimerDetailItem item) {
				reloadTimers();
			}
		});
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showItemMenu(position);
			}
		});
	}

	//--------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_digital_lights, null);
	}
	//--------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.a_command_digital_lights_btnSetting:
				showBrightnessDialog();
				break;
			case R.id.a_command_digital_lights_btnAddTimer:
				openTimerEditor(null);
				break;
		}
	}
	//--------------------------------------------------------------------------------
	@Override
	public void onStop() {
		// Stopping prevents timer ticks while the fragment is not visible; restarts happen only
		// after loads or returning results, or at onStart for a load that ended while stopped.
		isStopped = true;
		stopRefreshTimer();
		super.onStop();
	}
	@Override
	public void onStart() {
		super.onStart();
		// The stopped flag is cleared first, so the pending start below is not deferred a second
		// time.
		isStopped = false;
		if (refreshPending) {
			refreshPending = false;
			startRefreshTimer(30);
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views and the adapter must be bound before the first load, because its callbacks write
		// into the text views and the adapter.
		this.bindViews(view);
		loadInitialStatus();
	}
}
