/*
 * Offers five wiring types as rows, each with a radio button, and reports the number held in
 * wiringType through onWiringTypeSelected when confirm is pressed. The constructor normalises the
 * incoming type, turning 0 into 3, before initViews pre-checks the matching button. Clicking
 * either a row or its radio button goes through radioClickListener. That listener leaves exactly
 * one of the five checked and records the choice. Confirm and cancel both close the window created
 * by show2, but only confirm reports.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public abstract class WiringTypePopup extends BasePopup {
	PopupWindow popupWindow;
	Context context;
	private RadioButton radioType1;
	private RadioButton radioType2;
	private RadioButton radioType3;
	private RadioButton radioType4;
	private RadioButton radioType5;
	/**
	 * Holds the current selection; after any click it is between 1 and 5, and confirm reports
	 * whatever it holds.
	 */
	int wiringType;
	View.OnClickListener radioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A row and its button map to the same choice, so tapping anywhere on a row selects
			// it. The other four buttons are unchecked by hand and the chosen one is checked. For
			// example, a tap on row 2 leaves only radioType2 checked and sets wiringType to 2.
			if(v.getId() == R.id.pop_wiring_type_radioButton1 || v.getId() == R.id.pop_wiring_type_itemView1){
				setRadioChecked(false,radioType2,radioType3,radioType4,radioType5);
				setRadioChecked(true,radioType1);
				wiringType = 1;
			}else if(v.getId() == R.id.pop_wiring_type_radioButton2 || v.getId() == R.id.pop_wiring_type_itemView2){
				setRadioChecked(false,radioType1,radioType3,radioType4,radioType5);
				setRadioChecked(true,radioType2);
				wiringType = 2;
			}else if(v.getId() == R.id.pop_wiring_type_radioButton3 || v.getId() == R.id.pop_wiring_type_itemView3){
				setRadioChecked(false,radioType2,radioType1,radioType4,radioType5);
				setRadioChecked(true,radioType3);
				wiringType = 3;
			}else if(v.getId() == R.id.pop_wiring_type_radioButton4 || v.getId() == R.id.pop_wiring_type_itemView4){
				setRadioChecked(false,radioType2,radioType3,radioType1,radioType5);
				setRadioChecked(true,radioType4);
				wiringType = 4;
			}else if(v.getId() == R.id.pop_wiring_type_radioButton5 || v.getId() == R.id.pop_wiring_type_itemView5){
				setRadioChecked(false,radioType2,radioType3,radioType4,radioType1);
				setRadioChecked(true,radioType5);
				wiringType = 5;
			}
		}
	};

	public WiringTypePopup(Context context, int wiringType) {
		super(context);
		this.context = context;
		inflateContent(R.layout.pop_wiring_type);
		// 0 is mapped to type 3. This must happen before initViews, which reads the field to
		// choose the pre-checked button.
		if(wiringType == 0){
			this.wiringType = 3;
		}else{
			this.wiringType = wiringType;
		}
		initViews();
	}

	private void initViews() {
		View itemView1 = getContentView().findViewById(R.id.pop_wiring_type_itemView1);
		View itemView2 = getContentView().findViewById(R.id.pop_wiring_type_itemView2);
		View itemView3 = getContentView().findViewById(R.id.pop_wiring_type_itemView3);
		View itemView4 = getContentView().findViewById(R.id.pop_wiring_type_itemView4);
		View itemView5 = getContentView().findViewById(R.id.pop_wiring_type_itemView5);
		radioType1 = (RadioButton) getContentView().findViewById(R.id.pop_wiring_type_radioButton1);
		radioType2 = (RadioButton) getContentView().findViewById((R.id.pop_wiring_type_radioButton2));
		radioType3 = (RadioButton) getContentView().findViewById(R.id.pop_wiring_type_radioButton3);
		radioType4 = (RadioButton) getContentView().findViewById(R.id.pop_wiring_type_radioButton4);
		radioType5 = (RadioButton) getContentView().findViewById(R.id.pop_wiring_type_radioButton5);
		// Starts at the fifth button, so any value outside 1 to 4 checks that one.
		RadioButton radioBtn = radioType5;
		switch(wiringType){
			case 1:
				radioBtn = radioType1;
				break;
			case 2:
				radioBtn = radioType2;
				break;
			case 3:
				radioBtn = radioType3;
				break;
			case 4:
				radioBtn = radioType4;
				break;
		}
		radioBtn.setChecked(true);
		TextView btnCancel = (TextView) getContentView().findViewById(R.id.pop_wiring_type__btnCancel);
		TextView btnConfirm = (TextView) getContentView().findViewById(R.id.pop_wiring_type__btnConfirm);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popupWindow is null until show2, so this check keeps an early cancel from
				// touching a missing window.
				if (popupWindow!= null) {
					popupWindow.dismiss();
				}
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes first, then the current wiringType is reported. Cancel does
				// not reset the field, so a later confirm on the same instance reports the last
				// tap.
				if (popupWindow!= null) {
					popupWindow.dismiss();
				}
				onWiringTypeSelected(wiringType);
			}
		});


		itemView1.setOnClickListener(radioClickListener);
		itemView2.setOnClickListener(radioClickListener);
		itemView3.setOnClickListener(radioClickListener);
		itemView4.setOnClickListener(radioClickListener);
		itemView5.setOnClickListener(radioClickListener);
		radioType1.setOnClickListener(radioClickListener);
		radioType2.setOnClickListener(radioClickListener);
		radioType3.setOnClickListener(radioClickListener);
		radioType4.setOnClickListener(radioClickListener);
		radioType5.setOnClickListener(radioClickListener);
	}

	/**
	 * Applies one checked state to every button passed; with no buttons it does nothing.
	 */
	private void setRadioChecked(boolean isChecked,RadioButton...radioButtons){
		for (RadioButton radio : radioButtons){
			radio.setChecked(isChecked);
		}
	}

	@Override
	public void show2(View view) {
		// Each call builds a new full-screen window over the same content, dimmed by a black
		// background at alpha 200 of 255 and centred in the given view's window.
		popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public abstract void onWiringTypeSelected(int wiringType);
}
