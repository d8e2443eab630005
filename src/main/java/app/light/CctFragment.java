/*
 * Drives a warm/cool white light. A temperature view sets the cool share of output, from 0 to 1,
 * and a seek bar sets brightness, from 0 to 255. sendWhiteBalance combines the two into rounded
 * warm and cool channel values and sends them through the tab activity. onViewCreated must call
 * bindViews before refreshPresets and loadDeviceState, because both use the bound views. Five
 * preset slots store the ratio and the seek-bar progress in AppPrefs under keys ending in the slot
 * number: a long press saves a slot and a tap applies it. currentTemperature is the state shared
 * by the seek bar, the presets and the send path.
 */
package app.light;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.CCTTemperatureView;
import com.welrerio.wifi.view.RoundedImageView;

import graphics.BitmapUtil;
import util.ColorUtils;

import app.util.AppPrefs;

public class CctFragment extends BaseFragment {
    private RoundedImageView presetImage1;
    private RoundedImageView presetImage2;
    private RoundedImageView presetImage3;
    private RoundedImageView presetImage4;
    private RoundedImageView presetImage5;
    private TextView presetLabel1;
    private TextView presetLabel2;
    private TextView presetLabel3;
    private TextView presetLabel4;
    private TextView presetLabel5;
    private CCTTemperatureView colorTemperatureView;
    private SeekBar lightSeekBar;
    private TextView lightValueText;
    private BorderTextView previewColorView;
    /**
     * Cool share of total output: 0 is all warm and 1 is all cool. It starts at 0.5 until a
     * temperature change or an applied preset overwrites it. loadDeviceState also uses it as the
     * fallback ratio when both device channels are zero.
     */
    private float currentTemperature = 0.5f;
    private TextView temperatureValueText;
    private View presetLayout1;
    private View presetLayout2;
    private View presetLayout3;
    private View presetLayout4;
    private View presetLayout5;

    /**
     * Rebuilds the controls from the primary device, but only when the device is in CCT mode. It
     * returns quietly when there is no device or no state. The warm value comes from getCctValue
     * and the cool value from getBrightness.
     */
    private void loadDeviceState() {
        BaseDeviceInfo deviceInfo = BaseDeviceInfo.getPrimaryDevice(getTabActivity().getDeviceList());
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.getDeviceState() == null) {
            return;
        }
        BaseDeviceInfo.StatusModeType modeType = deviceInfo.getStatusModeType();
        if (modeType == BaseDeviceInfo.StatusModeType.StatusModeType_CCT) {
            int warm = deviceInfo.getCctValue();
            int cool = deviceInfo.getBrightness();
            // The total brightness is the sum of the two channels. Example: warm 100 and cool 50
            // give 150, a ratio of 50/150 ≈ 0.333, and a seek-bar progress of 150.
            float brightness = warm + cool;
            // The guard avoids dividing by zero when both channels are 0; in that case the current
            // ratio is shown instead.
            float hwRatio = brightness > 0 ? cool * 1.0f / brightness : currentTemperature;
            colorTemperatureView.setProgress(hwRatio);
            // A programmatic setProgress reaches onProgressChanged with isFromUser false, so only
            // the percent label changes and nothing is sent back to the device.
            lightSeekBar.setProgress(Math.round(brightness));
            updatePreviewColor(hwRatio);
        }
    }

    /**
     * Redraws every preset thumbnail and label from the stored preferences.
     */
    private void refreshPresets() {
        refreshPresetSlot(1, presetImage1, presetLabel1);
        refreshPresetSlot(2, presetImage2, presetLabel2);
        refreshPresetSlot(3, presetImage3, presetLabel3);
        refreshPresetSlot(4, presetImage4, presetLabel4);
        refreshPresetSlot(5, presetImage5, presetLabel5);
    }

    /**
     * Looks up every view and attaches the listeners. It must run before any other method here,
     * since they all dereference these fields.
     */
    private void bindViews(View rootView) {
        previewColorView = (BorderTextView) rootView.findViewById(R.id.f_cct_temp_previewColor);
        colorTemperatureView = (CCTTemperatureView) rootView.findViewById(R.id.f_cct_temp_colorTemperatureView1);
        lightValueText = (TextView) rootView.findViewById(R.id.f_cct_temp_tvLightValue);
        temperatureValueText = (TextView) rootView.findViewById(R.id.f_cct_temp_tvTemperatureValue);
        lightSeekBar = (SeekBar) rootView.findViewById(R.id.f_cct_temp_seekBarLight);
        // Integer arithmetic truncates the percentage: a progress of 128 gives 12800 / 255 = 50.
        temperatureValueText.setText(lightSeekBar.getProgress() * 100 / 255 + "%");

        presetLabel1 = (TextView) rootView.findViewById(R.id.f_cct_temp_tvfish_cs1);
        presetLabel2 = (TextView) rootView.findViewById(R.id.f_cct_temp_tvfish_cs2);
        presetLabel3 = (TextView) rootView.findViewById(R.id.f_cct_temp_tvfish_cs3);
        presetLabel4 = (TextView) rootView.findViewById(R.id.f_cct_temp_tvfish_cs4);
        presetLabel5 = (TextView) rootView.findViewById(R.id.f_cct_temp_tvfish_cs5);

        presetLayout1 = rootView.findViewById(R.id.f_cct_temp_layoutfish_cs1);
        presetLayout2 = rootView.findViewById(R.id.f_cct_temp_layoutfish_cs2);
        presetLayout3 = rootView.findViewById(R.id.f_cct_temp_layoutfish_cs3);
        presetLayout4 = rootView.findViewById(R.id.f_cct_temp_layoutfish_cs4);
        presetLayout5 = rootView.findViewById(R.id.f_cct_temp_layoutfish_cs5);

        presetImage1 = (RoundedImageView) rootView.findViewById(R.id.f_cct_temp_ivfish_cs1);
        presetImage2 = (RoundedImageView) rootView.findViewById(R.id.f_cct_temp_ivfish_cs2);
        presetImage3 = (RoundedImageView) rootView.findViewById(R.id.f_cct_temp_ivfish_cs3);
        presetImage4 = (RoundedImageView) rootView.findViewById(R.id.f_cct_temp_ivfish_cs4);
        presetImage5 = (RoundedImageView) rootView.findViewById(R.id.f_cct_temp_ivfish_cs5);

        // The listeners are attached only after all the fields are assigned, because the handlers
        // touch the preview, the labels and the preset views.
        colorTemperatureView.setOnTemperatureListener(temperatureListener);
        lightSeekBar.setOnSeekBarChangeListener(lightSeekListener);
        presetLayout1.setOnClickListener(presetClickListener);
        presetLayout2.setOnClickListener(presetClickListener);
        presetLayout3.setOnClickListener(presetClickListener);
        presetLayout4.setOnClickListener(presetClickListener);
        presetLayout5.setOnClickListener(presetClickListener);

        presetLayout1.setOnLongClickListener(presetLongClickListener);
        presetLayout2.setOnLongClickListener(presetLongClickListener);
        presetLayout3.setOnLongClickListener(presetLongClickListener);
        presetLayout4.setOnLongClickListener(presetLongClickListener);
        presetLayout5.setOnLongClickListener(presetLongClickListener);
    }

    /**
     * Saves the current ratio and brightness into the slot whose layout was pressed. Returning
     * true consumes the long press, so the same touch does not also apply the slot.
     */
    View.OnLongClickListener presetLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.f_cct_temp_layoutfish_cs1) {
                savePreset(1, presetImage1, presetLabel1);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs2) {
                savePreset(2, presetImage2, presetLabel2);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs3) {
                savePreset(3, presetImage3, presetLabel3);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs4) {
                savePreset(4, presetImage4, presetLabel4);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs5) {
                savePreset(5, presetImage5, presetLabel5);
            }
            return true;
        }
    };

    /**
     * Applies the slot matching the tapped layout's id; any other id is ignored.
     */
    View.OnClickListener presetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.f_cct_temp_layoutfish_cs1) {
                applyPreset(1);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs2) {
                applyPreset(2);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs3) {
                applyPreset(3);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs4) {
                applyPreset(4);
            } else if (v.getId() == R.id.f_cct_temp_layoutfish_cs5) {
                applyPreset(5);
            }
        }
    };

    SeekBar.OnSeekBarChangeListener lightSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean isFromUser) {
            // Converts the 0..255 progress to 0..1: a progress of 128 gives 0.502, shown as 50%.
            float brightwithMax = i / 255.0f;
            lightValueText.setText(Math.round(brightwithMax * 100) + "%");
            // Only drags by the user send, and they send with nodelay false. Programmatic changes
            // from loadDeviceState or applyPreset only update the label.
            if (isFromUser) {
                sendWhiteBalance(currentTemperature, brightwithMax, false);
                temperatureValueText.setText(Math.round(brightwithMax * 100) + "%");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // On release the final position is sent again with nodelay true, unlike the intermediate
        // drag updates.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            float brightwithMax = progress / 255.0f;
            lightValueText.setText(Math.round(brightwithMax * 100) + "%");
            sendWhiteBalance(currentTemperature, brightwithMax, true);
            temperatureValueText.setText(Math.round(brightwithMax * 100) + "%");
        }
    };
    CCTTemperatureView.OnTemperatureListener temperatureListener = new CCTTemperatureView.OnTemperatureListener() {
        @Override
        public void onTemperatureChanged(float temperature, boolean isFromUser) {
            int brightness = lightSeekBar.getProgress();
            float brightnessMax = (float) brightness / 255.0f;
            float warm;
            float cool;
            // With nonzero brightness, the ratio is rebuilt from the rounded channels so that it
            // matches what is sent. Example: temperature 0.3 at progress 3 gives warm 2.1 → 2 and
            // cool 0.9 → 1, so the ratio becomes 1/3. The sum of the rounded values is at least 1
            // here, because the unrounded halves add up to the progress.
            if (brightnessMax > 0) {
                // use the rounded channel values so the ratio matches what is sent
                warm = (1 - temperature) * brightnessMax * 255;
                int iwarm = Math.round(warm);
                cool = temperature * brightnessMax * 255;
                int icool = Math.round(cool);
                currentTemperature = ((float) icool * 1.0f / (float) (iwarm + icool));
            } else {
                // At zero brightness there are no channel values to round, so the raw ratio is
                // kept.
                currentTemperature = temperature;
            }

            updatePreviewColor(currentTemperature);
            // Sends on every change, including ones not made by the user, passing isFromUser as
            // the nodelay flag.
            sendWhiteBalance(currentTemperature, brightnessMax, isFromUser);
        }
    };

    /**
     * A slot counts as stored only if both keys hold values other than the -1 default.
     */
    private void applyPreset(int slot) {
        float savedProgress = AppPrefs.getInstance().getFloat("F_CCT_TEMP_DIY_PROGRESS_" + slot, -1.0f);
        int savedLight = AppPrefs.getInstance().getInt("F_CCT_TEMP_DIY_LIGHT_" + slot, -1);
        if (savedProgress != -1 && savedLight != -1) {
            currentTemperature = savedProgress;
            float brightwithMax = (float) savedLight / 255.0f;
            lightValueText.setText(String.valueOf(Math.round(brightwithMax * 100)) + "%");
            // This fires the seek listener with isFromUser false, which only relabels. The device
            // update comes from the single send below.
            lightSeekBar.setProgress(savedLight);
            updatePreviewColor(savedProgress);
            colorTemperatureView.setProgress(savedProgress);
            sendWhiteBalance(savedProgress, brightwithMax, true);

        } else {
            // Tells the user the slot is empty; no state changes.
            Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Splits the brightness between the channels by the ratio. Example: temperature 0.25 at full
     * brightness gives warm 191.25 → 191 and cool 63.75 → 64, a total of 255.
     */
    private void sendWhiteBalance(float temperature, float brightness, boolean nodelay) {
        float warm = (1 - temperature) * brightness * 255;
        int iwarm = Math.round(warm);
        float cool = temperature * brightness * 255;
        int icool = Math.round(cool);
        getTabActivity().sendWarmCool(iwarm, icool, nodelay);
    }

    private void updatePreviewColor(float currentTemperature) {
        // map the 0..1 ratio onto 2800..6500 K
        float ctempKelvin = ColorUtils.mapRange(0, 1, 2800, 6500, currentTemperature);
        // Truncates the Kelvin value to a whole number before converting it to a colour.
        int colorInt = (int) ctempKelvin;
        int color = ColorUtils.kelvinToColor(colorInt);
        previewColorView.setBackgroundColor(color);
        // Also refreshes the brightness percentage label, which shares this view with the
        // temperature display.
        temperatureValueText.setText(Math.round((lightSeekBar.getProgress() * 100) / 255.0f) + "%");
    }

    private void refreshPresetSlot(int slot, ImageView imageView, TextView labelView) {
        float savedProgress = AppPrefs.getInstance().getFloat("F_CCT_TEMP_DIY_PROGRESS_" + slot, -1.0f);
        int savedLight = AppPrefs.getInstance().getInt("F_CCT_TEMP_DIY_LIGHT_" + slot, -1);
        // The Kelvin value is computed even for an empty slot (ratio -1), but it is used only when
        // the slot is stored.
        float ctempKelvin = ColorUtils.mapRange(0, 1, 2800, 6500, savedProgress);
        int colorInt = (int) ctempKelvin;
        if (savedProgress != -1 && savedLight != -1) {
            int color = ColorUtils.kelvinToColor(colorInt);
            // The thumbnail is a 200×200 bitmap filled with the preset's colour temperature, and
            // the label shows the saved brightness as a percent.
            Bitmap bmp = BitmapUtil.createColorBitmap(200, 200, color);
            imageView.setImageBitmap(bmp);
            labelView.setText(String.valueOf(Math.round((savedLight / 255.0f) * 100)) + "%");
        } else {
            // An empty slot gets a bitmap of colour 0, which as an ARGB int is fully transparent.
            // The label is left as it was.
            int color = 0;
            imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, color));
        }
    }

    /**
     * Overwrites the slot with the shared ratio and the raw 0..255 progress, then redraws that
     * slot so the thumbnail matches.
     */
    private void savePreset(int slot, ImageView imageView, TextView labelView) {
        AppPrefs.getInstance().saveFloat("F_CCT_TEMP_DIY_PROGRESS_" + slot, currentTemperature);
        AppPrefs.getInstance().saveInt("F_CCT_TEMP_DIY_LIGHT_" + slot, lightSeekBar.getProgress());
        refreshPresetSlot(slot, imageView, labelView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent.
        return inflater.inflate(R.layout.fragment_cct_temp, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Binding comes first; the presets and device state then fill the bound views.
        bindViews(rootView);
        refreshPresets();
        loadDeviceState();
    }
}
