/*
 * A fragment screen for choosing one light color, using an HSV wheel, a 0–255 brightness slider,
 * seven fixed preset swatches, seven user-saved slots and a popup opened from the preview swatch.
 * Each path ends in the tab activity's sendColor. It passes false for intermediate changes and
 * true for final ones, or the wheel's own commit flag. currentColor holds the base color, and the
 * slider progress divided by 255 is the brightness factor that ColorUtils.applyBrightness combines
 * with it for the preview and for most sends. Saved slots persist in AppPrefs under keys ending in
 * the slot number. All view fields are bound in onViewCreated, so every listener and helper
 * depends on that having run first.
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
 * The seven fish fields of each kind form the user-saved slots 1 to 7, matched by number. The
 * seven preset fields form the fixed swatches.
 */
public class RgbFragment extends BaseFragment {
    private RoundedImageView fishImage1;
    private RoundedImageView fishImage2;
    private RoundedImageView fishImage3;
    private RoundedImageView fishImage4;
    private RoundedImageView fishImage5;
    private RoundedImageView fishImage6;
    private RoundedImageView fishImage7;
    private View fishLayout1;
    private View fishLayout2;
    private View fishLayout3;
    private View fishLayout4;
    private View fishLayout5;
    private View fishLayout6;
    private View fishLayout7;
    private TextView fishText1;
    private TextView fishText2;
    private TextView fishText3;
    private TextView fishText4;
    private TextView fishText5;
    private TextView fishText6;
    private TextView fishText7;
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
    private RGBView rgbView;
    private HSVColorWheel colorWheel;
    /**
     * Base color before the slider brightness is applied. Every path that also moves the slider
     * assigns this first, because the slider listener reads it.
     */
    private int currentColor = -1;
    private View rootLayout;
    private TextView lightValueText;
    /**
     * Progress runs 0–255 and is always divided by 255.0 to get the brightness factor.
     */
    private SeekBar lightSeekBar;

    // Long press stores the current color and brightness in the pressed slot
    View.OnLongClickListener fishLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view.getId() == R.id.f_rgbw_layoutfish_cs1) {
                saveDiyColor(1, fishImage1, fishText1);
                return true;
            }
            if (view.getId() == R.id.f_rgbw_layoutfish_cs2) {
                saveDiyColor(2, fishImage2, fishText2);
                return true;
            }
            if (view.getId() == R.id.f_rgbw_layoutfish_cs3) {
                saveDiyColor(3, fishImage3, fishText3);
                return true;
            }
            if (view.getId() == R.id.f_rgbw_layoutfish_cs4) {
                saveDiyColor(4, fishImage4, fishText4);
                return true;
            }
            if (view.getId() == R.id.f_rgbw_layoutfish_cs5) {
                saveDiyColor(5, fishImage5, fishText5);
                return true;
            }
            if (view.getId() == R.id.f_rgbw_layoutfish_cs6) {
                saveDiyColor(6, fishImage6, fishText6);
                return true;
            }
            // A long press on any view other than the seven slot layouts is still consumed
            // (returns true), but nothing is saved.
            if (view.getId() != R.id.f_rgbw_layoutfish_cs7) {
                return true;
            }
            saveDiyColor(7, fishImage7, fishText7);
            return true;
        }
    };
    /**
     * These three listeners are built in the constructor because their bodies reach the view
     * fields, which are only filled in onViewCreated.
     */
    View.OnClickListener clickListener;
    SeekBar.OnSeekBarChangeListener lightSeekBarListener;
    HSVColorWheel.ColorListener wheelColorListener;

    public RgbFragment() {
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick(view);
            }
        };
        this.lightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 128 gives 128 / 255 ≈ 0.502, so the label reads 50%. The
                // preview shows currentColor scaled by that factor.
                float brightness = progress / 255.0f;
                int color = ColorUtils.applyBrightness(currentColor, brightness);
                lightValueText.setText(Math.round(brightness * 100.0f) + "%");
                rgbView.setColor(color);
                // A programmatic setProgress also lands here when the value changes, with fromUser
                // false. The preview is then refreshed, but nothing is sent, which avoids a
                // duplicate send from the code that moved the slider.
                if (fromUser) {
                    self.getTabActivity().sendColor(color, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Ending a drag repeats the progress computation and sends the final color with true,
            // after the intermediate sends with false from onProgressChanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float brightness = seekBar.getProgress() / 255.0f;
                int color = ColorUtils.applyBrightness(currentColor, brightness);
                lightValueText.setText(Math.round(brightness * 100.0f) + "%");
                rgbView.setColor(color);
                self.getTabActivity().sendColor(color, true);
            }
        };
        this.wheelColorListener = new HSVColorWheel.ColorListener() {
            @Override
            public void onColorSelected(int color, boolean commit) {
                // The wheel's color is stored unscaled. Only the preview and the sent color get
                // the current slider brightness, so a later slider move rescales from the wheel's
                // color rather than from an already dimmed one.
                currentColor = color;
                int shownColor = ColorUtils.applyBrightness(color, lightSeekBar.getProgress() / 255.0f);
                rgbView.setColor(shownColor);
                self.getTabActivity().sendColor(shownColor, commit);
            }
        };
    }

    // Applies the color stored in a DIY slot, or tells the user the slot is empty
    private void applyDiyColor(int slot) {
        // -2 marks a slot that was never saved. Both the color key and the brightness key must be
        // present for the slot to count as filled.
        int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + slot, -2);
        int light = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, -2);
        if (color != -2 && light != -2) {
            // currentColor must be set before setProgress, because setProgress can fire
            // onProgressChanged, which recomputes the preview from currentColor.
            this.currentColor = color;
            this.lightSeekBar.setProgress(light);
            float brightness = light / 255.0f;
            this.lightValueText.setText(Math.round(100.0f * brightness) + "%");
            this.colorWheel.setColor(color);
            this.colorWheel.setColor(color);
            // The stored brightness is applied once here to build both the preview and the
            // committed send. Example: a stored light of 255 sends the saved color unchanged.
            int shownColor = ColorUtils.applyBrightness(color, brightness);
            this.rgbView.setColor(shownColor);
            getTabActivity().sendColor(shownColor, true);
            return;
        }
        // The duration argument 0 is Toast.LENGTH_SHORT.
        Toast.makeText(getActivity(), R.string.rgbVCtrller_DIY_note, 0).show();
    }

    /**
     * Shared by the seven slot layouts and the preview swatch. A click on a slot applies it, and a
     * click on the preview opens the color popup. Any other id does nothing.
     */
    private void handleClick(View view) {
        if (view.getId() == R.id.f_rgbw_layoutfish_cs1) {
            applyDiyColor(1);
            return;
        }
        if (view.getId() == R.id.f_rgbw_layoutfish_cs2) {
            applyDiyColor(2);
            return;
        }
        if (view.getId() == R.id.f_rgbw_layoutfish_cs3) {
            applyDiyColor(3);
            return;
        }
        if (view.getId() == R.id.f_rgbw_layoutfish_cs4) {
            applyDiyColor(4);
            return;
        }
        if (view.getId() == R.id.f_rgbw_layoutfish_cs5) {
            applyDiyColor(5);
            return;
        }
        if (view.getId() == R.id.f_rgbw_layoutfish_cs6) {
            applyDiyColor(6);
            return;
        }
        if (view.getId() == R.id.f_rgbw_layoutfish_cs7) {
            applyDiyColor(7);
        } else if (view.getId() == R.id.f_rgbw_rGBView1) {
            showColorPopup();
        }
    }

    private void showColorPopup() {
        // The popup starts from the base color, not from the brightness-scaled preview.
        new TrimBrightnessPopup(activity, this.currentColor) {
            @Override
            public void applyBrightness(int red, int green, int blue) {
                // The popup returns a final color that already includes its brightness, so it
                // becomes the new base color directly.
                RgbFragment.this.currentColor = Color.rgb(red, green, blue);
                RgbFragment.this.colorWheel.setColor(RgbFragment.this.currentColor);
                RgbFragment.this.rgbView.setColor(RgbFragment.this.currentColor);
                // The slider is moved to match the brightness of that color, scaled to 0–255. Any
                // onProgressChanged this triggers only recomputes the preview and does not send.
                RgbFragment.this.lightSeekBar.setProgress(Math.round(ColorUtils.getBrightness(red, green, blue) * 255.0f));
                RgbFragment.this.getTabActivity().sendColor(RgbFragment.this.currentColor, true);
            }

            @Override
            public void onBrightnessChanged(int red, int green, int blue) {
                // Live changes in the popup are sent with false and do not touch currentColor, the
                // wheel or the preview until applyBrightness runs.
                RgbFragment.this.getTabActivity().sendColor(Color.rgb(red, green, blue), false);
            }
        }.show2(this.rootLayout);
    }

    /**
     * A preset sets the base color, the wheel and the preview, then sends the full preset color
     * with true.
     */
    private void selectPresetColor(int color, View view) {
        this.currentColor = color;
        this.colorWheel.setColor(color);
        this.rgbView.setColor(color);
        float[] hsv = {0.0f, 0.0f, 0.0f};
        // The slider goes to the HSV value of the preset times 255. Example: a value of 1.0 gives
        // progress 255. If the progress changes, onProgressChanged rescales the preview from the
        // new currentColor without sending anything.
        Color.colorToHSV(color, hsv);
        this.lightSeekBar.setProgress((int) (hsv[2] * 255.0f));
        getTabActivity().sendColor(color, true);
    }

    /**
     * The slot stores the base color and the slider progress separately, so applyDiyColor can
     * restore the slider and rebuild the scaled color from them.
     */
    private void saveDiyColor(int slot, ImageView imageView, TextView textView) {
        AppPrefs.getInstance().saveInt("FRAGMENT_RGB_DIY_COLOR_" + slot, this.currentColor);
        AppPrefs.getInstance().saveInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, this.lightSeekBar.getProgress());
        // The swatch is redrawn by reading the values back from AppPrefs, so the image shows what
        // was actually stored.
        refreshDiySlot(slot, imageView, textView);
    }

    /**
     * Draws a 200×200 swatch for a slot and, when the slot holds data, writes its brightness as a
     * percentage.
     */
    private void refreshDiySlot(int slot, ImageView imageView, TextView textView) {
        int color = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_COLOR_" + slot, -2);
        int light = AppPrefs.getInstance().getInt("FRAGMENT_RGB_DIY_LIGHT_" + slot, -2);
        // For a slot with nothing saved, the swatch is drawn with color 0 and the text view is
        // left as it is.
        if (color == -2 || light == -2) {
            imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, 0));
            return;
        }
        imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, color));
        // Example: a stored light of 51 gives 51 / 255 = 0.2, so the label shows 20%.
        textView.setText(Math.round((light / 255.0f) * 100.0f) + "%");
    }

    /**
     * color is final so the anonymous click listener can capture it. Each preset layout gets its
     * own listener, unlike the slot layouts, which share one.
     */
    private void setupPreset(View layout, ImageView imageView, final int color) {
        imageView.setImageBitmap(BitmapUtil.createColorBitmap(200, 200, color));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPresetColor(color, view);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_rgb_for_welrerio, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.rootLayout = view.findViewById(R.id.fragment_layout_root);
        this.rgbView = (RGBView) view.findViewById(R.id.f_rgbw_rGBView1);
        this.colorWheel = (HSVColorWheel) view.findViewById(R.id.f_rgbw_hSVColorWheel1);
        this.lightValueText = (TextView) view.findViewById(R.id.f_rgbw_tvLightValue);
        this.lightSeekBar = (SeekBar) view.findViewById(R.id.f_rgbw_seekBarLight);
        this.fishText1 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs1);
        this.fishText2 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs2);
        this.fishText3 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs3);
        this.fishText4 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs4);
        this.fishText5 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs5);
        this.fishText6 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs6);
        this.fishText7 = (TextView) view.findViewById(R.id.f_rgbw_tvfish_cs7);
        this.fishLayout1 = view.findViewById(R.id.f_rgbw_layoutfish_cs1);
        this.fishLayout2 = view.findViewById(R.id.f_rgbw_layoutfish_cs2);
        this.fishLayout3 = view.findViewById(R.id.f_rgbw_layoutfish_cs3);
        this.fishLayout4 = view.findViewById(R.id.f_rgbw_layoutfish_cs4);
        this.fishLayout5 = view.findViewById(R.id.f_rgbw_layoutfish_cs5);
        this.fishLayout6 = view.findViewById(R.id.f_rgbw_layoutfish_cs6);
        this.fishLayout7 = view.findViewById(R.id.f_rgbw_layoutfish_cs7);
        this.fishImage1 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs1);
        this.fishImage2 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs2);
        this.fishImage3 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs3);
        this.fishImage4 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs4);
        this.fishImage5 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs5);
        this.fishImage6 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs6);
        this.fishImage7 = (RoundedImageView) view.findViewById(R.id.f_rgbw_ivfish_cs7);
        this.presetLayout1 = view.findViewById(R.id.layout_preset_1);
        this.presetLayout2 = view.findViewById(R.id.layout_preset_2);
        this.presetLayout3 = view.findViewById(R.id.layout_preset_3);
        this.presetLayout4 = view.findViewById(R.id.layout_preset_4);
        this.presetLayout5 = view.findViewById(R.id.layout_preset_5);
        this.presetLayout6 = view.findViewById(R.id.layout_preset_6);
        this.presetLayout7 = view.findViewById(R.id.layout_preset_7);
        this.presetImage1 = (RoundedImageView) view.findViewById(R.id.iv_preset_1);
        this.presetImage2 = (RoundedImageView) view.findViewById(R.id.iv_preset_2);
        this.presetImage3 = (RoundedImageView) view.findViewById(R.id.iv_preset_3);
        this.presetImage4 = (RoundedImageView) view.findViewById(R.id.iv_preset_4);
        this.presetImage5 = (RoundedImageView) view.findViewById(R.id.iv_preset_5);
        this.presetImage6 = (RoundedImageView) view.findViewById(R.id.iv_preset_6);
        this.presetImage7 = (RoundedImageView) view.findViewById(R.id.iv_preset_7);
        // Listeners are attached only after every view field is found, because their callbacks
        // touch several of those fields.
        this.colorWheel.setListener(this.wheelColorListener);
        this.lightSeekBar.setOnSeekBarChangeListener(this.lightSeekBarListener);
        this.fishLayout1.setOnClickListener(this.clickListener);
        this.fishLayout2.setOnClickListener(this.clickListener);
        this.fishLayout3.setOnClickListener(this.clickListener);
        this.fishLayout4.setOnClickListener(this.clickListener);
        this.fishLayout5.setOnClickListener(this.clickListener);
        this.fishLayout6.setOnClickListener(this.clickListener);
        this.fishLayout7.setOnClickListener(this.clickListener);
        // The slot layouts take both the shared click listener, which applies a slot, and the
        // long-click listener, which saves into it.
        this.fishLayout1.setOnLongClickListener(this.fishLongClickListener);
        this.fishLayout2.setOnLongClickListener(this.fishLongClickListener);
        this.fishLayout3.setOnLongClickListener(this.fishLongClickListener);
        this.fishLayout4.setOnLongClickListener(this.fishLongClickListener);
        this.fishLayout5.setOnLongClickListener(this.fishLongClickListener);
        this.fishLayout6.setOnLongClickListener(this.fishLongClickListener);
        this.fishLayout7.setOnLongClickListener(this.fishLongClickListener);
        // The preview swatch also uses the shared click listener. handleClick tells it apart by
        // its id and opens the popup.
        this.rgbView.setOnClickListener(this.clickListener);
        // The third argument is the ARGB int drawn in the swatch and applied when that preset is
        // tapped.
        setupPreset(this.presetLayout1, this.presetImage1, Color.RED);
        setupPreset(this.presetLayout2, this.presetImage2, -65281);
        setupPreset(this.presetLayout3, this.presetImage3, Color.BLUE);
        setupPreset(this.presetLayout4, this.presetImage4, -16711681);
        setupPreset(this.presetLayout5, this.presetImage5, Color.GREEN);
        setupPreset(this.presetLayout6, this.presetImage6, -256);
        setupPreset(this.presetLayout7, this.presetImage7, -1);

        // Start from the color of the first device, if it has one
        BaseDeviceInfo deviceInfo;
        // Only the first device in the tab activity's list is consulted. An empty list leaves the
        // controls at their defaults.
        if (getTabActivity().getDeviceList().size() > 0) {
            deviceInfo = (BaseDeviceInfo) getTabActivity().getDeviceList().get(0);
        } else {
            deviceInfo = null;
        }
        // A device with a null state is skipped as well, so currentColor keeps its initial value.
        if (deviceInfo != null && deviceInfo.getDeviceState() != null) {
            int color = this.currentColor = deviceInfo.getCurrentColor();
            this.rgbView.setColor(color);
            this.colorWheel.setColor(this.currentColor);
            ColorUtils.getBrightness(this.currentColor);
            int light = Math.round(ColorUtils.getBrightness(this.currentColor) * 255.0f);
            // A computed brightness of 0 is replaced by 255, so a dark device color does not open
            // with the slider at 0. Example: a brightness of 0.4 gives round(102.0) = 102, which
            // is used as is.
            int progress = light == 0 ? 255 : light;
            this.lightSeekBar.setProgress(progress);
        }
        // Slot swatches are drawn last from AppPrefs, independently of the device color, so saved
        // slots appear even when no device is listed.
        refreshDiySlot(1, this.fishImage1, this.fishText1);
        refreshDiySlot(2, this.fishImage2, this.fishText2);
        refreshDiySlot(3, this.fishImage3, this.fishText3);
        refreshDiySlot(4, this.fishImage4, this.fishText4);
        refreshDiySlot(5, this.fishImage5, this.fishText5);
        refreshDiySlot(6, this.fishImage6, this.fishText6);
        refreshDiySlot(7, this.fishImage7, this.fishText7);
    }
}
