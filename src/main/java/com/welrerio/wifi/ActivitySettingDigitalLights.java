/*
 * Shows and edits a device's stored location and a two-way unit setting. On creation it reads the
 * stored coordinates from the primary device, either directly over local Wi-Fi in a background
 * task or through the web service by MAC address, and shows a nearby city name resolved through
 * GeoNames. The radio group sends a unit command to all local and remote devices each time the
 * selection changes. The save button sends coordinates only when one was picked in
 * ActivityFindLocation, then closes. The latitude and longitude fields carry the picked location
 * between the picker result and the save click.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.FixedBytesCommandPackage;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import util.HexUtils;

import app.scene.WebServiceClient;

import callback.RequestErrorCallback;

import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;

import app.util.ZLog;

import result.Result2;

import geo.TextItem;
import geo.GeoNamesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.geonames.Style;

public class ActivitySettingDigitalLights extends ActivityCMDBase
{
	/**
	 * Shows the resolved city name, the picker's name, or the unknown string after any failed
	 * query or lookup.
	 */
	private TextView currentLocationText;
	private RadioButton fahrenheitButton;
	private RadioButton celsiusButton;
	private DeviceState deviceState;
	/**
	 * 180.0 in both fields means nothing was picked on this screen; onActivityResult overwrites
	 * both.
	 */
	private double latitude = 180.0;
	private double longitude = 180.0;

	/**
	 * Needs at least 25 bytes: a header byte, latitude text in bytes 1 to 12, longitude text in 13
	 * to 24. Double.valueOf trims leading and trailing whitespace and control characters, so
	 * padded text such as "51.5074" followed by NULs parses to 51.5074.
	 */
	private void parseCoordinates(byte[] data)
	{
		byte[] latitudeBytes = new byte[12];
		byte[] longitudeBytes = new byte[12];

		// Two 12-byte text fields follow the leading header byte.
		for (int i = 0; i < 12; i++)
		{
			latitudeBytes[i] = data[i + 1];
			longitudeBytes[i] = data[i + 1 + 12];
		}

		String latStr = new String(latitudeBytes);
		String lonStr = new String(longitudeBytes);

		double latitudeValue = 0;
		double longitudeValue = 0;

		// If the latitude parse throws, both values stay 0; if only the longitude parse throws,
		// longitude stays 0. The lookup runs either way.
		try {
			latitudeValue = Double.valueOf(latStr).doubleValue();
			longitudeValue = Double.valueOf(lonStr).doubleValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		lookupCityName(latitudeValue, longitudeValue);
	}

	private void initViews() {
		TextView loadLocationBtn = (TextView)findViewById(R.id.a_setting_digital_lights_tvLoadLocation);
		this.currentLocationText = (TextView)findViewById(R.id.a_setting_digital_lights_tvCurrentLocation);

		this.fahrenheitButton = (RadioButton)findViewById(R.id.a_setting_digital_lights_radioButtonFahrenheit);
		this.celsiusButton = (RadioButton)findViewById(R.id.a_setting_digital_lights_radioButtonCelsius);

		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.a_setting_digital_lights_RadioGroup);

		Button saveBtn = (Button)findViewById(R.id.a_setting_digital_lights_btnSave);

		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Skipped only when both still hold the 180.0 sentinel, so an unchanged location
				// is not re-sent.
				if ((ActivitySettingDigitalLights.this.latitude != 180.0D) || (ActivitySettingDigitalLights.this.longitude != 180.0D)) {
					ActivitySettingDigitalLights.this.setLocation(ActivitySettingDigitalLights.this.latitude, ActivitySettingDigitalLights.this.longitude);
				}
				ActivitySettingDigitalLights.this.finish();
			}
		});

		// The preset runs before the change listener is attached below, so restoring the saved
		// choice sends no command.
		if (this.deviceState != null) {
			if (this.deviceState.coolWhite.byteValue() == 1)
				this.fahrenheitButton.setChecked(true);
			else
				this.celsiusButton.setChecked(true);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			// Sends the unit at once on every change, independent of the save button.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ActivitySettingDigitalLights.this.setTemperatureUnit();
			}
		});

		loadLocationBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) {
				// 1713 is the request code onActivityResult checks for.
				ActivitySettingDigitalLights.this.startActivityForResult(new Intent(ActivitySettingDigitalLights.this.context, ActivityFindLocation.class), 1713);
			}
		});
	}

	/**
	 * The web service answers with a hex string, which is decoded to the same byte layout the
	 * local query returns.
	 */
	private void handleLocationResponse(String response) {
		dismissLoading();
		byte[] data = HexUtils.hexToBytes(response);
		parseCoordinates(data);
	}

	private void queryLocationLocal(final BaseDeviceInfo deviceInfo) {
		ZLog.logVerboseTag("aaa", "查询当前坐标");
		showLoadingWithMessage(getString(R.string.txt_Loading));

		new AsyncTask<Void, Void, Result2<byte[]>>() {
			protected Result2<byte[]> doInBackground(Void[] voids) {
				byte[] cmd = { -126, -1, -127 };
				// Asks for a 26-byte reply; a non-zero result code is treated as failure.
				return DeviceQueries.sendBytesExpectLength(deviceInfo, cmd, 26);
			}

			protected void onPostExecute(Result2<byte[]> result) {
				dismissLoading();
				if (result.getCode() != 0) {
					currentLocationText.setText(getString(R.string.str_unknown));
				} else
					parseCoordinates(result.getData());
			}
		}
		.execute(new Void[0]);
	}

	private void queryLocationRemote(final BaseDeviceInfo deviceInfo) {
		showLoadingWithMessage(getString(R.string.txt_Loading));

		byte[] commandBytes = { -126, -1, -127 };

		// Same command and reply length as the local query, addressed by MAC; errors fall back to
		// the unknown text.
		WebServiceClient.sendRequestCommand(deviceInfo.getMacAddress(), commandBytes, 26)
				.subscribe(response -> handleLocationResponse(response), new RequestErrorCallback() {
					public void onError(RequestErrorException returnCode) {
						ActivitySettingDigitalLights.this.dismissLoading();
						ActivitySettingDigitalLights.this.currentLocationText.setText(ActivitySettingDigitalLights.this.getString(R.string.str_unknown));
					}
				});
	}

	private void lookupCityName(final double latitude, final double longitude)
	{
		new AsyncTask<Void, Void, List<TextItem>>() {
			protected List<TextItem> doInBackground(Void[] voids) {
				ZLog.logVerboseTag("aaa", "根据坐标Latitude=" + latitude + ", Longitude=" + longitude + "搜索城市信息");
				GeoNamesService.setUsername("GEONAMES_USERNAME");
				GeoNamesService.setStyle(Style.FULL);
				String lang = Locale.getDefault().getLanguage();
				try
				{
					// Any exception makes the task return null, which onPostExecute shows as
					// unknown.
					List results = GeoNamesService.findNearby(latitude, longitude, 0, 10, lang, "cities5000");
					return results;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(List<TextItem> results)
			{
				if ((results != null) && (results.size() > 0))
				{
					// Only the first result is used.
					TextItem location = (TextItem)results.get(0);
					String enTxt = location.getEnglishText();
					String adminName1 = location.getAdminName1();
					String name = location.getName();
					// English text wins over the admin name: name "München" with English text
					// "Munich" gives "München(Munich)".
					if (enTxt != null)
						name = name + "(" + enTxt + ")";
					else if (adminName1 != null) {
						name = name + "(" + adminName1 + ")";
					}

					ActivitySettingDigitalLights.this.currentLocationText.setText(name);

					ZLog.logVerboseTag("aaa", "获得坐标Latitude=" + latitude + ", Longitude=" + longitude + "的城市信息：" + name);
				} else {
					ActivitySettingDigitalLights.this.currentLocationText.setText(ActivitySettingDigitalLights.this.getString(R.string.str_unknown));
				}
			}
		}
		.execute(new Void[0]);
	}

	/**
	 * Marks the result with code -1 before sending. A remote package is built only when remote
	 * devices exist, otherwise null is passed; the local package is always built, even from an
	 * empty list.
	 */
	private void sendProtocolCommand(byte[] cmd)
	{
		setResult(-1);
		ArrayList localDevices = getLocalDevices();

		ArrayList remoteDevices = getRemoteDevices();
		FixedBytesCommandPackage remotePackage = null;
		if (remoteDevices.size() > 0) {
			remotePackage = new FixedBytesCommandPackage(remoteDevices, cmd);
		}
		FixedBytesCommandPackage localPackage = new FixedBytesCommandPackage(localDevices, cmd);
		sendPackages(localPackage, remotePackage, false);
	}

	private void setLocation(double latitude, double longitude) {
		ZLog.logVerboseTag("aaa", "设定位置信息：latitude=" + latitude + ",,longitude=" + longitude);
		// CommandBuilder encodes the coordinates into the command bytes.
		byte[] cmd = CommandBuilder.buildGpsCoordinates(latitude, longitude);

		sendProtocolCommand(cmd);
	}

	/**
	 * Sends 1 when fahrenheitButton is checked and 0 when celsiusButton is; with neither checked
	 * nothing is sent.
	 */
	private void setTemperatureUnit() {
		if (this.fahrenheitButton.isChecked())
		{
			byte[] cmd = CommandBuilder.buildSpeedCommand(1);

			sendProtocolCommand(cmd);
		} else if (this.celsiusButton.isChecked())
		{
			byte[] cmd = CommandBuilder.buildSpeedCommand(0);

			sendProtocolCommand(cmd);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Ignores other request codes, non-matching result codes and a null intent, so the
		// sentinel stays in place.
		if ((requestCode == 1713) && (resultCode == -1) && (data != null)) {
			// Missing extras default to 0.0, which differs from the sentinel, so saving would then
			// send 0,0.
			this.latitude = data.getDoubleExtra("Latitude", 0.0D);
			this.longitude = data.getDoubleExtra("Longitude", 0.0D);

			// A missing name keeps the text already shown.
			String location = data.getStringExtra("NearbyName");
			if (location != null)
				this.currentLocationText.setText(location);
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_digital_lights);

		// Assumes the intent carries extras; the state itself may be null, which initViews
		// handles.
		this.deviceState = ((DeviceState)getIntent().getExtras().getSerializable("Device_State"));

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setTitle(getString(R.string.actionBar_title_Setting));

		initViews();

		BaseDeviceInfo primaryDevice = BaseDeviceInfo.getPrimaryDevice(getDevices());
		// Only a primary device that is online over local Wi-Fi or remote-only is queried.
		if ((primaryDevice != null) && (primaryDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi)) {
			queryLocationLocal(primaryDevice);
		} else if ((primaryDevice != null) && (primaryDevice.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
			queryLocationRemote(primaryDevice);
		} else
			showConfirmDialog("", getString(R.string.LIST_no_device), new ActivityBase.BooleanCallback() {
				public void onResult(boolean result) {
					ActivitySettingDigitalLights.this.finish();
				}
			});
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating a menu.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == 16908332) {
			finish();
			return true;
		}

		// Every other item goes to the base class.
		return super.onOptionsItemSelected(item);
	}
}
