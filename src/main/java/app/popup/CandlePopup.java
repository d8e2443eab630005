/*
 * Full-screen candle-effect picker. The constructor inflates the layout, and init wires the radio
 * groups, sliders and buttons, then shows only the controls that the given CandleSupportedType
 * allows. Amplitude is kept in a field by the radio listener, while brightness, speed, hue and
 * colour temperature are read straight from the sliders when Confirm is pressed. handleClick maps
 * the type, and for RGB_CCT the chosen radio, to a mode number and hands all values to the
 * subclass through onConfirm. show must run before dismiss has any effect, because show creates
 * the PopupWindow that dismiss closes.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.enums.CandleSupportedType;

public abstract class CandlePopup extends BasePopup {
    PopupWindow window;
    CandleSupportedType supportedType;
    /**
     * Amplitude level set by the radio group: 1 for low, 2 for mid and 3 for high. init checks
     * mid, so it starts at 2.
     */
    int amplitude;
    private SeekBar brightnessSeekBar;
    private SeekBar speedSeekBar;
    private RadioButton rgbRadio;
    private SeekBar colorSeekBar;
    private SeekBar cctSeekBar;
    View.OnClickListener clickListener = view -> this.handleClick(view);

    /**
     * Subclasses receive the result here. mode is 7 for an RGB candle, 8 for colour temperature
     * and 9 for dim-only. color holds an ARGB colour, the raw CCT slider progress, or 0, depending
     * on the mode.
     */
    public abstract void onConfirm(int mode, int amplitude, int brightness, int speed, boolean isRgb, int color);

    public CandlePopup(Context context, CandleSupportedType candleSupportedType) {
        super(context);
        inflateContent(R.layout.pop_mode_selector_candle);
        this.supportedType = candleSupportedType;
        init();
    }

    private void init() {
        RadioGroup rg_amplitude = (RadioGroup) getContentView().findViewById(R.id.rg_amplitude);
        this.brightnessSeekBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_brightness);
        this.speedSeekBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_speed);
        this.colorSeekBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_color);
        this.cctSeekBar = (SeekBar) getContentView().findViewById(R.id.sb_candle_cct);
        RadioGroup rg_candle = (RadioGroup) getContentView().findViewById(R.id.rg_candle);
        this.rgbRadio = (RadioButton) getContentView().findViewById(R.id.rd_candle_rgb);
        RadioButton mid = (RadioButton) getContentView().findViewById(R.id.rd_mid);
        // The listener is attached before the RGB radio is checked, so the check below runs
        // onCandleTypeChecked. The switch that follows then sets the final visibility for each
        // type.
        rg_candle.setOnCheckedChangeListener((radioGroup, i) -> CandlePopup.this.onCandleTypeChecked(radioGroup, i));
        this.rgbRadio.setChecked(true);
        // Only RGB_CCT shows the RGB/CCT radio group. The other types fix which slider, if any, is
        // visible, and a type not listed leaves the layout defaults.
        switch (supportedType) {
            case CANDLE_SUPPORTED_TYPE_RGB_CCT:
                rg_candle.setVisibility(View.VISIBLE);
                this.colorSeekBar.setVisibility(View.VISIBLE);
                this.cctSeekBar.setVisibility(View.GONE);
                break;
            case CANDLE_SUPPORTED_TYPE_CCT:
                rg_candle.setVisibility(View.GONE);
                this.colorSeekBar.setVisibility(View.GONE);
                this.cctSeekBar.setVisibility(View.VISIBLE);
                break;
            case CANDLE_SUPPORTED_TYPE_DIM:
                rg_candle.setVisibility(View.GONE);
                this.colorSeekBar.setVisibility(View.GONE);
                this.cctSeekBar.setVisibility(View.GONE);
                break;
            case CANDLE_SUPPORTED_TYPE_RGB:
            case CANDLE_SUPPORTED_TYPE_RGB_WARM:
                rg_candle.setVisibility(View.GONE);
                this.colorSeekBar.setVisibility(View.VISIBLE);
                this.cctSeekBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Registered before mid is checked, so that the check reaches onAmplitudeChecked and
        // amplitude becomes 2 rather than staying 0.
        rg_amplitude.setOnCheckedChangeListener((radioGroup, i) -> CandlePopup.this.onAmplitudeChecked(radioGroup, i));
        mid.setChecked(true);
        TextView cancel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel);
        TextView confirm = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm);
        cancel.setOnClickListener(this.clickListener);
        confirm.setOnClickListener(this.clickListener);
    }

    /**
     * Swaps the hue and CCT sliders when the user switches between RGB and CCT. Any other id
     * leaves both sliders as they are.
     */
    private void onCandleTypeChecked(RadioGroup radioGroup, int i) {
        if (i == R.id.rd_candle_rgb) {
            this.colorSeekBar.setVisibility(View.VISIBLE);
            this.cctSeekBar.setVisibility(View.GONE);
        } else if (i == R.id.rd_candle_cct) {
            this.colorSeekBar.setVisibility(View.GONE);
            this.cctSeekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An id outside the three buttons keeps the previous amplitude.
     */
    private void onAmplitudeChecked(RadioGroup radioGroup, int i) {
        if (i == R.id.rd_low) {
            this.amplitude = 1;
        } else if (i == R.id.rd_mid) {
            this.amplitude = 2;
        } else if (i == R.id.rd_high) {
            this.amplitude = 3;
        }
    }

    /**
     * Confirm closes the popup first and then reports; Cancel only closes it. If supportedType
     * matches none of the listed cases, Confirm closes without calling onConfirm.
     */
    private void handleClick(View view) {
        int mode = 0;
        boolean isRgb;
        int brightness;
        if (view.getId() == R.id.pop_mode_seletor_rgb_btnConfirm) {
            dismiss();
            // The hue slider runs backwards: progress 0 gives hue 359 and progress 120 gives hue
            // 239. Saturation and value are both 1, so the colour is always fully saturated.
            float[] hsv = {359 - this.colorSeekBar.getProgress(), 1.0f, 1.0f};
            int candleColor = Color.HSVToColor(hsv);
            switch (supportedType) {
                case CANDLE_SUPPORTED_TYPE_RGB_WARM:
                case CANDLE_SUPPORTED_TYPE_RGB: {
                    mode = 7;
                    isRgb = true;
                    brightness = this.brightnessSeekBar.getProgress();
                    int level = amplitude;
                    int speed = speedSeekBar.getProgress();
                    onConfirm(mode, level, brightness, speed, isRgb, candleColor);
                    break;
                }
                case CANDLE_SUPPORTED_TYPE_RGB_CCT:
                    // With both options shown, the radio decides between the RGB path (mode 7, hue
                    // colour) and the CCT path (mode 8).
                    if (this.rgbRadio.isChecked()) {
                        mode = 7;
                        isRgb = true;
                        brightness = this.brightnessSeekBar.getProgress();
                        int level = amplitude;
                        int speed = speedSeekBar.getProgress();
                        onConfirm(mode, level, brightness, speed, isRgb, candleColor);
                        break;
                    } else {
                        mode = 8;
                        isRgb = false;
                        // Here the color argument carries the CCT slider progress itself, not an
                        // ARGB value.
                        candleColor = cctSeekBar.getProgress();
                        brightness = this.brightnessSeekBar.getProgress();
                        int level = amplitude;
                        int speed = speedSeekBar.getProgress();
                        onConfirm(mode, level, brightness, speed, isRgb, candleColor);
                        break;
                    }
                case CANDLE_SUPPORTED_TYPE_CCT: {
                    mode = 8;
                    isRgb = false;
                    candleColor = cctSeekBar.getProgress();
                    brightness = this.brightnessSeekBar.getProgress();
                    int level = amplitude;
                    int speed = speedSeekBar.getProgress();
                    onConfirm(mode, level, brightness, speed, isRgb, candleColor);
                    break;
                }
                case CANDLE_SUPPORTED_TYPE_DIM: {
                    mode = 9;
                    isRgb = false;
                    // Dim-only devices have no colour, so color is sent as 0.
                    candleColor = 0;
                    brightness = this.brightnessSeekBar.getProgress();
                    int level = amplitude;
                    int speed = speedSeekBar.getProgress();
                    onConfirm(mode, level, brightness, speed, isRgb, candleColor);
                    break;
                }
            }
        } else if (view.getId() == R.id.pop_mode_seletor_rgb_btnCancel) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // window is null until show has run, so calling dismiss before show does nothing.
        if (this.window != null) {
            this.window.dismiss();
        }
    }

    @Override
    public void show(View view) {
        // Each call builds a new focusable PopupWindow around the same content view and keeps it
        // in window for dismiss.
        this.window = new PopupWindow(getContentView(), -1, -1, true);
        // An alpha of 200 out of 255 gives a translucent black backdrop behind the content.
        this.window.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.window.setOutsideTouchable(true);
        this.window.setFocusable(true);
        this.window.setSoftInputMode(16);
        this.window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
