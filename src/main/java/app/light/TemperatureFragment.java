/*
 * Lets the user pick a color temperature on a ColorTemperatureView and a brightness on a 0..255
 * SeekBar, shows the result, and sends the combined ARGB color through the tab activity's
 * setColor. The field colorTemperature holds the last chosen kelvin value and is shared by the
 * view listener, the seek listener and the preset code. Five preset slots keep a temperature and a
 * lightness in AppPrefs under keys ending in the slot number, with -1 meaning the slot is empty. A
 * tap on a slot applies it, a long press stores the current state into it, and the slot thumbnails
 * are redrawn after each save and once when the view is created.
 */
package app.light;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.ColorTemperatureView;
import com.welrerio.wifi.view.RoundedImageView;

import graphics.BitmapUtil;
import util.ColorUtils;

import app.util.AppPrefs;

public class TemperatureFragment extends BaseFragment
{
	private TextView tvLightValue;
	private TextView tvTemperatureValue;
	
	private BorderTextView f_temp_previewColor;
	private ColorTemperatureView colorTemperatureView1;
	
	private SeekBar seekBarLight;
	
	private TextView tvfish_cs1;
	private TextView tvfish_cs2;
	private TextView tvfish_cs3;
	private TextView tvfish_cs4;
	private TextView tvfish_cs5;
	
	private View layoutfish_cs1;
	private View layoutfish_cs2;
	private View layoutfish_cs3;
	private View layoutfish_cs4;
	private View layoutfish_cs5;

	private RoundedImageView ivfish_cs1;
	private RoundedImageView ivfish_cs2;
	private RoundedImageView ivfish_cs3;
	private RoundedImageView ivfish_cs4;
	private RoundedImageView ivfish_cs5;
	
	/**
	 * Redraws all five slot thumbnails from AppPrefs; it reads the image and text fields, so it
	 * must run after bindViews.
	 */
	private void refreshPresets()
	{
		renderPreset(1, ivfish_cs1, tvfish_cs1);
		renderPreset(2, ivfish_cs2, tvfish_cs2);
		renderPreset(3, ivfish_cs3, tvfish_cs3);
		renderPreset(4, ivfish_cs4, tvfish_cs4);
		renderPreset(5, ivfish_cs5, tvfish_cs5);	
	}
	
	/**
	 * Looks up every widget in the inflated layout and attaches the listeners; all five slot
	 * layouts share one click and one long-click listener, which tell the slots apart by view id.
	 */
	private void bindViews(View rootView)
	{
		f_temp_previewColor = (BorderTextView) rootView.findViewById(R.id.f_temp_previewColor);
		colorTemperatureView1 = (ColorTemperatureView) rootView.findViewById(R.id.f_temp_colorTemperatureView1);
		
		tvLightValue = (TextView) rootView.findViewById(R.id.f_temp_tvLightValue);
		tvTemperatureValue = (TextView) rootView.findViewById(R.id.f_temp_tvTemperatureValue);
		
		seekBarLight = (SeekBar) rootView.findViewById(R.id.f_temp_seekBarLight);
		// Integer division truncates, so progress 128 shows 128*100/255 = 50 and progress 255
		// shows 100.
		tvTemperatureValue.setText(seekBarLight.getProgress() * 100 / 255 + "%");
		
		tvfish_cs1 = (TextView) rootView.findViewById(R.id.f_temp_tvfish_cs1);
		tvfish_cs2 = (TextView) rootView.findViewById(R.id.f_temp_tvfish_cs2);
		tvfish_cs3 = (TextView) rootView.findViewById(R.id.f_temp_tvfish_cs3);
		tvfish_cs4 = (TextView) rootView.findViewById(R.id.f_temp_tvfish_cs4);
		tvfish_cs5 = (TextView) rootView.findViewById(R.id.f_temp_tvfish_cs5);
		
		layoutfish_cs1 = rootView.findViewById(R.id.f_temp_layoutfish_cs1);
		layoutfish_cs2 = rootView.findViewById(R.id.f_temp_layoutfish_cs2);
		layoutfish_cs3 = rootView.findViewById(R.id.f_temp_layoutfish_cs3);
		layoutfish_cs4 = rootView.findViewById(R.id.f_temp_layoutfish_cs4);
		layoutfish_cs5 = rootView.findViewById(R.id.f_temp_layoutfish_cs5);
		ivfish_cs1 = (RoundedImageView) rootView.findViewById(R.id.f_temp_ivfish_cs1);
		ivfish_cs2 = (RoundedImageView) rootView.findViewById(R.id.f_temp_ivfish_cs2);
		ivfish_cs3 = (RoundedImageView) rootView.findViewById(R.id.f_temp_ivfish_cs3);
		ivfish_cs4 = (RoundedImageView) rootView.findViewById(R.id.f_temp_ivfish_cs4);
		ivfish_cs5 = (RoundedImageView) rootView.findViewById(R.id.f_temp_ivfish_cs5);
		
		// events
		
		colorTemperatureView1.setOnColorSelectListener(colorSelectListener);
		seekBarLight.setOnSeekBarChangeListener(lightSeekListener);
		
		layoutfish_cs1.setOnClickListener(presetClickListener);
		layoutfish_cs2.setOnClickListener(presetClickListener);
		layoutfish_cs3.setOnClickListener(presetClickListener);
		layoutfish_cs4.setOnClickListener(presetClickListener);
		layoutfish_cs5.setOnClickListener(presetClickListener);
		
		layoutfish_cs1.setOnLongClickListener(presetLongClickListener);
		layoutfish_cs2.setOnLongClickListener(presetLongClickListener);
		layoutfish_cs3.setOnLongClickListener(presetLongClickListener);
		layoutfish_cs4.setOnLongClickListener(presetLongClickListener);
		layoutfish_cs5.setOnLongClickListener(presetLongClickListener);
	}
	
	/**
	 * Loads slot index from AppPrefs and, only if both stored values are present, pushes them to
	 * the widgets and sends the color once with writeCache true; an empty slot only shows a toast.
	 */
	private void applyPreset(int index)
	{
		int colorTemperature = AppPrefs.getInstance().getInt("FRAGMENT_RGB_TEMP_UNITIZE_DIY_COLOR_" + String.valueOf(index), -1);
		int lightness = AppPrefs.getInstance().getInt("FRAGMENT_RGB_TEMP_UNITIZE_DIY_LIGHT_" + String.valueOf(index), -1);
		
		if (colorTemperature != -1 && lightness != -1)
		{
			// Brightness as a fraction rounded to two decimals, e.g. lightness 128 gives
			// 128/255*100 = 50.196, rounded to 50, times 0.01 = 0.5.
			float lightValue = Math.round(((float) lightness) / 255f * 100f) * 0.01f;
			
			// Stored before the widgets change so that later sends from the seek listener use the
			// preset's temperature.
			this.colorTemperature = colorTemperature;
			// A setProgress call from code reaches onProgressChanged with fromUser false, which
			// only updates the label, so this method's own send below is the only one.
			seekBarLight.setProgress(lightness);
			colorTemperatureView1.setColorTemperatrue(colorTemperature);
			tvLightValue.setText(String.valueOf(Math.round(lightValue * 100)) + "%");
			
			int colorPreviewARGB = ColorUtils.kelvinToColor(this.colorTemperature);
			f_temp_previewColor.setBackgroundColor(colorPreviewARGB);
			tvTemperatureValue.setText(seekBarLight.getProgress() * 100 / 255 + "%");

			// The kelvin color is scaled by the rounded fraction before sending, as in the seek
			// and color listeners.
			int colorWithLight = ColorUtils.applyBrightness(colorPreviewARGB, lightValue);
			sendColor(colorWithLight, true);
		}
		
		else			
			Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The single exit to the device; writeCache is passed through unchanged to the tab activity's
	 * setColor.
	 */
	private void sendColor(int colorARGB, boolean writeCache)
	{
		getTabActivity().setColor(colorARGB, writeCache);
	}
	
	/**
	 * Shows a slot as a 200x200 swatch of its kelvin color plus its brightness percentage, or a
	 * transparent swatch when either stored value is -1.
	 */
	private void renderPreset(int index, ImageView imageView, TextView textView)
	{
		int colorTemperature = AppPrefs.getInstance().getInt("FRAGMENT_RGB_TEMP_UNITIZE_DIY_COLOR_" + String.valueOf(index), -1);
		int lightness = AppPrefs.getInstance().getInt("FRAGMENT_RGB_TEMP_UNITIZE_DIY_LIGHT_" + String.valueOf(index), -1);
		
		// Computed before the check, so it also runs for an empty slot, but only the filled branch
		// uses it.
		float lightValue = Math.round(((float) lightness) / 255f * 100f) * 0.01f;
		
		if (colorTemperature != -1 && lightness != -1)
		{
			Bitmap bitmap = BitmapUtil.createColorBitmap(200, 200, ColorUtils.kelvinToColor(colorTemperature));
			imageView.setImageBitmap(bitmap);
			textView.setText(String.valueOf(Math.round(lightValue * 100)) + "%");
		}
		
		else
		{
			Bitmap bitmap = BitmapUtil.createColorBitmap(200, 200, Color.TRANSPARENT);
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Stores the current temperature field and seek progress with no check, so a long press always
	 * fills the slot, overwriting any earlier values, and then redraws it.
	 */
	private void savePreset(int index, ImageView imageView, TextView textView)
	{
		AppPrefs.getInstance().saveInt("FRAGMENT_RGB_TEMP_UNITIZE_DIY_COLOR_" + String.valueOf(index), this.colorTemperature);
		AppPrefs.getInstance().saveInt("FRAGMENT_RGB_TEMP_UNITIZE_DIY_LIGHT_" + String.valueOf(index), seekBarLight.getProgress());

		renderPreset(index, imageView, textView);
	}

	/**
	 * Kelvin value used until the view reports a selection or a preset is applied.
	 */
	int colorTemperature = 5500;

	/**
	 * Updates the preview swatch and sends the new temperature at the current brightness; the
	 * fromUser flag becomes writeCache, so only user selections are sent with writeCache true.
	 */
	ColorTemperatureView.OnColorSelectListener colorSelectListener = new ColorTemperatureView.OnColorSelectListener()
	{
		@Override
		public void onColorSelected(int temperature, boolean fromUser)
		{
			colorTemperature = temperature;
			
			int argb = ColorUtils.kelvinToColor(colorTemperature);
			
			f_temp_previewColor.setBackgroundColor(argb);
			
			tvTemperatureValue.setText(seekBarLight.getProgress() * 100 / 255 + "%");
			
			float lightValue = Math.round(((float) seekBarLight.getProgress()) / 255f * 100f) * 0.01f;
			int colorWithLight = ColorUtils.applyBrightness(argb, lightValue);
			
			sendColor(colorWithLight, fromUser);
		}
	};
	
	/**
	 * Sends only for user drags, with writeCache false while moving and true once on release;
	 * progress set from code only refreshes the brightness label.
	 */
	OnSeekBarChangeListener lightSeekListener = new OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Reads the bar rather than the progress argument; both give the same rounded
			// fraction, e.g. 255 gives 1.0 and "100%".
			float lightValue = Math.round(((float) seekBarLight.getProgress()) / 255f * 100f) * 0.01f;
			tvLightValue.setText(String.valueOf(Math.round(lightValue * 100)) + "%");
						
			if (fromUser)
			{
				int argb = ColorUtils.kelvinToColor(colorTemperature);
				
				int colorWithLight = ColorUtils.applyBrightness(argb, lightValue);
				sendColor(colorWithLight, false);
				
				tvTemperatureValue.setText(seekBarLight.getProgress() * 100 / 255 + "%");
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar SeekBar)
		{
			
		}
		
		// Repeats the last drag value with writeCache true, so one final send per gesture has
		// writeCache set.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			float lightValue = Math.round(((float) seekBarLight.getProgress()) / 255f * 100f) * 0.01f;
			tvLightValue.setText(String.valueOf(Math.round(lightValue * 100)) + "%");
			
			int argb = ColorUtils.kelvinToColor(colorTemperature);
			
			int colorWithLight = ColorUtils.applyBrightness(argb, lightValue);
			sendColor(colorWithLight, true);
			
			tvTemperatureValue.setText(seekBarLight.getProgress() * 100 / 255 + "%");
		}
	};
	
	/**
	 * Maps the tapped slot layout id to slot 1..5; any other view id is ignored.
	 */
	OnClickListener presetClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view.getId() == R.id.f_temp_layoutfish_cs1)
				applyPreset(1);
			
			else if (view.getId() == R.id.f_temp_layoutfish_cs2)
				applyPreset(2);
			
			else if (view.getId() == R.id.f_temp_layoutfish_cs3)
				applyPreset(3);
			
			else if (view.getId() == R.id.f_temp_layoutfish_cs4)
				applyPreset(4);
			
			else if (view.getId() == R.id.f_temp_layoutfish_cs5)
				applyPreset(5);
		}
	};
	
	/**
	 * Saves into the pressed slot, passing that slot's own image and text views so only it is
	 * redrawn.
	 */
	OnLongClickListener presetLongClickListener = new OnLongClickListener()
	{		
		@Override
		public boolean onLongClick(View v)
		{
			if (v.getId() == R.id.f_temp_layoutfish_cs1)
				savePreset(1, ivfish_cs1, tvfish_cs1);
			
			else if (v.getId() == R.id.f_temp_layoutfish_cs2)
				savePreset(2, ivfish_cs2, tvfish_cs2);
			
			else if (v.getId() == R.id.f_temp_layoutfish_cs3)
				savePreset(3, ivfish_cs3, tvfish_cs3);
			
			else if (v.getId() == R.id.f_temp_layoutfish_cs4)
				savePreset(4, ivfish_cs4, tvfish_cs4);
			
			else if (v.getId() == R.id.f_temp_layoutfish_cs5)
				savePreset(5, ivfish_cs5, tvfish_cs5);
			
			// Returning true consumes the long press, so Android does not also deliver a click
			// that would apply the slot just saved.
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_temp, null);
	}
	
	/**
	 * bindViews has to come first because refreshPresets writes into the fields it fills.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		bindViews(view);
		
		refreshPresets();
	}
}
