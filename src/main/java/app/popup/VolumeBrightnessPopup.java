/*
 * Shows brightness and volume sliders with percentage labels, plus confirm and cancel buttons.
 * Brightness changes made by dragging go to the subclass at once through onBrightnessChanged with
 * false. Confirm closes the window, then sends both raw progress values through onConfirm. One
 * listener object serves both seek bars and another serves both buttons, and each routes by view
 * id. setProgresses seeds the bars after construction.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public abstract class VolumeBrightnessPopup extends BasePopup {
	private PopupWindow popupWindow;
	private SeekBar brightnessSeekBar;
	private SeekBar volumeSeekBar;
	private TextView volumeText;
	private TextView brightnessText;
	/**
	 * Confirm passes raw progress values, not the percentages shown in the labels.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.pop_change_volume_brightness_btnConfirm){
				dismiss();
				onConfirm(brightnessSeekBar.getProgress(),volumeSeekBar.getProgress());
			}else if(v.getId() == R.id.pop_change_volume_brightness_btnCancel){
				dismiss();
			}
		}
	};
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress on a 0 to 255 scale becomes a truncated whole percent. For example, 128
			// gives 128/255 = 0.502, times 100 = 50.2, shown as "50%"; 255 gives 100.
			int percent = (int) ((progress  / 255f) * 100);
			if(seekBar.getId() == R.id.pop_change_volume_brightness_sekVolume){
				volumeText.setText(percent+ "%");
			}else if(seekBar.getId() == R.id.pop_change_volume_brightness_sekBrightness){
				brightnessText.setText(percent+ "%");
				// Only user drags are forwarded, so seeding through setProgresses updates the
				// label without calling onBrightnessChanged.
				if(fromUser){
					onBrightnessChanged(progress,false);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(seekBar.getId() == R.id.pop_change_volume_brightness_tvBrightness){
				int percent = (int) ((seekBar.getProgress() / 255f) * 100);
				brightnessText.setText(percent+ "%");
				onBrightnessChanged(seekBar.getProgress(),false);
			}
		}
	};

	public VolumeBrightnessPopup(Context context) {
		super(context);
		inflateContent(R.layout.pop_change_volume_brightness);
		initViews();
	}
	private void initViews(){
		brightnessSeekBar = (SeekBar)getContentView().findViewById(R.id.pop_change_volume_brightness_sekBrightness);
		volumeSeekBar = (SeekBar)getContentView().findViewById(R.id.pop_change_volume_brightness_sekVolume);
		brightnessText = (TextView)getContentView().findViewById(R.id.pop_change_volume_brightness_tvBrightness);
		volumeText = (TextView)getContentView().findViewById(R.id.pop_change_volume_brightness_tvVolume);
		TextView cancelButton = (TextView)getContentView().findViewById(R.id.pop_change_volume_brightness_btnCancel);
		TextView confirmButton = (TextView)getContentView().findViewById(R.id.pop_change_volume_brightness_btnConfirm);
		confirmButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		// Both bars share one listener, so onProgressChanged branches on the bar's id.
		brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
		volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}
	@Override
	public void dismiss(){
		// popupWindow stays null until show2, so an early dismiss is skipped.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	@Override
	public void show2(View view) {
		popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}
	public abstract void onBrightnessChanged(int brightness,boolean isConfirmed);
	public abstract void onConfirm(int brightness,int volume);

	/**
	 * Takes raw progress on the 0 to 255 scale that the labels divide by. It needs initViews to
	 * have run, which the constructor ensures.
	 */
	public void setProgresses(int brightness, int volume) {
		brightnessSeekBar.setProgress(brightness);
		volumeSeekBar.setProgress(volume);
	}
}
