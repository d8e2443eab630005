/*
 * Picks an RGB colour plus a warm-white level. The colour wheel sets baseColor, which is scaled by
 * the brightness slider for the preview. The three trim sliders and their plus and minus buttons
 * edit red, green and blue directly and push the result to the preview and wheel through
 * applyColor. A switch icon swaps the wheel for the trim panel and hides the brightness controls.
 * On Confirm, the popup scales baseColor by the brightness slider, converts the warm-white slider
 * from percent to 0–255, and passes the four channels to onConfirm.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.HSVColorWheel;
import com.welrerio.wifi.view.RGBView;

import util.ColorUtils;

public abstract class RgbwPopup extends BasePopup {
    PopupWindow window;
    /**
     * Unscaled colour from the wheel. Brightness is applied only for the preview and on Confirm,
     * so moving the brightness slider never overwrites the picked colour.
     */
    int baseColor = -1;
    /**
     * True while the trim panel is shown in place of the wheel. It is flipped at the end of each
     * toggle click.
     */
    boolean valuePanelShown = false;
    HSVColorWheel colorWheel;
    RGBView rgbView;
    SeekBar lightSeekBar;
    SeekBar warmWhiteSeekBar;
    TextView lightValueText;
    TextView warmWhiteValueText;
    private TextView redValueText;
    private TextView greenValueText;
    private TextView blueValueText;
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;

    /**
     * Handles the six trim buttons plus Cancel and Confirm. Trim buttons fall through to the code
     * after the switch, while Cancel, Confirm and unknown ids return early.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SeekBar seekBar;
            int progress;
            switch (view.getId()) {
                // Each trim button moves its bar by one step. SeekBar.setProgress clamps to the
                // bar's range, so pressing plus at the maximum changes nothing.
                case R.id.pop_trim_brightness_btnAugmentB:
                    seekBar = blueSeekBar;
                    progress = blueSeekBar.getProgress() + 1;
                    break;
                case R.id.pop_trim_brightness_btnAugmentG:
                    seekBar = greenSeekBar;
                    progress = greenSeekBar.getProgress() + 1;
                    break;
                case R.id.pop_trim_brightness_btnAugmentR:
                    seekBar = redSeekBar;
                    progress = redSeekBar.getProgress() + 1;
                    break;
                case R.id.pop_trim_brightness_btnDecreaseB:
                    seekBar = blueSeekBar;
                    progress = blueSeekBar.getProgress() - 1;
                    break;
                case R.id.pop_trim_brightness_btnDecreaseG:
                    seekBar = greenSeekBar;
                    progress = greenSeekBar.getProgress() - 1;
                    break;
                case R.id.pop_trim_brightness_btnDecreaseR:
                    seekBar = redSeekBar;
                    progress = redSeekBar.getProgress() - 1;
                    break;
                case R.id.pop_mode_seletor_rgbw_btnCancel:
                    dismiss();
                    return;
                case R.id.pop_mode_seletor_rgbw_btnConfirm:
                    dismiss();
                    // Uses baseColor and the brightness slider, not the trim bars' values.
                    int applyBrightness = ColorUtils.applyBrightness(baseColor, lightSeekBar.getProgress() / 100.0f);
                    // Converts percent to a 0–255 value: progress 50 gives 127.5, which rounds to
                    // 128, and progress 100 gives 255.
                    int warmWhite = Math.round((warmWhiteSeekBar.getProgress() / 100.0f) * 255.0f);
                    onConfirm(Color.red(applyBrightness), Color.green(applyBrightness), Color.blue(applyBrightness), warmWhite);
                    return;
                default:
                    return;
            }
            // Setting progress from code calls onProgressChanged with fromUser false, which only
            // updates the value label. That is why the new colour is pushed to the preview and
            // wheel explicitly here.
            seekBar.setProgress(progress);
            applyColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
        }
    };

    /**
     * Shared by the brightness, warm-white and three trim bars. The first switch handles user
     * drags of the first two bars; the second switch updates the trim labels and applies user
     * drags of the trim bars.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int applyBrightness;
            if (fromUser) {
                switch (seekBar.getId()) {
                    case R.id.pop_mode_seletor_rgbw_seekBarLight:
                        // Progress 80 scales baseColor by 0.8 for the preview, and the trim bars
                        // are set to the scaled channels.
                        applyBrightness = ColorUtils.applyBrightness(baseColor, progress / 100.0f);
                        lightValueText.setText(new StringBuilder().append(progress).append("%").toString());
                        updateRgbView(Integer.valueOf(applyBrightness));
                        // These setProgress calls come back through this listener with fromUser
                        // false.
                        syncTrimSeekBars(applyBrightness);
                        break;
                    case R.id.pop_mode_seletor_rgbw_seekBarLightWarmWhite:
                        warmWhiteValueText.setText(new StringBuilder().append(progress).append("%").toString());
                        break;
                }
            }
            // Trim labels are refreshed for every change, including changes made by
            // syncTrimSeekBars or the plus and minus buttons.
            switch (seekBar.getId()) {
                case R.id.pop_trim_brightness_seekBarB:
                    blueValueText.setText(String.valueOf(progress));
                    int rp1 = redSeekBar.getProgress();
                    int gp1 = greenSeekBar.getProgress();
                    // Only a user drag applies the colour. Programmatic syncs from the wheel or
                    // the brightness slider refresh the labels without feeding the colour back
                    // into the wheel.
                    if (fromUser) {
                        applyColor(Color.rgb(rp1, gp1, progress));
                        break;
                    }
                    break;
                case R.id.pop_trim_brightness_seekBarG:
                    greenValueText.setText(String.valueOf(progress));
                    int rp2 = redSeekBar.getProgress();
                    int bp2 = blueSeekBar.getProgress();
                    if (fromUser) {
                        applyColor(Color.rgb(rp2, progress, bp2));
                        break;
                    }
                    break;
                case R.id.pop_trim_brightness_seekBarR:
                    redValueText.setText(String.valueOf(progress));
                    int gp3 = greenSeekBar.getProgress();
                    int bp3 = blueSeekBar.getProgress();
                    if (fromUser) {
                        applyColor(Color.rgb(progress, gp3, bp3));
                        break;
                    }
                    break;
            }
        }
    };

    /**
     * Receives red, green and blue after brightness scaling, and warm white in the range 0 to 255.
     */
    public abstract void onConfirm(int red, int green, int blue, int warmWhite);

    public RgbwPopup(Context context) {
        super(context);
        inflateContent(R.layout.pop_mode_seletor_rgbw);
        init();
    }

    /**
     * Wires the six plus and minus buttons, the red, green and blue bars, and their labels to the
     * shared listeners.
     */
    private void initTrimControls() {
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentR).setOnClickListener(clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentG).setOnClickListener(clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentB).setOnClickListener(clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseR).setOnClickListener(clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseG).setOnClickListener(clickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseB).setOnClickListener(clickListener);
        redValueText = getContentView().findViewById(R.id.pop_trim_brightness_tvR);
        greenValueText = getContentView().findViewById(R.id.pop_trim_brightness_tvG);
        blueValueText = getContentView().findViewById(R.id.pop_trim_brightness_tvB);
        redSeekBar = getContentView().findViewById(R.id.pop_trim_brightness_seekBarR);
        greenSeekBar = getContentView().findViewById(R.id.pop_trim_brightness_seekBarG);
        blueSeekBar = getContentView().findViewById(R.id.pop_trim_brightness_seekBarB);
        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private void init() {
        this.colorWheel = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_hSVColorWheel1);
        this.rgbView = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_rGBView1);
        this.lightSeekBar = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_seekBarLight);
        this.warmWhiteSeekBar = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_seekBarLightWarmWhite);
        this.lightValueText = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_tvLightValue);
        final TextView lightLabel = getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLight);
        this.warmWhiteValueText = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_tvLightValueWarmWhite);
        TextView cancel = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_btnCancel);
        TextView confirm = getContentView().findViewById(R.id.pop_mode_seletor_rgbw_btnConfirm);
        confirm.setOnClickListener(this.clickListener);
        cancel.setOnClickListener(this.clickListener);
        this.lightSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.warmWhiteSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        // baseColor keeps the colour as picked, while the preview and the trim bars get the copy
        // scaled by the current brightness.
        this.colorWheel.setListener(new HSVColorWheel.ColorListener() {
            @Override
            public void onColorSelected(int i, boolean fromUser) {
                baseColor = i;
                int brightColor = ColorUtils.applyBrightness(i, lightSeekBar.getProgress() / 100.0f);
                updateRgbView(Integer.valueOf(brightColor));
                syncTrimSeekBars(brightColor);
            }
        });
        LinearLayout llColorValue = getContentView().findViewById(R.id.ll_color_value);
        ImageView iv_color_set_switch = getContentView().findViewById(R.id.color_set_switch);
        // Toggles between the color wheel and the per-channel value sliders
        iv_color_set_switch.setOnClickListener((v -> {
            // The wheel and the value panel swap with INVISIBLE, so the hidden one keeps its
            // space. While the panel shows, the brightness slider, its value and its label are
            // removed from the layout with GONE.
            if (valuePanelShown == true) {
                llColorValue.setVisibility(View.INVISIBLE);
                colorWheel.setVisibility(View.VISIBLE);
                iv_color_set_switch.setImageResource(R.drawable.color_value_set);
                lightSeekBar.setVisibility(View.VISIBLE);
                lightValueText.setVisibility(View.VISIBLE);
                lightLabel.setVisibility(View.VISIBLE);
            } else {
                llColorValue.setVisibility(View.VISIBLE);
                colorWheel.setVisibility(View.INVISIBLE);
                iv_color_set_switch.setImageResource(R.drawable.color_set);
                lightSeekBar.setVisibility(View.GONE);
                lightValueText.setVisibility(View.GONE);
                lightLabel.setVisibility(View.GONE);
            }
            valuePanelShown = !valuePanelShown;
        }));
        // Called last, after the wheel listener is set. The trim fields it fills are used by
        // syncTrimSeekBars and the button handler.
        initTrimControls();
    }

    /**
     * Sets each trim bar to the 0–255 channel of color. This fires onProgressChanged with fromUser
     * false for each bar.
     */
    private void syncTrimSeekBars(int color) {
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));
    }

    /**
     * Shows color in the preview and moves the wheel to it. Called by the trim buttons and by user
     * drags of the trim bars.
     */
    public void applyColor(int color) {
        updateRgbView(color);
        this.colorWheel.setColor(color);
    }

    /**
     * Passes only the three colour channels to the preview view, dropping alpha.
     */
    private void updateRgbView(Integer num) {
        int r = Color.red(num);
        int g = Color.green(num);
        int b = Color.blue(num);
        this.rgbView.setRgb(r, g, b);
    }

    @Override
    public void dismiss() {
        // window is set only by show, so dismiss before show does nothing.
        if (this.window != null) {
            this.window.dismiss();
        }
    }

    @Override
    public void show(View view) {
        // Each show builds a new focusable PopupWindow around the same content view and keeps it
        // for dismiss.
        this.window = new PopupWindow(getContentView(), -1, -1, true);
        this.window.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.window.setOutsideTouchable(true);
        this.window.setFocusable(true);
        this.window.setSoftInputMode(16);
        this.window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
