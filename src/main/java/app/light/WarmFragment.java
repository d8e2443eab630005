/*
 * Maps the angle of an HSVBrightnessWheel to a warm-white brightness from 0 to 1, shows it as a
 * scaled yellow swatch and a percentage, and sends it to the tab activity as 0..255. Two buttons
 * jump straight to off (angle 0) and full (angle 180), updating the wheel, the preview and the
 * device together.
 */
package app.light;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.HSVBrightnessWheel;

import util.ColorUtils;

public class WarmFragment extends BaseFragment
{
	HSVBrightnessWheel colorWheel;
	BorderTextView previewColor;
	TextView lightValueText;
	ImageButton blackButton;
	ImageButton warmButton;
	
	/**
	 * Converts the 0..1 fraction to 0..255 by truncation, e.g. 0.5 gives 127.5 and sends 127; the
	 * flag is passed through to setWarmBrightness.
	 */
	private void setBrightness(float value, boolean ensursReceived)
	{
		int brightness = (int)(value * 255);
		getTabActivity().setWarmBrightness(brightness, ensursReceived);
	}
	
	private void bindViews(View view)
	{
		colorWheel = (HSVBrightnessWheel) view.findViewById(R.id.f_warm_hSVCoolColor);
		previewColor = (BorderTextView) view.findViewById(R.id.f_warm_tvColorPrivew);
		lightValueText = (TextView) view.findViewById(R.id.f_warm_tvLightValue);
		blackButton = (ImageButton) view.findViewById(R.id.f_warm_imgbtnBlack);
		warmButton = (ImageButton) view.findViewById(R.id.f_warm_imgbtnWarm);
		
		colorWheel.setListener(new HSVBrightnessWheel.AngleListener()
		{
			@Override
			public void onColorSelected(int angle, boolean ensurseRecived)
			{
				// mirror the wheel at 180 degrees so both halves map to 0..1
				if (angle > 180)
				{
					// For example 270 becomes 90 and then 0.5, so angles 90 and 270 give the same
					// brightness.
					angle = 180 - (angle - 180);
				}
				
				float value = (float)angle / 180.0f;
				
				updatePreview(value);
				setBrightness(value, ensurseRecived);
			}		
		});
		
		blackButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Moving the wheel here does not rely on its listener; the preview and the send
				// are done directly below.
				colorWheel.setAngle(0);
				updatePreview(0);
				setBrightness(0, true);
			}
		});
		
		warmButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				colorWheel.setAngle(180);
				updatePreview(1);
				setBrightness(1, true);
			}
		});
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	/**
	 * Scales opaque yellow by the fraction for the swatch; the label truncates, so 0.999 shows
	 * "99%".
	 */
	private void updatePreview(float value)
	{
		int c = ColorUtils.applyBrightness(0xFFFFFF00, value);
		previewColor.setBackgroundColor(c);
		lightValueText.setText(String.valueOf((int)(value * 100.0f)) + "%");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_warm, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		// Shows the zero state locally without sending anything to the device.
		updatePreview(0);
	}
}
