/*
 * Lets the user choose a device's power-on behaviour between mode 0 and mode 2, with a memory
 * switch shown only in mode 2. Each tap mirrors the choice into the presenter and updates the
 * arrows and the memory section. The presenter reads the current state from the device on create
 * and writes it only when save is tapped.
 */
package com.welrerio.wifi.activity.ElectrificationReaction;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.BaseActivity;

public class ElectrificationReactionActivity extends BaseActivity<ElectrificationReactionPresenter> {
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.text_save)
	TextView text_save;
	@BindView(R.id.arrow_always_on)
	ImageView arrow_always_on;
	@BindView(R.id.arrow_memory_mode)
	ImageView arrow_memory_mode;
	@BindView(R.id.ll_memory_mode_content)
	LinearLayout ll_memory_mode_content;
	@BindView(R.id.sw_memory_mode_on)
	Switch sw_memory_mode_on;

	private boolean modified = false;

	/**
	 * Closes the screen whatever the dialog result, so any load or save error ends this screen.
	 */
	private void closeOnConfirm(boolean confirmed) {
		finish();
	}

	private void showAlwaysOnMode () {
		arrow_always_on.setVisibility(View.VISIBLE);
		arrow_memory_mode.setVisibility(View.GONE);
		ll_memory_mode_content.setVisibility(View.GONE);
	}

	private void showMemoryMode () {
		arrow_always_on.setVisibility(View.GONE);
		arrow_memory_mode.setVisibility(View.VISIBLE);
		ll_memory_mode_content.setVisibility(View.VISIBLE);
	}

	/**
	 * Any value other than 2 shows the always-on layout, while the presenter keeps the raw value.
	 * A device reporting 1 is stored as 1 but displayed as always-on.
	 */
	protected void setMode(int mode) {
		presenter.setMode(mode);
		if (mode == 2) {
			showMemoryMode();
		} else {
			showAlwaysOnMode();
		}
	}

	protected void showError(String msg) {
		showAlertDialog(getString(R.string.setup_ble_load_info_fail_title),
				msg, getString(R.string.str_confirm), confirmed -> closeOnConfirm(confirmed));
	}

	protected void setMemoryModeOn(boolean on) {
		presenter.setMemoryOn(on);
		// setChecked fires no click listener, so syncing the switch here does not re-enter the
		// click handlers.
		sw_memory_mode_on.setChecked(on);
	}
	@OnClick(R.id.ll_always_on)
	void clickedAlwaysOn() {
		modified = true;
		setMode(0);
	}

	@OnClick(R.id.ll_memory_mode)
	void clickedMemoryMode() {
		modified = true;
		setMode(2);
	}

	@OnClick(R.id.ll_memory_mode_on)
	void clickedMemoryMode_on() {
		modified = true;
		// A tap on the row toggles from the switch's current state.
		setMemoryModeOn(!sw_memory_mode_on.isChecked());
	}

	@OnClick(R.id.sw_memory_mode_on)
	void clickedSW_MemoryMode_on() {
		modified = true;
		// Tapping the switch itself has already toggled it, so its new state is used unchanged.
		setMemoryModeOn(sw_memory_mode_on.isChecked());
	}

	@OnClick(R.id.text_save)
	void clickedSave() {
		presenter.writeStatus();
		modified = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter.readStatus();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_setting_electrification_reaction;
	}

	@Override
	protected void initPresenter() {
		BaseDeviceInfo device = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");
		presenter = new ElectrificationReactionPresenter(device, this);
	}

	@Override
	protected void initViews() {
		// This is the starting state for both view and presenter, replaced when a status read
		// succeeds.
		setMode(0);
		setMemoryModeOn(false);
	}
}
