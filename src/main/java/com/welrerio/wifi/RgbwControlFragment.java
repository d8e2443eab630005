/*
 * Drives an RGBW light from one screen that has a hue wheel, a brightness slider, a preview
 * swatch, seven fixed preset colors and seven user-saved DIY slots. Every control writes the
 * shared currentColor field and the slider position, repaints the preview and passes the result to
 * the tab activity as an RGB, warm-white or cold-white command. currentColor keeps the base color
 * without brightness, and the slider position, read as 0 to 255, supplies brightness separately.
 * DIY slots keep that color and brightness pair in AppPrefs under two keys per slot index.
 * onViewCreated must bind the views before refreshFromDevice reads device state into them.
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
import com.welrerio.wifi.Device.Type.Ctrl_RGBW_UFO_0x04;
import com.welrerio.wifi.view.HSVUnitizeColorWheel;
import com.welrerio.wifi.view.RGBView;
import com.welrerio.wifi.view.RGBWColorWheel;
import com.welrerio.wifi.view.RoundedImageView;

import graphics.BitmapUtil;
import util.ColorUtils;

import app.popup.TrimBrightnessPopup;

import app.util.AppPrefs;

import java.util.ArrayList;

/**
 * Most UI fields come in sevens: slot N pairs channelLayoutN, channelImageN and channelLabelN, and
 * preset N pairs presetLayoutN and presetImageN.
 */
public class RgbwControlFragment extends BaseFragment {
    private View rootView;
    private RGBView rgbView;
    private HSVUnitizeColorWheel hsvColorWheel;
    private RGBWColorWheel rgbwColorWheel;
    private TextView lightValueText;
    private SeekBar lightSeekBar;
    private TextView channelLabel1;
    private TextView channelLabel2;
    private TextView channelLabel3;
    private TextView channelLabel4;
    private TextView channelLabel5;
    private TextView channelLabel6;
    private TextView channelLabel7;
    private View channelLayout1;
    private View channelLayout2;
    private View channelLayout3;
    private View channelLayout4;
    private View channelLayout5;
    private View channelLayout6;
    private View channelLayout7;
    private RoundedImageView channelImage1;
    private RoundedImageView channelImage2;
    private RoundedImageView channelImage3;
    private RoundedImageView channelImage4;
    private RoundedImageView channelImage5;
    private RoundedImageView channelImage6;
    private RoundedImageView channelImage7;

    private View presetLayout1;
    private View presetLayout2;
    private View presetLayout3;
    private View presetLayout4;
    private View presetLayout5;
    private View presetLayout6;
    private View presetLayout7;
    private RoundedImageView presetImage1;
    private RoundedImageView presetImage2;
    private RoundedImageView presetImage3;
    private RoundedImageView presetImage4;
    private RoundedImageView presetImage5;
    private RoundedImageView presetImage6;
    private RoundedImageView presetImage7;
    // 0 means warm white, -1 (white) means cold white, anything else is an RGB color
    private int currentColor = Color.WHITE;

    /**
     * Copies the first device's state into the wheel, preview and slider, then redraws all seven
     * DIY swatches from preferences. It needs bindViews to have run, because it writes to the
     * bound views.
     */
    private void refreshFromDevice() {
        ArrayList<BaseDeviceInfo> devices = getTabActivity().getDevices();
        BaseDeviceInfo device = null;
        // An empty device list leaves device null, so the state block is skipped, but the DIY
        // swatches below are still redrawn.
        if (devices.size() > 0) {
            device = devices.get(0);
        }
        if (device != null && device.getDeviceState() != null) {
            // In warm mode the preview shows black, and the slider takes the device's CCT value
            // directly as its brightness.
            if (device.getStatusModeType() == BaseDeviceInfo.StatusModeType.StatusModeType_Warm) {
                currentColor = 0;
                rgbView.setColor(Color.BLACK);
                hsvColorWheel.setColor(currentColor);
                lightSeekBar.setProgress(device.getCctValue());
            } else if (device.getStatusModeType() == BaseDeviceInfo.StatusModeType.StatusModeType_CCT) {
                int cctValue = device.getCctValue();
                int brightness = device.getBrightness();
                if (cctValue < brightness) {
                    currentColor = Color.WHITE;
                    rgbView.setColor(Color.WHITE);
                } else {
                    currentColor = 0;
                    rgbView.setColor(Color.BLACK);
                }
                hsvColorWheel.setColor(currentColor);
                // The sum of the two values is passed as is, and a SeekBar clamps any progress
                // outside its range.
                lightSeekBar.setProgress(cctValue + brightness);
            } else {
                currentColor = device.getRgbColor();
                rgbView.setColor(currentColor);
                hsvColorWheel.setColor(currentColor);
                ColorUtils.getBrightness(currentColor);
                // Brightness is scaled to the 0..255 slider range. For a color at half brightness,
                // 0.5 * 255 = 127.5 rounds to 128.
                int progress = Math.round(ColorUtils.getBrightness(currentColor) * 255.0F);
                // A zero brightness, as for black, puts the slider at full (255) rather than at
                // zero.
                if (progress == 0) {
                    progress = 255;
                }
                lightSeekBar.setProgress(progress);
            }
        }
        // Slots are numbered 1 to 7, and that number is the suffix of their preference keys.
        updateDiyChannel(1, channelImage1, channelLabel1);
        updateDiyChannel(2, channelImage2, channelLabel2);
        updateDiyChannel(3, channelImage3, channelLabel3);
        updateDiyChannel(4, channelImage4, channelLabel4);
        updateDiyChannel(5, channelImage5, channelLabel5);
        updateDiyChannel(6, channelImage6, channelLabel6);
        updateDiyChannel(7, channelImage7, channelLabel7);
    }

    /**
     * Looks up every view in the inflated layout and attaches the listeners. The listener fields
     * are instance initializers, so they already exist when this method runs.
     */
    private void bindViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.fragment_layout_root);
        rgbView = (RGBView) rootView.findViewById(R.id.f_rgbw_rGBView1);
        hsvColorWheel = (HSVUnitizeColorWheel) rootView.findViewById(R.id.f_rgbw_hSVColorWheel1);
        rgbwColorWheel = (RGBWColorWheel) rootView.findViewById(R.id.f_rgbw_hSVColorWheel2);
        lightValueText = (TextView) rootView.findViewById(R.id.f_rgbw_tvLightValue);
        lightSeekBar = (SeekBar) rootView.findViewById(R.id.f_rgbw_seekBarLight);
        channelLabel1 = (TextView) rootView.findViewById(R.id.f_rgbw_tvfish_cs1);
        channelLabel2 = (TextView) rootView.findViewById(R.id.f_rgbw_tvfish_cs2);
        channelLabel3 = (TextView) rootView.findViewById(R.id.f_rgbw_tvfish_cs3);
        channelLabel4 = (TextView) rootView.findViewById(R.id.f_rgbw_tvfish_cs4);
        channelLabel5 = (TextView) rootView.findViewById(R.id.f_rgbw_tvfish_cs5);
        channelLabel6 = (TextView) rootView.findViewById(R.id.f_rgbw_tvfish_cs6);
        channelLabel7 = (TextView) rootView.findViewById(R.id.f_rgbw_tvfish_cs7);
        channelLayout1 = rootView.findViewById(R.id.f_rgbw_layoutfish_cs1);
        channelLayout2 = rootView.findViewById(R.id.f_rgbw_layoutfish_cs2);
        channelLayout3 = rootView.findViewById(R.id.f_rgbw_layoutfish_cs3);
        channelLayout4 = rootView.findViewById(R.id.f_rgbw_layoutfish_cs4);
        channelLayout5 = rootView.findViewById(R.id.f_rgbw_layoutfish_cs5);
        channelLayout6 = rootView.findViewById(R.id.f_rgbw_layoutfish_cs6);
        channelLayout7 = rootView.findViewById(R.id.f_rgbw_layoutfish_cs7);
        channelImage1 = (RoundedImageView) rootView.findViewById(R.id.f_rgbw_ivfish_cs1);
        channelImage2 = (RoundedImageView) rootView.findViewById(R.id.f_rgbw_ivfish_cs2);
        channelImage3 = (RoundedImageView) rootView.findViewById(R.id.f_rgbw_ivfish_cs3);
        channelImage4 = (RoundedImageView) rootView.findViewById(R.id.f_rgbw_ivfish_cs4);
        channelImage5 = (RoundedImageView) rootView.findViewById(R.id.f_rgbw_ivfish_cs5);
        channelImage6 = (RoundedImageView) rootView.findViewById(R.id.f_rgbw_ivfish_cs6);
        channelImage7 = (RoundedImageView) rootView.findViewById(R.id.f_rgbw_ivfish_cs7);

        presetLayout1 = rootView.findViewById(R.id.layout_preset_1);
        presetLayout2 = rootView.findViewById(R.id.layout_preset_2);
        presetLayout3 = rootView.findViewById(R.id.layout_preset_3);
        presetLayout4 = rootView.findViewById(R.id.layout_preset_4);
        presetLayout5 = rootView.findViewById(R.id.layout_preset_5);
        presetLayout6 = rootView.findViewById(R.id.layout_preset_6);
        presetLayout7 = rootView.findViewById(R.id.layout_preset_7);

        presetImage1 = (RoundedImageView) rootView.findViewById(R.id.iv_preset_1);
        presetImage2 = (RoundedImageView) rootView.findViewById(R.id.iv_preset_2);
        presetImage3 = (RoundedImageView) rootView.findViewById(R.id.iv_preset_3);
        presetImage4 = (RoundedImageView) rootView.findViewById(R.id.iv_preset_4);
        presetImage5 = (RoundedImageView) rootView.findViewById(R.id.iv_preset_5);
        presetImage6 = (RoundedImageView) rootView.findViewById(R.id.iv_preset_6);
        presetImage7 = (RoundedImageView) rootView.findViewById(R.id.iv_preset_7);

        boolean isUfoDevice = getTabActivity().getOnlineDevice() instanceof Ctrl_RGBW_UFO_0x04;
        if (isUfoDevice) {
            rgbwColorWheel.setVisibility(View.GONE);
            hsvColorWheel.setVisibility(View.VISIBLE);
            hsvColorWheel.setListener(colorWheelListener);
        } else {
            rgbwColorWheel.setVisibility(View.GONE);
            hsvColorWheel.setVisibility(View.VISIBLE);
            hsvColorWheel.setListener(colorWheelListener);
        }

        // Long press on a slot stores the current color into it, and a short press recalls it. The
        // same click listener also serves the preview, which opens the color popup.
        lightSeekBar.setOnSeekBarChangeListener(lightSeekBarListener);
        channelLayout1.setOnClickListener(channelClickListener);
        channelLayout2.setOnClickListener(channelClickListener);
        channelLayout3.setOnClickListener(channelClickListener);
        channelLayout4.setOnClickListener(channelClickListener);
        channelLayout5.setOnClickListener(channelClickListener);
        channelLayout6.setOnClickListener(channelClickListener);
        channelLayout7.setOnClickListener(channelClickListener);
        channelLayout1.setOnLongClickListener(channelLongClickListener);
        channelLayout2.setOnLongClickListener(channelLongClickListener);
        channelLayout3.setOnLongClickListener(channelLongClickListener);
        channelLayout4.setOnLongClickListener(channelLongClickListener);
        channelLayout5.setOnLongClickListener(channelLongClickListener);
        channelLayout6.setOnLongClickListener(channelLongClickListener);
        channelLayout7.setOnLongClickListener(channelLongClickListener);
        rgbView.setOnClickListener(channelClickListener);

        // Each of these seven colors has full HSV value, so choosing any preset puts the slider at
        // 255.
        bindPresetButton(presetLayout1, presetImage1, Color.RED);
        bindPresetButton(presetLayout2, presetImage2, Color.MAGENTA);
        bindPresetButton(presetLayout3, presetImage3, Color.BLUE);
        bindPresetButton(presetLayout4, presetImage4, Color.CYAN);
        bindPresetButton(presetLayout5, presetImage5, Color.GREEN);
        bindPresetButton(presetLayout6, presetImage6, Color.YELLOW);
        bindPresetButton(presetLayout7, presetImage7, Color.WHITE);
    }

    /**
     * Takes the preset as the new base color, sets the slider from the color's HSV value and sends
     * the color as RGB. The view argument is not used.
     */
    private void applyPresetColor(int color, View view) {
        currentColor = color;
        hsvColorWheel.setColor(color);
        rgbView.setColor(color);

        // hsv[2] is the value component, from 0 to 1. Red gives 1.0, and 1.0 * 255 gives progress
        // 255. The truncating cast rounds any fraction down.
        float[] hsv = new float[]{0.0F, 0.0F, 0.0F};
        Color.colorToHSV(color, hsv);
        lightSeekBar.setProgress((int) (hsv[2] * 255.0F));

        // The white preset is also sent as RGB here, but it leaves currentColor equal to
        // Color.WHITE, so later slider moves send it as cold white.
        getTabActivity().setRgbColor(currentColor, true);
    }

    /**
     * Restores slot channelIndex into the controls and sends it to the device. If the slot was
     * never saved, it shows a note and changes nothing.
     */
    private void loadDiyColor(int channelIndex) {
        // -2 is the default that marks a missing key. The slot counts as saved only when both the
        // color and the brightness key are present.
        int savedColor = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + channelIndex, -2);
        int savedBrightness = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + channelIndex, -2);

        if (savedColor != -2 && savedBrightness != -2) {
            // currentColor is set before setProgress because setProgress fires onProgressChanged
            // with fromUser false. That listener then repaints the preview with the restored color
            // and sends nothing.
            currentColor = savedColor;
            lightSeekBar.setProgress(savedBrightness);
            // 128 / 255 * 100 = 50.2, which rounds to 50 and shows "50%".
            lightValueText.setText(Math.round(savedBrightness / 255.0F * 100.0F) + "%");
            hsvColorWheel.setColor(savedColor);

            // The first two branches use the warm (0) and cold (-1) sentinels and send the stored
            // brightness as a white level. Any other value is a base color.
            if (savedColor == 0) {
                self.getTabActivity().setWarmWhite(savedBrightness, true);
                rgbView.setColor(Color.BLACK);
            } else if (savedColor == -1) {
                self.getTabActivity().setColdWhite(savedBrightness, true);
                rgbView.setColor(savedColor);
                hsvColorWheel.setColor(savedColor);
            } else {
                hsvColorWheel.setColor(savedColor);
                // Brightness is applied only at recall time, because a slot stores the base color
                // and the slider position separately.
                int adjustedColor = ColorUtils.applyBrightness(savedColor, savedBrightness / 255.0F);
                rgbView.setColor(adjustedColor);
                self.getTabActivity().setRgbColor(adjustedColor, true);
            }
        } else {
            Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paints the swatch as a solid 200x200 bitmap of the color. The lambda captures color, so each
     * preset layout keeps its own value.
     */
    private void bindPresetButton(View layout, ImageView imageView, final int color) {
        imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, color));
        layout.setOnClickListener(v -> applyPresetColor(color, v));
    }

    /**
     * Redraws one DIY swatch and its percentage label from preferences. The sentinels get fixed
     * display tints: a peach tone for warm and a pale blue for cold.
     */
    private void updateDiyChannel(int channelIndex, ImageView imageView, TextView labelView) {
        int savedColor = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + channelIndex, -2);
        int savedBrightness = AppPrefs.getInstance().getInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + channelIndex, -2);

        if (savedColor != -2 && savedBrightness != -2) {
            if (savedColor == 0) {
                imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, Color.argb(255, 255, 197, 143)));
                labelView.setText(String.valueOf(Math.round(savedBrightness / 255.0F * 100.0F)) + "%");
            } else if (savedColor == -1) {
                imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, Color.argb(255, 230, 245, 250)));
                labelView.setText(String.valueOf(Math.round(savedBrightness / 255.0F * 100.0F)) + "%");
            } else {
                imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, savedColor));
                labelView.setText(String.valueOf(Math.round(savedBrightness / 255.0F * 100.0F)) + "%");
            }
        } else {
            // An unsaved slot gets a transparent swatch, and its label is left with whatever text
            // it already had.
            imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, Color.TRANSPARENT));
        }
    }

    /**
     * Opens a popup seeded with currentColor and anchored on rootView. Its two callbacks route the
     * picked RGB back into this fragment.
     */
    private void openColorPicker() {
        new TrimBrightnessPopup(activity, currentColor) {
            // The popup's apply callback. It updates every control and sends the color with true.
            // Color.rgb always yields an opaque color, so it can never give 0 (warm), but picking
            // 255,255,255 gives Color.WHITE, the cold-white value.
            @Override
            public void applyBrightness(int red, int green, int blue) {
                currentColor = Color.rgb(red, green, blue);
                hsvColorWheel.setColor(currentColor);
                rgbView.setColor(currentColor);
                lightSeekBar.setProgress(Math.round(ColorUtils.getBrightness(red, green, blue) * 255.0F));
                getTabActivity().setRgbColor(currentColor, true);
            }

            // While the user adjusts the popup, only currentColor changes and the color is sent
            // with false. The wheel, preview and slider stay as they were until the apply callback
            // runs.
            @Override
            public void onBrightnessChanged(int red, int green, int blue) {
                currentColor = Color.rgb(red, green, blue);
                getTabActivity().setRgbColor(currentColor, false);
            }
        }.show(rootView);
    }

    /**
     * Saves the base currentColor and the raw slider progress, not a brightness-adjusted color,
     * then redraws the slot's swatch so it matches what was stored.
     */
    private void saveDiyChannel(int channelIndex, ImageView imageView, TextView labelView) {
        AppPrefs.getInstance().saveInt("FRAGMENT_RGB_UNITIZE_DIY_COLOR_" + channelIndex, currentColor);
        AppPrefs.getInstance().saveInt("FRAGMENT_RGB_UNITIZE_DIY_LIGHT_" + channelIndex, lightSeekBar.getProgress());
        updateDiyChannel(channelIndex, imageView, labelView);
    }

    /**
     * Maps the pressed layout id to its slot number. A press on any other view saves nothing.
     */
    View.OnLongClickListener channelLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view.getId() == R.id.f_rgbw_layoutfish_cs1) {
                saveDiyChannel(1, channelImage1, channelLabel1);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs2) {
                saveDiyChannel(2, channelImage2, channelLabel2);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs3) {
                saveDiyChannel(3, channelImage3, channelLabel3);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs4) {
                saveDiyChannel(4, channelImage4, channelLabel4);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs5) {
                saveDiyChannel(5, channelImage5, channelLabel5);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs6) {
                saveDiyChannel(6, channelImage6, channelLabel6);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs7) {
                saveDiyChannel(7, channelImage7, channelLabel7);
            }
            // Returning true consumes the long press, so the normal click, which would recall the
            // slot, does not also fire.
            return true;
        }
    };

    /**
     * Clicks on slot layouts recall the matching DIY slot, and a click on the preview opens the
     * color popup.
     */
    View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.f_rgbw_layoutfish_cs1) {
                loadDiyColor(1);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs2) {
                loadDiyColor(2);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs3) {
                loadDiyColor(3);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs4) {
                loadDiyColor(4);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs5) {
                loadDiyColor(5);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs6) {
                loadDiyColor(6);
            } else if (view.getId() == R.id.f_rgbw_layoutfish_cs7) {
                loadDiyColor(7);
            } else if (view.getId() == R.id.f_rgbw_rGBView1) {
                openColorPicker();
            }
        }
    };

    /**
     * Handles the brightness slider. Progress from 0 to 255 becomes a fraction that scales the
     * base color in the preview and in RGB commands, while white commands receive the raw
     * progress.
     */
    SeekBar.OnSeekBarChangeListener lightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float brightness = progress / 255.0F;
            // Warm white has no RGB form to scale, so the preview just shows black.
            if (currentColor == 0) {
                rgbView.setColor(Color.BLACK);
                lightValueText.setText(Math.round(brightness * 100.0F) + "%");
                // Programmatic setProgress calls still update the preview and label, but only user
                // drags send commands.
                if (fromUser) {
                    self.getTabActivity().setWarmWhite(progress, false);
                }
            } else {
                int adjustedColor = ColorUtils.applyBrightness(currentColor, brightness);
                lightValueText.setText(Math.round(brightness * 100.0F) + "%");
                rgbView.setColor(adjustedColor);
                if (fromUser) {
                    // Cold white is detected by comparing currentColor with Color.WHITE, so a base
                    // color of exactly opaque white is always sent as cold white, never as RGB.
                    if (currentColor == Color.WHITE) {
                        self.getTabActivity().setColdWhite(progress, false);
                    } else {
                        self.getTabActivity().setRgbColor(adjustedColor, false);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // On release the last position is sent again along the same routes as during the drag,
        // this time with true.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            float brightness = progress / 255.0F;
            if (currentColor == 0) {
                rgbView.setColor(Color.BLACK);
                lightValueText.setText(Math.round(brightness * 100.0F) + "%");
                self.getTabActivity().setWarmWhite(progress, true);
            } else {
                int adjustedColor = ColorUtils.applyBrightness(currentColor, brightness);
                lightValueText.setText(Math.round(brightness * 100.0F) + "%");
                rgbView.setColor(adjustedColor);
                if (currentColor == Color.WHITE) {
                    self.getTabActivity().setColdWhite(seekBar.getProgress(), true);
                } else {
                    self.getTabActivity().setRgbColor(adjustedColor, true);
                }
            }
        }
    };

    /**
     * Wheel callbacks set the base color or a white sentinel and send it at the current slider
     * brightness. The slider position itself is left unchanged.
     */
    HSVUnitizeColorWheel.ColorWheelListener colorWheelListener = new HSVUnitizeColorWheel.ColorWheelListener() {
        @Override
        public void onWhiteSelected(boolean fromUser) {
            currentColor = Color.WHITE;
            int adjustedColor = ColorUtils.applyBrightness(currentColor, lightSeekBar.getProgress() / 255.0F);
            rgbView.setColor(adjustedColor);
            self.getTabActivity().setColdWhite(lightSeekBar.getProgress(), fromUser);
        }

        @Override
        public void onColorSelected(int color, boolean fromUser) {
            currentColor = color;
            // For red at slider 128 the color is scaled by 128 / 255, about 0.5, before it goes to
            // the preview and the device.
            int adjustedColor = ColorUtils.applyBrightness(currentColor, lightSeekBar.getProgress() / 255.0F);
            rgbView.setColor(adjustedColor);
            self.getTabActivity().setRgbColor(adjustedColor, fromUser);
        }

        @Override
        public void onWarmSelected(boolean fromUser) {
            currentColor = 0;
            // Warm white is sent as a level rather than a color, with the slider position as that
            // level, and the preview again shows black.
            rgbView.setColor(Color.BLACK);
            self.getTabActivity().setWarmWhite(lightSeekBar.getProgress(), fromUser);
        }
    };

    /**
     * Inflates the layout without attaching it. Binding is done later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rgbw_for_welrerio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because refreshFromDevice and the listeners it triggers write
        // to the bound view fields.
        bindViews(view);
        refreshFromDevice();
    }
}
