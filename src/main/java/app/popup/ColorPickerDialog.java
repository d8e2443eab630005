/*
 * Shows a full-screen popup for choosing an RGB colour, either from a colour wheel scaled by a
 * brightness slider or from three channel seek bars with one-step plus and minus buttons. The
 * confirmed red, green and blue values go to a chain of overridable callbacks. currentColor holds
 * the unscaled base colour. Wheel and brightness changes scale it with ColorUtils.applyBrightness
 * and mirror the result into the RGB view and the channel bars. Channel changes go through
 * setColor, which replaces the base and moves the wheel and the brightness slider. The
 * constructors inflate and wire every view, so setColor and setLightVisibility work at once, but
 * dismiss does nothing until show2 has built the window.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.HSVColorWheel;
import com.welrerio.wifi.view.RGBView;

import util.ColorUtils;

public abstract class ColorPickerDialog extends BasePopup {

    /**
     * Null until show2 runs, so cancelling before the popup is shown does nothing.
     */
    PopupWindow popupWindow;
    /**
     * False while the wheel is shown and true while the channel-value layout is shown; each press
     * of the switch icon flips it.
     */
    boolean colorSetMode = false;
    HSVColorWheel colorWheel;
    RGBView rgbView;
    TextView lightValueText;
    SeekBar lightSeekBar;
    /**
     * Base colour before brightness scaling. The brightness slider always scales this stored value
     * rather than the shown one, so moving the slider back and forth never compounds the scaling.
     */
    int currentColor = Color.WHITE;

    public ColorPickerDialog(Context context) {
        super(context);
        inflateContent(R.layout.pop_mode_seletor_rgb);
        initViews(true);
    }

    /**
     * When showLight is false the brightness row is hidden, but confirm still reads lightSeekBar,
     * so its current progress keeps scaling the confirmed colour.
     */
    public ColorPickerDialog(Context context, boolean showLight) {
        super(context);
        inflateContent(R.layout.pop_mode_seletor_rgb);
        initViews(showLight);
    }

    /**
     * Shared by confirm, cancel and the six step buttons, which are told apart by view id.
     */
    View.OnClickListener trimClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pop_mode_seletor_rgb_btnConfirm:
                    // The popup closes before the colour is computed, so onRgbConfirmed runs with
                    // the popup already dismissed; cancel below closes without any callback.
                    dismiss();
                    // A brightness progress of 50 gives 0.5 for applyBrightness. Only the red,
                    // green and blue channels are passed on, so alpha is dropped.
                    float brightness = lightSeekBar.getProgress() / 100.0f;
                    int c = ColorUtils.applyBrightness(currentColor,brightness);
                    int red = Color.red(c);
                    int green = Color.green(c);
                    int blue = Color.blue(c);
                    onRgbConfirmed( red, green, blue);
                    break;
                case R.id.pop_mode_seletor_rgb_btnCancel:
                    dismiss();
                    break;
                case R.id.pop_trim_brightness_btnAugmentR: {
                    // setProgress clamps to the bar's range, so minus at 0 stays at 0. As a
                    // programmatic change it reaches trimSeekListener with fromUser false, which
                    // only updates the number label. setColor then rebuilds the colour from all
                    // three bars: red at 10 with green 20 and blue 30 becomes Color.rgb(11, 20,
                    // 30).
                    redSeekBar.setProgress(redSeekBar.getProgress() + 1);
                    setColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnDecreaseR: {
                    redSeekBar.setProgress(redSeekBar.getProgress() - 1);
                    setColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnAugmentG: {
                    greenSeekBar.setProgress(greenSeekBar.getProgress() + 1);
                    setColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnDecreaseG: {
                    greenSeekBar.setProgress(greenSeekBar.getProgress() - 1);
                    setColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnAugmentB: {
                    blueSeekBar.setProgress(blueSeekBar.getProgress() + 1);
                    setColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
                    break;
                }
                case R.id.pop_trim_brightness_btnDecreaseB: {
                    blueSeekBar.setProgress(blueSeekBar.getProgress() - 1);
                    setColor(Color.rgb(redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
                    break;
                }
                default:;
            }
        }

    };

    /**
     * Looks up the channel widgets and attaches the shared listeners. trimSeekListener is already
     * set here because field initialisers run before the constructor body calls initViews.
     */
    private void bindTrimControls() {
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentR).setOnClickListener(trimClickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentG).setOnClickListener(trimClickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentB).setOnClickListener(trimClickListener);

        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseR).setOnClickListener(trimClickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseG).setOnClickListener(trimClickListener);
        getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseB).setOnClickListener(trimClickListener);

        redValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvR);
        greenValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvG);
        blueValueText = (TextView) getContentView().findViewById(R.id.pop_trim_brightness_tvB);

        redSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarR);
        greenSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarG);
        blueSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_trim_brightness_seekBarB);

        redSeekBar.setOnSeekBarChangeListener(trimSeekListener);
        greenSeekBar.setOnSeekBarChangeListener(trimSeekListener);
        blueSeekBar.setOnSeekBarChangeListener(trimSeekListener);
    }

    private void initViews(boolean showLight) {
        colorWheel = (HSVColorWheel) getContentView().findViewById(R.id.pop_mode_seletor_rgb_hSVColorWheel1);
        rgbView = (RGBView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_rGBView1);
        lightSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_mode_seletor_rgb_seekBarLight);
        lightValueText = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLightValue);
        TextView lightTextView = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLight);
        TextView btnCancel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel);
        TextView btnConfirm = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm);

        btnConfirm.setOnClickListener(trimClickListener);
        btnCancel.setOnClickListener(trimClickListener);

        lightSeekBar.setOnSeekBarChangeListener(trimSeekListener);

        // The wheel colour becomes the new base. The RGB view and channel bars get that base
        // scaled by the current brightness, so with the slider at 50 a wheel pick is shown scaled
        // by 0.5.
        colorWheel.setListener(new HSVColorWheel.ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                currentColor = color;
                int target = ColorUtils.applyBrightness(color, lightSeekBar.getProgress() / 100.0f);
                applyRgb(target);
                setTrimProgress(target);
            }
        });
        // Hides only the brightness row; the wheel and the channel controls stay.
        if (!showLight) {
            lightSeekBar.setVisibility(View.GONE);
            lightValueText.setVisibility(View.GONE);
            lightTextView.setVisibility(View.GONE);
        }

        LinearLayout colorValueLayout = getContentView().findViewById(R.id.ll_color_value);
        ImageView btnChangeColorSet = getContentView().findViewById(R.id.color_set_switch);
        // Toggles between wheel mode and channel-value mode. Leaving wheel mode hides the
        // brightness row, and returning to it makes that row visible again.
        btnChangeColorSet.setOnClickListener(v -> {
            if (colorSetMode) {
                colorValueLayout.setVisibility(View.INVISIBLE);
                colorWheel.setVisibility(View.VISIBLE);
                btnChangeColorSet.setImageResource(R.drawable.color_value_set);
                lightSeekBar.setVisibility(View.VISIBLE);
                lightValueText.setVisibility(View.VISIBLE);
                lightTextView.setVisibility(View.VISIBLE);
            }else{
                colorValueLayout.setVisibility(View.VISIBLE);
                colorWheel.setVisibility(View.INVISIBLE);
                btnChangeColorSet.setImageResource(R.drawable.color_set);
                lightSeekBar.setVisibility(View.GONE);
                lightValueText.setVisibility(View.GONE);
                lightTextView.setVisibility(View.GONE);
            }
            colorSetMode = !colorSetMode;
        });
        bindTrimControls();
    }

    /**
     * Shared by the brightness bar and the three channel bars. Programmatic setProgress calls
     * arrive with fromUser false and only refresh labels, which keeps setTrimProgress and the step
     * buttons from re-entering setColor.
     */
    SeekBar.OnSeekBarChangeListener trimSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Scales the stored base, not the shown colour, so a white base at progress 40 is
                // scaled by 0.4 however often the bar has moved before.
                if (seekBar.getId() == R.id.pop_mode_seletor_rgb_seekBarLight) {
                    int target = ColorUtils.applyBrightness(currentColor, progress / 100.0f);
                    lightValueText.setText(progress + "%");
                    applyRgb(target);
                    setTrimProgress(target);
                }
            }
            // The brightness bar matches none of these cases, so it stops after the block above.
            switch (seekBar.getId()){
                case R.id.pop_trim_brightness_seekBarR: {
                    redValueText.setText(String.valueOf(progress));
                    int G = greenSeekBar.getProgress();
                    int B = blueSeekBar.getProgress();
                    // A dragged channel bar makes the combined colour the new base through
                    // setColor, which also moves the wheel and sets the brightness bar from that
                    // colour.
                    if (fromUser) {
                        setColor(Color.rgb(progress, G, B));
                    }
                    break;
                }
                case R.id.pop_trim_brightness_seekBarG: {
                    greenValueText.setText(String.valueOf(progress));
                    int R = redSeekBar.getProgress();
                    int B = blueSeekBar.getProgress();
                    if (fromUser) {
                        setColor(Color.rgb(R, progress, B));
                    }
                    break;
                }
                case R.id.pop_trim_brightness_seekBarB: {
                    blueValueText.setText(String.valueOf(progress));
                    int R = redSeekBar.getProgress();
                    int G = greenSeekBar.getProgress();
                    if (fromUser) {
                        setColor(Color.rgb(R, G, progress));
                    }
                    break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Moves the channel bars without reaching setColor, because the listener sees fromUser false;
     * their labels still update.
     */
    private void setTrimProgress(int color){
        redSeekBar.setProgress(Color.red(color));
        greenSeekBar.setProgress(Color.green(color));
        blueSeekBar.setProgress(Color.blue(color));
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the bar, its value text
     * and its caption together.
     */
    public void setLightVisibility(int visibility){
        lightSeekBar.setVisibility(visibility);
        lightValueText.setVisibility(visibility);
        getContentView().findViewById(R.id.pop_mode_seletor_rgb_tvLight).setVisibility(visibility);
    }

    @Override
    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    public void show2(View root) {
        // Full screen and focusable, over a black backdrop at alpha 200 of 255, about 78 percent
        // opaque. Each call builds a new window, and dismiss closes only the latest one.
        popupWindow = new PopupWindow(getContentView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    /**
     * Receives channels from 0 to 255 after brightness scaling. Each default here forwards one
     * level down until onColorPicked, which does nothing, so an override ends the chain unless it
     * calls super.
     */
    public void onRgbConfirmed(int R, int G, int B) {
        onColorChanged(R, G, B);
    }

    /** The confirmed colour; subclasses override this, onRgbConfirmed, onColorSelected or onColorPicked. */
    public void onColorChanged(int r, int g, int b) {
        onColorSelected(r, g, b);
    }

    public void onColorSelected(int r, int g, int b) {
        onColorPicked(r, g, b);
    }

    public void onColorPicked(int r, int g, int b) {
    }

    /**
     * Same as setColor: the colour is taken as the unscaled base.
     */
    public void setInitialColor(int color) {
        setColor(color);
    }

    SeekBar redSeekBar;
    SeekBar greenSeekBar;
    SeekBar blueSeekBar;
    private TextView redValueText;
    private TextView greenValueText;
    private TextView blueValueText;

    /**
     * Sets the base, the wheel and the RGB view, and derives the brightness bar from the colour
     * itself; the channel bars are not moved here.
     */
    public void setColor(int color) {
        applyRgb(color);
        colorWheel.setColor(color);
        currentColor = color;

        // Only a raw 0, such as setInitialColor(0), takes this branch and gets full brightness.
        // Opaque black from Color.rgb(0, 0, 0) is 0xFF000000 and goes to the else branch.
        if (color == 0) {
            lightSeekBar.setProgress(100);
            lightValueText.setText("100%");
        } else {
            float lum = ColorUtils.getBrightness(color);
            // The brightness is multiplied by 100 and rounded, so 0.456 gives progress 46 and the
            // label "46%".
            lightSeekBar.setProgress(Math.round(lum * 100));
            lightValueText.setText(Math.round(lum * 100) + "%");
        }
    }

    /**
     * Sends the colour's red, green and blue to the RGB view; alpha is ignored.
     */
    private void applyRgb(Integer color) {
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        rgbView.setRgb(R, G, B);
    }

}
