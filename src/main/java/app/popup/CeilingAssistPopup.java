/*
 * Presents three sliders (warm, cool, assist), each showing its value as a percentage label, plus
 * confirm and cancel buttons. Confirm closes the window and passes all three values, scaled to
 * fractions, to the abstract onConfirm. The constructor stores mode before initViews runs, because
 * initViews reads it to decide whether the assist row is hidden. setProgresses can seed the
 * sliders before showing, and a changed value reaches the labels through the same change
 * listeners. The window is created only in show2, so dismiss does nothing until then.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public abstract class CeilingAssistPopup extends BasePopup {

	private PopupWindow popupWindow;
	private SeekBar warmSeekBar;
	private SeekBar coolSeekBar;
	private SeekBar assistSeekBar;
	private TextView assistText;
	private TextView warmText;
	private TextView coolText;
	private LinearLayout assistLayout;


	/**
	 * One listener serves both buttons, and onButtonClick tells them apart by view id.
	 */
	View.OnClickListener clickListener = (View v) -> {onButtonClick(v);};
	// 2 hides the assist channel
	private int mode = 1;

	public CeilingAssistPopup(Context context,int mode) {
		super(context);
		this.mode = mode;
		inflateContent(R.layout.pop_ceiling_light_assist);
		initViews();
	}

	private void initViews(){
		warmText = (TextView)getContentView().findViewById(R.id.tv_warm);
		coolText = (TextView)getContentView().findViewById(R.id.tv_cool);
		assistText = (TextView)getContentView().findViewById(R.id.tv_assist);
		warmSeekBar = (SeekBar)getContentView().findViewById(R.id.sb_warm);
		coolSeekBar = (SeekBar)getContentView().findViewById(R.id.sb_cool);
		assistSeekBar = (SeekBar)getContentView().findViewById(R.id.sb_assist);
		assistLayout = (LinearLayout) getContentView().findViewById(R.id.ll_assist);
		getContentView().findViewById(R.id.pop_mode_seletor_function_btnConfirm).setOnClickListener(clickListener);
		getContentView().findViewById(R.id.pop_mode_seletor_function_btnCancel).setOnClickListener(clickListener);
		// The row and the bar are hidden, but the bar still exists and its progress is still read
		// on confirm.
		if(mode == 2){
			assistLayout.setVisibility(View.GONE);
			assistSeekBar.setVisibility(View.GONE);
		}
		warmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label shows the raw progress with a percent sign, so a progress of 40
				// becomes "40%". This matches the division by 100 on confirm.
				warmText.setText(progress + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		coolSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				coolText.setText(progress + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		assistSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				assistText.setText(progress + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}
	private void onButtonClick(View view){
		if(view.getId() == R.id.pop_mode_seletor_function_btnConfirm){
			dismiss();
			// Each progress is divided by 100, so warm 75, cool 20 and assist 0 become 0.75, 0.2
			// and 0.0. In mode 2 the hidden assist value is passed as well.
			onConfirm(warmSeekBar.getProgress()/100f,coolSeekBar.getProgress()/100f,assistSeekBar.getProgress()/100f);
		}else if(view.getId() == R.id.pop_mode_seletor_function_btnCancel){
			dismiss();
		}
	}
	@Override
	public void dismiss(){
		// popupWindow is null before show2, so early cancel or confirm clicks skip the window
		// call.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	@Override
	public void show2(View view) {
		// A new full-screen window is built on each show, with a black background at alpha 200 of
		// 255 behind the content.
		popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public abstract void onConfirm(float warm,float cool,float assist);
	/**
	 * Takes raw progress values in the same units that onConfirm divides by 100. Call it after
	 * construction, because the bars are only bound in initViews.
	 */
	public void setProgresses(int warm,int cool,int assist){
		warmSeekBar.setProgress(warm);
		coolSeekBar.setProgress(cool);
		assistSeekBar.setProgress(assist);
	}
}
