/*
 * Lets the user pick a power-on behaviour for up to four channels, with one RadioGroup per channel
 * offering on, off and keep choices. The choices come back as a SparseArray keyed 1 to 4.
 * channelCount hides the rows above it for counts 1 and 2; any other count leaves all four rows
 * visible. setChannelStates pre-selects buttons from an earlier array, the confirm listener reads
 * the four groups back, and show2 creates the window that dismiss closes.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivitySettingSwitch;

public abstract class ElectrifyChannelPopup extends BasePopup {
	/**
	 * Stays null until show2, which is why dismiss checks it.
	 */
	PopupWindow popupWindow;
	private RadioGroup radioGroup1;
	private RadioGroup radioGroup2;
	private RadioGroup radioGroup3;
	private RadioGroup radioGroup4;
	/**
	 * Only the values 1 and 2 change the layout. initViews reads this field, so the constructor
	 * sets it before calling initViews.
	 */
	int channelCount;
	private LinearLayout channelLayout1;
	private LinearLayout channelLayout2;
	private LinearLayout channelLayout3;
	private LinearLayout channelLayout4;




	public ElectrifyChannelPopup(Context context,int channelCount){
		super(context);
		this.channelCount = channelCount;
		inflateContent(R.layout.pop_switch_electrify_setting);
		initViews();
	}
	private void initViews(){
		channelLayout1 = (LinearLayout) getContentView().findViewById(R.id.ll_channel1);
		channelLayout2 = (LinearLayout) getContentView().findViewById(R.id.ll_channel2);
		channelLayout3 = (LinearLayout) getContentView().findViewById(R.id.ll_channel3);
		channelLayout4 = (LinearLayout) getContentView().findViewById(R.id.ll_channel4);
		radioGroup1 = (RadioGroup) getContentView().findViewById(R.id.rg_channel1);
		radioGroup2 = (RadioGroup) getContentView().findViewById(R.id.rg_channel2);
		radioGroup3 = (RadioGroup) getContentView().findViewById((R.id.rg_channel3));
		radioGroup4 = (RadioGroup) getContentView().findViewById(R.id.rg_channel4);
		if(channelCount == 2){
			channelLayout3.setVisibility(View.GONE);
			channelLayout4.setVisibility(View.GONE);
		}
		if(channelCount == 1){
			channelLayout2.setVisibility(View.GONE);
			channelLayout3.setVisibility(View.GONE);
			channelLayout4.setVisibility(View.GONE);
		}

		getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These defaults apply when a group's checked id matches no case: channel 1 falls
				// back to always-on, and channels 2 to 4 fall back to keep. Channel 1 has no on
				// case and channels 2 to 4 have no keep case, so those choices end on these
				// defaults, as does a group with nothing checked.
				ActivitySettingSwitch.ElectrifyState stateChannel1 = ActivitySettingSwitch.ElectrifyState.STATE_AlWAYS_ON;
				ActivitySettingSwitch.ElectrifyState stateChannel2 = ActivitySettingSwitch.ElectrifyState.STATE_KEEP;
				ActivitySettingSwitch.ElectrifyState stateChannel3 = ActivitySettingSwitch.ElectrifyState.STATE_KEEP;
				ActivitySettingSwitch.ElectrifyState stateChannel4 = ActivitySettingSwitch.ElectrifyState.STATE_KEEP;
				switch (radioGroup1.getCheckedRadioButtonId()){
					case R.id.rb_channel1_keep:
						stateChannel1 = ActivitySettingSwitch.ElectrifyState.STATE_KEEP;
						break;
					case R.id.rb_channel1_off:
						stateChannel1 = ActivitySettingSwitch.ElectrifyState.STATE_ALWAYS_OFF;
						break;
				}
				switch (radioGroup2.getCheckedRadioButtonId()){
					case R.id.rb_channel2_off:
						stateChannel2 = ActivitySettingSwitch.ElectrifyState.STATE_ALWAYS_OFF;
						break;
					case R.id.rb_channel2_on:
						stateChannel2 = ActivitySettingSwitch.ElectrifyState.STATE_AlWAYS_ON;
						break;
				}
				switch (radioGroup3.getCheckedRadioButtonId()){
					case R.id.rb_channel3_off:
						stateChannel3 = ActivitySettingSwitch.ElectrifyState.STATE_ALWAYS_OFF;
						break;
					case R.id.rb_channel3_on:
						stateChannel3 = ActivitySettingSwitch.ElectrifyState.STATE_AlWAYS_ON;
						break;
				}
				switch (radioGroup4.getCheckedRadioButtonId()){
					case R.id.rb_channel4_off:
						stateChannel4 = ActivitySettingSwitch.ElectrifyState.STATE_ALWAYS_OFF;
						break;
					case R.id.rb_channel4_on:
						stateChannel4 = ActivitySettingSwitch.ElectrifyState.STATE_AlWAYS_ON;
						break;
				}
				// All four keys are filled every time, even for channels hidden by channelCount,
				// so a one-channel setup still sends entries 2 to 4.
				SparseArray<ActivitySettingSwitch.ElectrifyState> electrifyStates = new SparseArray<>();
				electrifyStates.put(1,stateChannel1);
				electrifyStates.put(2,stateChannel2);
				electrifyStates.put(3,stateChannel3);
				electrifyStates.put(4,stateChannel4);
				// Closes first, so the subclass callback runs with the popup already gone.
				dismiss();
				onChannelStatesConfirmed(electrifyStates);

			}
		});
		getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}

	@Override
	public void show2(View view) {
		// Each show builds a fresh window over the same content view, so radio choices made
		// earlier stay checked.
		popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public abstract void onChannelStatesConfirmed(SparseArray<ActivitySettingSwitch.ElectrifyState> channelStates);
	/**
	 * A null array leaves every button as it is. For each channel 1 to 4, the stored state picks
	 * the matching button id from the three lookup tables. A missing key yields null, matches no
	 * branch, and leaves that channel's group unchanged. For example, {1: always-off, 3: keep}
	 * checks rb_channel1_off and rb_channel3_keep and leaves groups 2 and 4 alone. Checking a
	 * button inside its RadioGroup clears that group's previous choice.
	 */
	public void setChannelStates(SparseArray<ActivitySettingSwitch.ElectrifyState> states){
		if(states == null){
			return;
		}
		SparseIntArray onResIds = new SparseIntArray();
		onResIds.put(1,R.id.rb_channel1_on);
		onResIds.put(2,R.id.rb_channel2_on);
		onResIds.put(3,R.id.rb_channel3_on);
		onResIds.put(4,R.id.rb_channel4_on);
		SparseIntArray offResIds = new SparseIntArray();
		offResIds.put(1,R.id.rb_channel1_off);
		offResIds.put(2,R.id.rb_channel2_off);
		offResIds.put(3,R.id.rb_channel3_off);
		offResIds.put(4,R.id.rb_channel4_off);
		SparseIntArray keepResIds = new SparseIntArray();
		keepResIds.put(1,R.id.rb_channel1_keep);
		keepResIds.put(2,R.id.rb_channel2_keep);
		keepResIds.put(3,R.id.rb_channel3_keep);
		keepResIds.put(4,R.id.rb_channel4_keep);
		for(int i = 1;i < 5;i++){
			ActivitySettingSwitch.ElectrifyState state = states.get(i);
			if(state == ActivitySettingSwitch.ElectrifyState.STATE_AlWAYS_ON){
				RadioButton onRadioButton = (RadioButton) getContentView().findViewById(onResIds.get(i));
				onRadioButton.setChecked(true);
			}
			if(state == ActivitySettingSwitch.ElectrifyState.STATE_ALWAYS_OFF){
				RadioButton onRadioButton = (RadioButton) getContentView().findViewById(offResIds.get(i));
				onRadioButton.setChecked(true);
			}
			if(state == ActivitySettingSwitch.ElectrifyState.STATE_KEEP){
				RadioButton onRadioButton = (RadioButton) getContentView().findViewById(keepResIds.get(i));
				onRadioButton.setChecked(true);
			}
		}
	}
}
