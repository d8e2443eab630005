/*
 * Drives an RGBW light from a colour wheel, a brightness bar, a warm-white bar and five preset
 * slots. currentColor holds the unscaled colour; the wheel, bar and preset paths scale it by the
 * brightness bar (progress / 255) and pass it with the warm-white bar value to
 * getTabActivity().sendRgbw. Presets are saved in AppPrefs under keys ending in the slot number 1
 * to 5. onViewCreated binds views and listeners first, then loads the first device's state and
 * refreshes the slot previews.
 */
package com.welrerio.wifi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.view.HSVColorWheel;
import com.welrerio.wifi.view.RGBView;
import com.welrerio.wifi.view.RoundedImageView;

import graphics.BitmapUtil;
import util.ColorUtils;

import app.popup.TrimBrightnessPopup;

import app.util.AppPrefs;

public class RgbwFragment2 extends BaseFragment {

	private RGBView rgbView;
	private HSVColorWheel colorWheel;
	private TextView lightValueText;
	private TextView lightLabelText;
	private TextView warmWhiteValueText;
	private TextView warmWhiteLabelText;
	private SeekBar lightSeekBar;
	private SeekBar warmWhiteSeekBar;
	private TextView fishText1;
	private TextView fishText2;
	private TextView fishText3;
	private TextView fishText4;
	private TextView fishText5;
	private View fishLayout1;
	private View fishLayout2;
	private View fishLayout3;
	private View fishLayout4;
	private View fishLayout5;
	private RoundedImageView fishImage1;
	private RoundedImageView fishImage2;
	private RoundedImageView fishImage3;
	private RoundedImageView fishImage4;
	private RoundedImageView fishImage5;
	private LinearLayout brightnessLayout;
	private LinearLayout warmWhiteLayout;
	private View rootLayout;

	/**
	 * Stays white until device state, the wheel, a preset or the popup replaces it; the brightness
	 * bar is kept apart and applied only when a colour is shown or sent.
	 */
	private int currentColor = Color.WHITE;

	/**
	 * Saves the current colour and brightness into the pressed slot. Returning true consumes the
	 * press, so the click listener does not also apply that slot.
	 */
	View.OnLongClickListener fishLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {

				saveFishSlot(1, fishImage1, fishText1);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
				saveFishSlot(2, fishImage2, fishText2);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
				saveFishSlot(3, fishImage3, fishText3);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
				saveFishSlot(4, fishImage4, fishText4);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
				saveFishSlot(5, fishImage5, fishText5);
			}
			return true;
		}
	};

	/**
	 * Shared by the five slot layouts and the RGB preview, told apart by view id: a slot click
	 * applies its saved preset, a preview click opens the colour popup.
	 */
	View.OnClickListener fishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {
				applyDiyColor(1);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
				applyDiyColor(2);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
				applyDiyColor(3);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
				applyDiyColor(4);
			} else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
				applyDiyColor(5);
			} else if (v.getId() == R.id.f_rgbw_rGBView1) {
				pickCustomColor();
			}
		}
	};
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			applySeekBarChange(seekBar, seekBar.getProgress(), true, true);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Mid-drag sends carry the flag false. setProgress calls made in code arrive with
			// fromUser false, so they only update labels and the preview.
			applySeekBarChange(seekBar, progress, false, fromUser);
		}
	};
	HSVColorWheel.ColorListener colorWheelListener = new HSVColorWheel.ColorListener() {
		@Override
		public void onColorSelected(int color, boolean fromUser) {
			// The wheel colour is stored unscaled; only the copy shown and sent is scaled by the
			// bar, and the wheel's fromUser is passed on as the send flag.
			currentColor = color;
			float brightness = lightSeekBar.getProgress() / 255.0F;
			int displayColor = ColorUtils.applyBrightness(color, brightness);
			rgbView.setColor(displayColor);
			int warmWhiteValue = warmWhiteSeekBar.getProgress();
			self.getTabActivity().sendRgbw(displayColor, warmWhiteValue, fromUser);
		}
	};
	/**
	 * Restores a saved slot, or shows a short note if the slot was never saved.
	 */
	private void applyDiyColor(int slot) {
		int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + slot, -2);
		int brightness = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, -2);
		// Both keys must be present; either one still at -2 counts as empty.
		if (color != -2 && brightness != -2) {
			currentColor = color;
			// This setProgress arrives with fromUser false, so the bar listener does not send; the
			// send at the end does, with the flag true.
			lightSeekBar.setProgress(brightness);
			lightValueText.setText(String.valueOf(Math.round(brightness / 255.0F * 100.0F)) + "%");
			colorWheel.setColor(currentColor);
			colorWheel.setColor(currentColor);
			float alpha = brightness / 255.0F;
			int displayColor = ColorUtils.applyBrightness(currentColor, alpha);
			rgbView.setColor(displayColor);
			int warmWhiteValue = warmWhiteSeekBar.getProgress();
			getTabActivity().sendRgbw(displayColor, warmWhiteValue, true);
		} else {
			Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, 0).show();
		}
	}

	/**
	 * trackingStopped becomes the send flag; fromUser decides whether anything is sent at all.
	 * Example: progress 128 gives alpha 128 / 255 ≈ 0.502, which rounds to a label of "50%".
	 */
	private void applySeekBarChange(SeekBar seekBar, int progress, boolean trackingStopped, boolean fromUser) {
		int displayColor;
		int warmWhiteValue;

		switch (seekBar.getId()) {
			case R.id.f_rgbw_seekBarLight:

				float alpha = progress / 255.0F;
				lightValueText.setText(String.valueOf(Math.round(alpha * 100.0F)) + "%");
				displayColor = ColorUtils.applyBrightness(currentColor, alpha);
				rgbView.setColor(displayColor);

				// Changes made in code stop here, after the preview is updated.
				if (fromUser) {
					warmWhiteValue = warmWhiteSeekBar.getProgress();
					break;
				} else {
					return;
				}
			case R.id.f_rgbw_seekBarWarmWhite:

				// Warm white is not part of the preview colour, so only its label changes here; a
				// user change sends the current scaled colour with the new warm-white value.
				warmWhiteValueText.setText(String.valueOf(Math.round(progress / 255.0F * 100.0F)) + "%");

				if (fromUser) {
					float brightness = lightSeekBar.getProgress() / 255.0F;
					displayColor = ColorUtils.applyBrightness(currentColor, brightness);
					warmWhiteValue = progress;
					break;
				} else {
					return;
				}
			// Any other bar id neither updates nor sends.
			default:
				return;
		}

		self.getTabActivity().sendRgbw(displayColor, warmWhiteValue, trackingStopped);
	}

	/**
	 * Only the first device is read. If the list is empty or its state is null, currentColor stays
	 * as it was and only the preset slots are refreshed.
	 */
	private void loadDeviceState() {
		BaseDeviceInfo deviceInfo = null;
		if (getTabActivity().getDevices().size() > 0) {
			deviceInfo = getTabActivity().getDevices().get(0);
		}
		if (deviceInfo != null && deviceInfo.getDeviceState() != null) {
			currentColor = deviceInfo.getRgbColor();
			rgbView.setColor(currentColor);
			colorWheel.setColor(currentColor);
			ColorUtils.getBrightness(currentColor);
			float brightness = ColorUtils.getBrightness(currentColor);
			// The brightness is scaled to the bar's 0 to 255 range; for example 0.5 becomes
			// Math.round(127.5) = 128.
			int brightnessInt = Math.round(brightness * 255.0F);
			// a black color would leave the brightness bar at zero, so show full brightness instead
			if (brightnessInt == 0) {
				brightnessInt = 255;
			}
			// Both setProgress calls reach the listener with fromUser false, so loading sends
			// nothing back to the device.
			lightSeekBar.setProgress(brightnessInt);
			warmWhiteSeekBar.setProgress(deviceInfo.getCctValue());
		}
		refreshFishSlot(1, fishImage1, fishText1);
		refreshFishSlot(2, fishImage2, fishText2);
		refreshFishSlot(3, fishImage3, fishText3);
		refreshFishSlot(4, fishImage4, fishText4);
		refreshFishSlot(5, fishImage5, fishText5);
	}

	/**
	 * Must run before loadDeviceState, which reads the fields set here.
	 */
	private void bindViews(View root) {
		rootLayout = root.findViewById(R.id.fragment_layout_root);
		rgbView = (RGBView) root.findViewById(R.id.f_rgbw_rGBView1);
		colorWheel = (HSVColorWheel) root.findViewById(R.id.f_rgbw_hSVColorWheel1);
		lightValueText = (TextView) root.findViewById(R.id.f_rgbw_tvLightValue);
		warmWhiteValueText = (TextView) root.findViewById(R.id.f_rgbw_tvLightValueWarmWhite);
		lightLabelText = (TextView) root.findViewById(R.id.f_rgbw_tvLightLabel);
		warmWhiteLabelText = (TextView) root.findViewById(R.id.f_rgbw_tvLightLabelWarm);
		lightSeekBar = (SeekBar) root.findViewById(R.id.f_rgbw_seekBarLight);
		warmWhiteSeekBar = (SeekBar) root.findViewById(R.id.f_rgbw_seekBarWarmWhite);
		fishText1 = (TextView) root.findViewById(R.id.f_rgbw_tvfish_cs1);
		fishText2 = (TextView) root.findViewById(R.id.f_rgbw_tvfish_cs2);
		fishText3 = (TextView) root.findViewById(R.id.f_rgbw_tvfish_cs3);
		fishText4 = (TextView) root.findViewById(R.id.f_rgbw_tvfish_cs4);
		fishText5 = (TextView) root.findViewById(R.id.f_rgbw_tvfish_cs5);
		fishLayout1 = root.findViewById(R.id.f_rgbw_layoutfish_cs1);
		fishLayout2 = root.findViewById(R.id.f_rgbw_layoutfish_cs2);
		fishLayout3 = root.findViewById(R.id.f_rgbw_layoutfish_cs3);
		fishLayout4 = root.findViewById(R.id.f_rgbw_layoutfish_cs4);
		fishLayout5 = root.findViewById(R.id.f_rgbw_layoutfish_cs5);
		fishImage1 = (RoundedImageView) root.findViewById(R.id.f_rgbw_ivfish_cs1);
		fishImage2 = (RoundedImageView) root.findViewById(R.id.f_rgbw_ivfish_cs2);
		fishImage3 = (RoundedImageView) root.findViewById(R.id.f_rgbw_ivfish_cs3);
		fishImage4 = (RoundedImageView) root.findViewById(R.id.f_rgbw_ivfish_cs4);
		fishImage5 = (RoundedImageView) root.findViewById(R.id.f_rgbw_ivfish_cs5);
		brightnessLayout = (LinearLayout) root.findViewById(R.id.ll_brightnessTxt);
		warmWhiteLayout = (LinearLayout) root.findViewById(R.id.ll_warmWhiteTxt);

		colorWheel.setListener(colorWheelListener);
		lightSeekBar.setOnSeekBarChangeListener(seekBarListener);
		warmWhiteSeekBar.setOnSeekBarChangeListener(seekBarListener);
		fishLayout1.setOnClickListener(fishClickListener);
		fishLayout2.setOnClickListener(fishClickListener);
		fishLayout3.setOnClickListener(fishClickListener);
		fishLayout4.setOnClickListener(fishClickListener);
		fishLayout5.setOnClickListener(fishClickListener);
		fishLayout1.setOnLongClickListener(fishLongClickListener);
		fishLayout2.setOnLongClickListener(fishLongClickListener);
		fishLayout3.setOnLongClickListener(fishLongClickListener);
		fishLayout4.setOnLongClickListener(fishLongClickListener);
		fishLayout5.setOnLongClickListener(fishLongClickListener);
		// The preview shares the slot click listener, which sends it to pickCustomColor by its id.
		rgbView.setOnClickListener(fishClickListener);
	}
	private void pickCustomColor() {
		new TrimBrightnessPopup(activity, currentColor){

			@Override
			public void applyBrightness(int red, int green, int blue) {

				// The popup's colour replaces currentColor as is, the bar is set to that colour's
				// brightness (that change sends nothing), and the colour is sent with the flag
				// true.
				currentColor = Color.rgb(red, green, blue);
				colorWheel.setColor(currentColor);
				rgbView.setColor(currentColor);
				lightSeekBar.setProgress(Math.round(ColorUtils.getBrightness(red, green, blue) * 255.0F));
				int warmWhiteValue = warmWhiteSeekBar.getProgress();
				getTabActivity().sendRgbw(currentColor, warmWhiteValue, true);
			}

			@Override
			public void onBrightnessChanged(int red, int green, int blue) {
				// A live preview only: it sends with the flag false and leaves currentColor and
				// the views unchanged.
				int color = Color.rgb(red, green, blue);
				int warmWhiteValue = warmWhiteSeekBar.getProgress();
				getTabActivity().sendRgbw(color, warmWhiteValue, false);
			}
		}.show2(rootLayout);
	}

	/**
	 * Overwrites any earlier values for the slot, storing the unscaled colour and the bar progress
	 * separately so a later apply can rebuild both.
	 */
	private void saveFishSlot(int slot, ImageView imageView, TextView textView) {
		AppPrefs.getInstance().saveInt("FRAGMENT_RGB_DIY_COLOR_" + slot, currentColor);
		AppPrefs.getInstance().saveInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, lightSeekBar.getProgress());
		refreshFishSlot(slot, imageView, textView);
	}

	private void refreshFishSlot(int slot, ImageView imageView, TextView textView) {
		// -2 marks a slot that has not been saved yet
		int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + slot, -2);
		int brightness = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, -2);
		if (color != -2 && brightness != -2) {
			// Fills a 200 by 200 bitmap with the saved colour, and the label shows the brightness
			// as a percent of 255.
			imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, color));
			textView.setText(String.valueOf(Math.round(brightness / 255.0F * 100.0F)) + "%");
		} else {
			// Colour value 0 is fully transparent, so an empty slot shows no swatch; its label
			// text is left unchanged.
			imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, 0));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is not attached to the container here.
		return inflater.inflate(R.layout.fragment_rgbw_with, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views and listeners must be bound before the device state is loaded into them.
		bindViews(view);
		loadDeviceState();
	}
}
