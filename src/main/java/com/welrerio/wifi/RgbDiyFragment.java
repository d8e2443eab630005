/*
 * Lets the user choose an RGB color with a color wheel, a brightness seekbar and a popup picker,
 * sends the brightness-scaled color to the device through the tab activity, and keeps five color
 * presets in app preferences. onViewCreated binds the views and wires the listeners, then
 * syncDeviceState loads the first device's color and the preset previews. currentColor is the base
 * color shared by every listener, and seekbar progress (0-255) is applied on top of it before
 * sending. sendColor gets true for settled changes and false for intermediate ones during dragging
 * or previewing.
 */
package com.welrerio.wifi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * RGB DIY Fragment represents a screen where RGB DIY functions can be effected.
 */
public class RgbDiyFragment extends BaseFragment {
	/**
	 * Self reference so the anonymous listeners below can reach getTabActivity without qualifying
	 * the outer class.
	 */
	private final RgbDiyFragment fragment = this;
	
	/* ============================================================== *\
	 * Properties
	\* ============================================================== */

	// Color channel label textviews
	private TextView channelLabel1;
	private TextView channelLabel2;
	private TextView channelLabel3;
	private TextView channelLabel4;
	private TextView channelLabel5;
	
	// Color channel views
	private View channelLayout1;
	private View channelLayout2;
	private View channelLayout3;
	private View channelLayout4;
	private View channelLayout5;
	
	// Color channel preview image views
	private RoundedImageView channelImage1;
	private RoundedImageView channelImage2;
	private RoundedImageView channelImage3;
	private RoundedImageView channelImage4;
	private RoundedImageView channelImage5;
	
	// Color view
	private RGBView colorView;
	
	// Light intensity label & seekbar views
	private TextView lightValueText;
	private SeekBar lightSeekBar;
	
	// Color wheel view
	private HSVColorWheel colorWheel;

	// The root view for popup windows
	private View rootView;
	
	// Current color
	private int currentColor = Color.WHITE;
		
	/* ============================================================== *\
	 * Methods
	\* ============================================================== */
	
	/* ========================================================================== *\
	 * Initialization
	\* ========================================================================== */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rgb, null);
	}	
	
	/**
	 * bindViews must run first, because syncDeviceState writes to the view fields it assigns.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		syncDeviceState();
	}

	/* ========================================================================== *\
	 * User interface
	\* ========================================================================== */

	/** 
	 * Update views to reflect device state
	 */
	private void syncDeviceState() {
		// Only the first device in the tab activity's list is read; with an empty list the color
		// views keep their defaults, but the preset previews are still refreshed.
		BaseDeviceInfo deviceInfo = null;
		if (getTabActivity().getDeviceList().size() > 0)
			deviceInfo = (BaseDeviceInfo) getTabActivity().getDeviceList().get(0);
		
		if(deviceInfo != null && deviceInfo.getDeviceState() != null) {
			currentColor = deviceInfo.getRgbColor();
			colorView.setColor(currentColor);
			colorWheel.setColor(currentColor);
			ColorUtils.getBrightness(currentColor);
			// Brightness 0.5 gives 255 × 0.5 = 127.5, which rounds to progress 128.
			int currentProgress = Math.round(255f*ColorUtils.getBrightness(currentColor));	// brightness range 0.0 - 1.0
			// A zero brightness is shown as the full range
			if(currentProgress==0)
				currentProgress = 255;
			// When the progress changes, this fires lightSeekListener.onProgressChanged with
			// fromUser false, so the label and colorView are redrawn from currentColor at this
			// brightness but nothing is sent to the device.
			lightSeekBar.setProgress(currentProgress);
		}

		// Refresh channels previews
		refreshChannelPreview(1, channelImage1, channelLabel1);
		refreshChannelPreview(2, channelImage2, channelLabel2);
		refreshChannelPreview(3, channelImage3, channelLabel3);
		refreshChannelPreview(4, channelImage4, channelLabel4);
		refreshChannelPreview(5, channelImage5, channelLabel5);

	}	

	/** 
	 * Get references to views
	 */
	private void bindViews(View view) {
		rootView = (View) view.findViewById(R.id.fragment_layout_root);
		colorView = (RGBView) view.findViewById(R.id.f_rgbw_rGBView1);
		colorWheel = (HSVColorWheel) view.findViewById(R.id.f_rgbw_hSVColorWheel1);
		lightValueText = (TextView) view.findViewById(R.id.f_rgbw_tvLightValue);
		lightSeekBar = (SeekBar) view.findViewById(R.id.f_rgbw_seekBarLight);
		
		channelLabel1 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs1);
		channelLabel2 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs2);
		channelLabel3 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs3);
		channelLabel4 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs4);
		channelLabel5 = (TextView)view.findViewById(R.id.f_rgbw_tvfish_cs5);
		
		channelLayout1 = (View)view.findViewById(R.id.f_rgbw_layoutfish_cs1);
		channelLayout2 = (View)view.findViewById(R.id.f_rgbw_layoutfish_cs2);
		channelLayout3 = (View)view.findViewById(R.id.f_rgbw_layoutfish_cs3);
		channelLayout4 = (View)view.findViewById(R.id.f_rgbw_layoutfish_cs4);
		channelLayout5 = (View)view.findViewById(R.id.f_rgbw_layoutfish_cs5);
		
		channelImage1 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs1);
		channelImage2 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs2);
		channelImage3 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs3);
		channelImage4 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs4);
		channelImage5 = (RoundedImageView)view.findViewById(R.id.f_rgbw_ivfish_cs5);

		
		// The listener fields are set when the fragment is constructed, so they are non-null by
		// the time onViewCreated reaches here.
		colorWheel.setListener(colorWheelListener);
		lightSeekBar.setOnSeekBarChangeListener(lightSeekListener);
		
		// Set default click listeners
		channelLayout1.setOnClickListener(channelClickListener);
		channelLayout2.setOnClickListener(channelClickListener);
		channelLayout3.setOnClickListener(channelClickListener);
		channelLayout4.setOnClickListener(channelClickListener);
		channelLayout5.setOnClickListener(channelClickListener);
		
		// Set channel store listeners
		channelLayout1.setOnLongClickListener(channelLongClickListener);
		channelLayout2.setOnLongClickListener(channelLongClickListener);
		channelLayout3.setOnLongClickListener(channelLongClickListener);
		channelLayout4.setOnLongClickListener(channelLongClickListener);
		channelLayout5.setOnLongClickListener(channelLongClickListener);
		
		// Main color switcher listener
		colorView.setOnClickListener(channelClickListener);
	}
	
	/**
	 * Apply color saved to preferences.
	 */
	private void applyChannelColor(int id) {
		// -2 is the default for a missing key, so a slot counts as empty unless both its color and
		// light keys return a value other than -2.
		int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + id, -2);
		int light = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + id, -2);
		
		// Return if color wasn't saved
		if(color == -2 || light == -2) { 
			// An empty slot only shows a toast; the current color, seekbar and device are left
			// unchanged.
			Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, Toast.LENGTH_SHORT).show();
			return; 
		}

		// Update current color
		currentColor = color;
		
		// Refresh UI
		lightSeekBar.setProgress(light);
		// Light 128 gives 128/255 ≈ 0.502, shown as 50%.
		lightValueText.setText(String.valueOf(Math.round(100f*((float)light/255)))+"%");      
		colorWheel.setColor(color);
		colorWheel.setColor(color);
		// The preset stores the base color and brightness separately, so the scaled color is
		// rebuilt here before display and sending.
		int lightedColor = ColorUtils.applyBrightness(color, (float)light/255);

		colorView.setColor(lightedColor);
		// A preset load is a settled change, so it is sent with true.
		getTabActivity().sendColor(lightedColor, true);
	}
	
	
	/**
	 * Refresh channel preview images.
	 */
	private void refreshChannelPreview( int id, ImageView imageView, TextView textView) {

		int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + id, -2);
		int light = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + id, -2);
		
		// Default color
		if(color == -2 || light == -2) {
			// Empty slots get a transparent 200×200 swatch and their label text is left as it was.
			imageView.setImageBitmap( BitmapUtil.createColorBitmap(200, 200, Color.TRANSPARENT) );
			return;
		}
		
		imageView.setImageBitmap( BitmapUtil.createColorBitmap(200, 200, color) );
		// The swatch shows the unscaled stored color; the brightness appears only as the
		// percentage label.
		textView.setText(String.valueOf(Math.round(100f*((float)light/255))) + "%");
	}	
	
	
	/** 
	 * Open color picker popup
	 */
	private void openColorPicker(){
		// The popup starts from currentColor and calls back twice: onBrightnessChanged for live
		// previews and applyBrightness when the choice is applied.
		TrimBrightnessPopup trimBrightnessPopup = new TrimBrightnessPopup(activity, currentColor) {
			@Override
			public void applyBrightness(int red, int green, int blue) {
				// Update main view
				currentColor = Color.rgb(red, green, blue);
				colorWheel.setColor(currentColor);
				colorView.setColor(currentColor);
				// The seekbar is moved to the picked color's brightness; if that changes the
				// progress, onProgressChanged redraws colorView as currentColor scaled by that
				// brightness.
				lightSeekBar.setProgress(Math.round(ColorUtils.getBrightness(red, green, blue) * 255f));
				// Update device
				getTabActivity().sendColor(currentColor, true);
			}
			// Previews only reach the device as non-final sends; currentColor and the views stay
			// unchanged until applyBrightness.
			@Override
			public void onBrightnessChanged(int red, int green, int blue) {
				// Update device with new color
				int color = Color.rgb(red, green, blue);
				getTabActivity().sendColor(color, false);
			}
		};
		
		// The popup is anchored on the fragment's root layout view.
		trimBrightnessPopup.show2(rootView);
	}
	
	/**
	 * Save channels to preferences.
	 */
	private void saveChannel( int id, ImageView imageView, TextView textView) {
		// Saves the base color and the current seekbar progress under keys suffixed with the slot
		// number 1-5, which are the keys applyChannelColor and refreshChannelPreview read.
		AppPrefs.getInstance().saveInt("FRAGMENT_RGB_DIY_COLOR_" + id, currentColor);
		AppPrefs.getInstance().saveInt("FRAGMENT_RGB_DIY_LIGHT_" + id, lightSeekBar.getProgress());
		refreshChannelPreview(id, imageView, textView);
	}	
	
	/* ========================================================================== *\
	 * Listeners
	\* ========================================================================== */
	
	/**
	 * Long click channel listener
	 */
	View.OnLongClickListener channelLongClickListener = new View.OnLongClickListener() {
		// Maps the pressed layout's id to its slot number, image and label. An id matching no slot
		// saves nothing.
		@Override
		public boolean onLongClick(View view) {

			if(view.getId() == R.id.f_rgbw_layoutfish_cs1)
				saveChannel(1, channelImage1, channelLabel1);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs2)
				saveChannel(2, channelImage2, channelLabel2);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs3)
				saveChannel(3, channelImage3, channelLabel3);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs4)
				saveChannel(4, channelImage4, channelLabel4);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs5)
				saveChannel(5, channelImage5, channelLabel5);
			
			// Returning true consumes the long press, so releasing it does not also run the click
			// listener and load the slot back.
			return true;
		}
	};	

	/**
	 * Click channel listener
	 */
	View.OnClickListener channelClickListener = new View.OnClickListener() {
		// Maps the clicked view's id to a preset slot, or to the color picker for colorView. Other
		// ids are ignored.
		@Override
		public void onClick(View view) {

			if(view.getId() == R.id.f_rgbw_layoutfish_cs1)
				applyChannelColor(1);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs2)
				applyChannelColor(2);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs3)
				applyChannelColor(3);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs4)
				applyChannelColor(4);
			
			else if(view.getId() == R.id.f_rgbw_layoutfish_cs5)
				applyChannelColor(5);	
			
			else if(view.getId() == R.id.f_rgbw_rGBView1)
				openColorPicker();
		}
	};	
	
	/**
	 * A listener for responding when lightSeekBar value changes.
	 */
	SeekBar.OnSeekBarChangeListener lightSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 200 gives 200/255 ≈ 0.784, applied to currentColor and shown as 78%.
			float brightness = (float)progress/255;
			int lightedColor = ColorUtils.applyBrightness(currentColor, brightness);
			lightValueText.setText(String.valueOf(Math.round(100f*brightness))+"%");      
			colorView.setColor(lightedColor);
			// Only if from UI event
			if(fromUser) {
				// Update device with new color
				fragment.getTabActivity().sendColor(lightedColor, false);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Releasing the seekbar repeats the redraw with the final progress and sends it as a
			// settled change, ending the series of non-final sends made while dragging.
			float brightness = (float)seekBar.getProgress()/255;
			int lightedColor = ColorUtils.applyBrightness(currentColor, brightness);
			lightValueText.setText(String.valueOf(Math.round(100f*brightness))+"%");      
			colorView.setColor(lightedColor);
			// Update device with new color
			fragment.getTabActivity().sendColor(lightedColor, true);
		}

	};
	
	/**
	 * Color wheel listener
	 */
	HSVColorWheel.ColorListener colorWheelListener  = new HSVColorWheel.ColorListener() {
		// The wheel's color becomes the new base and is scaled by the current seekbar brightness.
		// fromTouch is passed on as the final flag of sendColor.
		@Override
		public void onColorSelected(int color, boolean fromTouch) {
			currentColor = color;
			float brightness = (float)lightSeekBar.getProgress()/255f;
			int lightedColor = ColorUtils.applyBrightness(color, brightness);
			colorView.setColor(lightedColor);
			// Update device with new color
			fragment.getTabActivity().sendColor(lightedColor, fromTouch);
		}
	};

}
