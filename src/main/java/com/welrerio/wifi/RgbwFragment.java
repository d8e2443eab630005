/*
 * Drives a light-control screen with a color wheel, a brightness seek bar, a preview swatch and
 * five preset tiles. The current mode is kept in selectedColor, which the listeners share.
 * Brightness is the seek bar progress, from 0 to 255. Each change goes to the tab activity as warm
 * brightness, white brightness, or an RGB color scaled by that brightness. Drags send with a false
 * flag, while releases, taps and applied presets send with true. onViewCreated must run bindViews
 * before refreshState, because refreshState reads the first device's state into those views and
 * draws the tiles from stored preferences.
 */
package com.welrerio.wifi;

import android.graphics.Bitmap;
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
import com.welrerio.wifi.Device.Type.Ctrl_RGBW_UFO_0x04;
import com.welrerio.wifi.view.HSVUnitizeColorWheel;
import com.welrerio.wifi.view.RGBView;
import com.welrerio.wifi.view.RGBWColorWheel;
import com.welrerio.wifi.view.RoundedImageView;

import graphics.BitmapUtil;

import util.ColorUtils;

import app.popup.TrimBrightnessPopup;

import java.util.ArrayList;

import app.util.AppPrefs;

/**
 * Android fragment whose views exist only after onViewCreated, so every listener below assumes
 * bindViews has already run.
 */
public class RgbwFragment extends BaseFragment {

    /**
     * The preset tiles come in numbered groups of a layout, an image and a label, one group for
     * each slot index 1 to 5; the same index picks the preference keys.
     */
    private RoundedImageView channelImage1;
    private RoundedImageView channelImage2;
    private TextView channelLabel1;
    private RoundedImageView channelImage3;
    private TextView channelLabel2;
    private RoundedImageView channelImage4;
    private TextView channelLabel3;
    private RoundedImageView channelImage5;
    private RGBView rgbView;
    private View rootLayout;
    private View channelLayout1;
    private View channelLayout2;
    private View channelLayout3;
    private View channelLayout4;
    private View channelLayout5;
    /**
     * The HSV wheel is the only wheel shown; bindViews hides rgbwColorWheel and never attaches a
     * listener to it.
     */
    private HSVUnitizeColorWheel colorWheel;
    private RGBWColorWheel rgbwColorWheel;
    private SeekBar lightSeekBar;
    private TextView channelLabel4;
    private TextView lightValueText;
    private TextView channelLabel5;
    // 0 stands for warm white, -1 for white, any other value for an RGB color
    private int selectedColor = android.graphics.Color.WHITE;

    /**
     * Handles taps on the five preset tiles and on the preview swatch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each tile layout id to its slot number, so slot n reads the keys ending in n.
            int n;
            if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {
                n = 1;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
                n = 2;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
                n = 3;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
                n = 4;
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
                n = 5;
            } else {
                // Any id other than a tile falls through here; only the swatch opens the picker,
                // and the early return keeps applyDiyPreset from running.
                if (v.getId() == R.id.f_rgbw_rGBView1) {
                    RgbwFragment.this.openColorPicker();
                }
                return;
            }
            RgbwFragment.this.applyDiyPreset(n);
        }
    };

    /**
     * A long press stores the current mode and brightness into the pressed tile's slot.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.f_rgbw_layoutfish_cs1) {
                RgbwFragment.this.saveDiyPreset(1, RgbwFragment.this.channelImage1, RgbwFragment.this.channelLabel1);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs2) {
                RgbwFragment.this.saveDiyPreset(2, RgbwFragment.this.channelImage2, RgbwFragment.this.channelLabel2);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs3) {
                RgbwFragment.this.saveDiyPreset(3, RgbwFragment.this.channelImage3, RgbwFragment.this.channelLabel3);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs4) {
                RgbwFragment.this.saveDiyPreset(4, RgbwFragment.this.channelImage4, RgbwFragment.this.channelLabel4);
            } else if (v.getId() == R.id.f_rgbw_layoutfish_cs5) {
                RgbwFragment.this.saveDiyPreset(5, RgbwFragment.this.channelImage5, RgbwFragment.this.channelLabel5);
            }
            // Returning true consumes the long press, so Android does not also deliver a click
            // that would apply the slot straight after saving it.
            return true;
        }
    };

    /**
     * Keeps the swatch, the percent text and the device in step with the brightness bar.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Scales progress to 0..1; for example, 128 gives 128/255 ≈ 0.502, which shows as 50%.
            float i = ((float) progress) / 255.0f;
            // Warm mode shows a black swatch and sends the raw progress, not a scaled color.
            if (RgbwFragment.this.selectedColor == 0) {
                RgbwFragment.this.rgbView.setColor(Color.BLACK);
                RgbwFragment.this.lightValueText.setText(String.valueOf(Math.round(100.0f * i)) + "%");
                // Programmatic setProgress calls from refreshState, applyDiyPreset and the picker
                // arrive with fromUser false, so those calls only refresh the views and send
                // nothing.
                if (fromUser) {
                    RgbwFragment.this.self.getTabActivity().setWarmBrightness(progress, false);
                }
            } else {
                int colorResult = ColorUtils.applyBrightness(RgbwFragment.this.selectedColor, i);
                RgbwFragment.this.lightValueText.setText(String.valueOf(Math.round(100.0f * i)) + "%");
                RgbwFragment.this.rgbView.setColor(colorResult);
                if (fromUser) {
                    // Both -1 and RGB colors are scaled for the swatch, but white mode sends the
                    // raw progress instead of the scaled color.
                    if (RgbwFragment.this.selectedColor == -1) {
                        RgbwFragment.this.self.getTabActivity().setWhiteBrightness(progress, false);
                    } else {
                        RgbwFragment.this.self.getTabActivity().setRgbColor(colorResult, false);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Sends the final value with the true flag when the finger lifts, after the drag has sent
        // values with false.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            float i = ((float) progress) / 255.0f;
            if (RgbwFragment.this.selectedColor == 0) {
                RgbwFragment.this.rgbView.setColor(Color.BLACK);
                RgbwFragment.this.lightValueText.setText(String.valueOf(Math.round(100.0f * i)) + "%");
                RgbwFragment.this.self.getTabActivity().setWarmBrightness(progress, true);
            } else {
                int colorResult = ColorUtils.applyBrightness(RgbwFragment.this.selectedColor, i);
                RgbwFragment.this.lightValueText.setText(String.valueOf(Math.round(100.0f * i)) + "%");
                RgbwFragment.this.rgbView.setColor(colorResult);
                if (RgbwFragment.this.selectedColor == -1) {
                    RgbwFragment.this.self.getTabActivity().setWhiteBrightness(seekBar.getProgress(), true);
                } else {
                    RgbwFragment.this.self.getTabActivity().setRgbColor(colorResult, true);
                }
            }
        }
    };

    /**
     * Wheel callbacks set the mode first and then send, each passing stopTracking through as the
     * flag.
     */
    HSVUnitizeColorWheel.ColorWheelListener colorWheelListener = new HSVUnitizeColorWheel.ColorWheelListener() {
        @Override
        public void onColorSelected(int color, boolean stopTracking) {
            RgbwFragment.this.selectedColor = color;
            // The chosen hue is sent at the bar's current brightness, not at full strength.
            int colorResult = ColorUtils.applyBrightness(RgbwFragment.this.selectedColor, ((float) RgbwFragment.this.lightSeekBar.getProgress()) / 255.0f);
            RgbwFragment.this.rgbView.setColor(colorResult);
            RgbwFragment.this.self.getTabActivity().setRgbColor(colorResult, stopTracking);
        }

        @Override
        public void onWhiteSelected(boolean stopTracking) {
            // Sets the mode to the white value -1, which is the same int as Color.WHITE, so the
            // swatch shows white scaled by the bar.
            RgbwFragment.this.selectedColor = -1;
            int colorResult = ColorUtils.applyBrightness(RgbwFragment.this.selectedColor, ((float) RgbwFragment.this.lightSeekBar.getProgress()) / 255.0f);
            RgbwFragment.this.rgbView.setColor(colorResult);
            RgbwFragment.this.self.getTabActivity().setWhiteBrightness(RgbwFragment.this.lightSeekBar.getProgress(), stopTracking);
        }

        @Override
        public void onWarmSelected(boolean stopTracking) {
            RgbwFragment.this.selectedColor = 0;
            // Warm mode has no RGB preview, so the swatch goes black and only the bar's level is
            // sent.
            RgbwFragment.this.rgbView.setColor(Color.BLACK);
            RgbwFragment.this.self.getTabActivity().setWarmBrightness(RgbwFragment.this.lightSeekBar.getProgress(), stopTracking);
        }
    };

    /**
     * Inflates the layout; view lookup and wiring wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rgbw, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Must follow bindViews, since refreshState writes into the bound views.
        refreshState();
    }

    /**
     * Reads the state of the first listed device into the controls, then redraws all five preset
     * tiles.
     */
    private void refreshState() {
        BaseDeviceInfo deviceInfo = null;
        ArrayList<BaseDeviceInfo> devices = getTabActivity().getDevices();
        // With no devices, or a device with no state, the controls keep their current values, but
        // the tiles are still redrawn.
        if (devices.size() > 0) {
            deviceInfo = devices.get(0);
        }
        if (!(deviceInfo == null || deviceInfo.getDeviceState() == null)) {
            int brightness;
            // Warm mode uses getCctValue as the bar level and sets the wheel to 0, the warm value.
            if (deviceInfo.getStatusModeType() == BaseDeviceInfo.StatusModeType.StatusModeType_Warm) {
                this.selectedColor = 0;
                this.rgbView.setColor(Color.BLACK);
                this.colorWheel.setColor(0);
                brightness = deviceInfo.getCctValue();
                this.lightSeekBar.setProgress(brightness);
            } else if (deviceInfo.getStatusModeType() == BaseDeviceInfo.StatusModeType.StatusModeType_CCT) {
                brightness = deviceInfo.getCctValue();
                int warm = deviceInfo.getBrightness();
                if (brightness < warm) {
                    this.selectedColor = -1;
                    this.rgbView.setColor(-1);
                } else {
                    this.selectedColor = 0;
                    this.rgbView.setColor(Color.BLACK);
                }
                this.colorWheel.setColor(this.selectedColor);
                this.lightSeekBar.setProgress(brightness + warm);
            } else {
                // In RGB mode the bar level is the stored color's brightness scaled to 0..255.
                this.selectedColor = deviceInfo.getRgbColor();
                this.rgbView.setColor(this.selectedColor);
                this.colorWheel.setColor(this.selectedColor);
                ColorUtils.getBrightness(this.selectedColor);
                brightness = Math.round(255.0f * ColorUtils.getBrightness(this.selectedColor));
                // A zero brightness is shown as full brightness (255), so the bar never starts at
                // zero for an RGB color.
                if (brightness == 0) {
                    brightness = 255;
                }
                this.lightSeekBar.setProgress(brightness);
            }
        }
        // Tiles are drawn from preferences, whatever the device state.
        updateDiyPreview(1, this.channelImage1, this.channelLabel1);
        updateDiyPreview(2, this.channelImage2, this.channelLabel2);
        updateDiyPreview(3, this.channelImage3, this.channelLabel3);
        updateDiyPreview(4, this.channelImage4, this.channelLabel4);
        updateDiyPreview(5, this.channelImage5, this.channelLabel5);
    }

    /**
     * Looks up every view and attaches the shared listeners; all tile layouts share one click
     * listener and one long-click listener that switch on the view id.
     */
    private void bindViews(View view) {
        this.rootLayout = view.findViewById(R.id.fragment_layout_root);
        this.rgbView = (RGBView) view.findViewById(R.id.f_rgbw_rGBView1);
        this.colorWheel = (HSVUnitizeColorWheel) view.findViewById(R.id.f_rgbw_hSVColorWheel1);
        this.rgbwColorWheel = (RGBWColorWheel) view.findViewById(R.id.f_rgbw_hSVColorWheel2);
        this.lightValueText = (TextView) view.findViewById(R.id.f_rgbw_tvLightValue);
        this.lightSeekBar = (SeekBar) view.findViewById(R.id.f_rgbw_seekBarLight);
        this.channelLabel1 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs1);
        this.channelLabel2 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs2);
        this.channelLabel3 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs3);
        this.channelLabel4 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs4);
        this.channelLabel5 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs5);
        this.channelLayout1 = view.findViewById(R.id.f_rgbw_layoutfish_cs1);
        this.channelLayout2 = view.findViewById(R.id.f_rgbw_layoutfish_cs2);
        this.channelLayout3 = view.findViewById(R.id.f_rgbw_layoutfish_cs3);
        this.channelLayout4 = view.findViewById(R.id.f_rgbw_layoutfish_cs4);
        this.channelLayout5 = view.findViewById(R.id.f_rgbw_layoutfish_cs5);
        this.channelImage1 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs1);
        this.channelImage2 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs2);
        this.channelImage3 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs3);
        this.channelImage4 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs4);
        this.channelImage5 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs5);
        boolean isRGBW = getTabActivity().getOnlineDevice() instanceof Ctrl_RGBW_UFO_0x04;
        this.rgbwColorWheel.setVisibility(View.GONE);
        this.colorWheel.setVisibility(View.VISIBLE);
        this.colorWheel.setListener(this.colorWheelListener);
        this.lightSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.channelLayout1.setOnClickListener(this.clickListener);
        this.channelLayout2.setOnClickListener(this.clickListener);
        this.channelLayout3.setOnClickListener(this.clickListener);
        this.channelLayout4.setOnClickListener(this.clickListener);
        this.channelLayout5.setOnClickListener(this.clickListener);
        this.channelLayout1.setOnLongClickListener(this.longClickListener);
        this.channelLayout2.setOnLongClickListener(this.longClickListener);
        this.channelLayout3.setOnLongClickListener(this.longClickListener);
        this.channelLayout4.setOnLongClickListener(this.longClickListener);
        this.channelLayout5.setOnLongClickListener(this.longClickListener);
        this.rgbView.setOnClickListener(this.clickListener);
    }

    /**
     * Applies stored slot index: both keys must be present, and -2 means not saved.
     */
    private void applyDiyPreset(int index) {
        int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + index, -2);
        int savedLight = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + index, -2);
        // If either value is missing, a short toast is shown and nothing is sent.
        if (color == -2 || savedLight == -2) {
            Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, 0).show();
            return;
        }
        // selectedColor is set before setProgress so the seek bar listener, if it fires, scales
        // the new color rather than the old one.
        this.selectedColor = color;
        this.lightSeekBar.setProgress(savedLight);
        this.lightValueText.setText(String.valueOf(Math.round(100.0f * (((float) savedLight) / 255.0f))) + "%");
        this.colorWheel.setColor(color);
        // Warm and white slots send the stored level directly and return before the RGB scaling
        // below.
        if (color == 0) {
            this.self.getTabActivity().setWarmBrightness(savedLight, true);
            this.rgbView.setColor(Color.BLACK);
            return;
        } else if (color == -1) {
            this.self.getTabActivity().setWhiteBrightness(savedLight, true);
            this.rgbView.setColor(color);
            this.colorWheel.setColor(color);
            return;
        }
        this.colorWheel.setColor(color);
        int colorResult = ColorUtils.applyBrightness(color, ((float) savedLight) / 255.0f);
        this.rgbView.setColor(colorResult);
        this.self.getTabActivity().setRgbColor(colorResult, true);
    }

    /**
     * Draws a 200×200 swatch for a slot and labels it with the stored brightness as a percentage.
     */
    private void updateDiyPreview(int index, ImageView image, TextView label) {
        int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + index, -2);
        int savedLight = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + index, -2);
        Bitmap bm;
        if (color == -2 || savedLight == -2) {
            // An empty slot gets a fully transparent bitmap, and the early return leaves the label
            // text unchanged.
            bm = BitmapUtil.createColorBitmap(200, 200, 0);
            image.setImageBitmap(bm);
            return;
        } else if (color == 0) {
            // Warm and white have no RGB value of their own, so fixed swatch colors stand in for
            // them in the preview.
            bm = BitmapUtil.createColorBitmap(200, 200, Color.argb(255, 255, 197, 143));
            image.setImageBitmap(bm);
        } else if (color == -1) {
            bm = BitmapUtil.createColorBitmap(200, 200, Color.argb(255, 230, 245, 250));
            image.setImageBitmap(bm);
        } else {
            bm = BitmapUtil.createColorBitmap(200, 200, color);
            image.setImageBitmap(bm);
        }
        // Same percent formula as the bar; a stored 255 shows as 100%.
        label.setText(String.valueOf(Math.round((((float) savedLight) / 255.0f) * 100.0f)) + "%");
    }

    /**
     * Opens a popup anchored on the root layout, seeded with the current mode value.
     */
    private void openColorPicker() {
        new TrimBrightnessPopup(this.activity, this.selectedColor) {
            @Override
            public void onBrightnessChanged(int r, int g, int b) {
                // Live changes store the picked RGB and send it with false, without touching the
                // wheel, swatch or bar.
                RgbwFragment.this.selectedColor = android.graphics.Color.rgb(r, g, b);
                RgbwFragment.this.getTabActivity().setRgbColor(RgbwFragment.this.selectedColor, false);
            }

            @Override
            public void applyBrightness(int r, int g, int b) {
                // On apply, the wheel, swatch and bar are synced and the color is sent with true;
                // setting the bar here also runs the seek bar listener with fromUser false.
                RgbwFragment.this.selectedColor = android.graphics.Color.rgb(r, g, b);
                RgbwFragment.this.colorWheel.setColor(RgbwFragment.this.selectedColor);
                RgbwFragment.this.rgbView.setColor(RgbwFragment.this.selectedColor);
                RgbwFragment.this.lightSeekBar.setProgress(Math.round(ColorUtils.getBrightness(r, g, b) * 255.0f));
                RgbwFragment.this.getTabActivity().setRgbColor(RgbwFragment.this.selectedColor, true);
            }
        }.show(this.rootLayout);
    }

    /**
     * Saves the current mode value and bar progress under slot index, then redraws that one tile
     * so it shows the new values at once.
     */
    private void saveDiyPreset(int index, ImageView image, TextView label) {
        AppPrefs.getInstance().saveInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + index, this.selectedColor);
        AppPrefs.getInstance().saveInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + index, this.lightSeekBar.getProgress());
        updateDiyPreview(index, image, label);
    }
}
