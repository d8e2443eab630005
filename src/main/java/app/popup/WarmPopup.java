/*
 * Picks a single brightness fraction on a circular wheel. The angle is folded around 180 degrees,
 * turned into a fraction, previewed as a scaled colour with a percentage label, and passed to
 * onConfirm when Confirm is pressed.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.HSVBrightnessWheel;

import util.ColorUtils;

public abstract class WarmPopup extends BasePopup {
    BorderTextView previewView;
    TextView lightValueText;
    private PopupWindow window;
    private HSVBrightnessWheel brightnessWheel;
    /**
     * Starts at full brightness, matching the wheel angle of 180 that init sets.
     */
    float brightness = 1.0f;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.pop_mode_seletor_warm_btnConfirm) {
                dismiss();
                // Reports the brightness from the last wheel callback, or 1.0 if the wheel was
                // never moved.
                onConfirm(brightness);
            } else if (view.getId() == R.id.pop_mode_seletor_warm_btnCancel) {
                dismiss();
            }
        }
    };

    public abstract void onConfirm(float brightness);

    public WarmPopup(Context context) {
        super(context);
        inflateContent(R.layout.pop_mode_seletor_warm);
        init();
    }

    private void init() {
        this.brightnessWheel = (HSVBrightnessWheel) getContentView().findViewById(R.id.pop_mode_seletor_warm_hSVCoolColor);
        this.previewView = (BorderTextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_tvColorPrivew);
        this.lightValueText = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_tvLightValue);
        TextView cancel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_btnCancel);
        TextView confirm = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_warm_btnConfirm);
        confirm.setOnClickListener(this.clickListener);
        cancel.setOnClickListener(this.clickListener);
        this.brightnessWheel.setAngle(180);
        this.brightnessWheel.setListener(new HSVBrightnessWheel.AngleListener() {
            @Override
            public void onColorSelected(int angle, boolean z) {
                // Angles past 180 mirror back, so brightness peaks at 180 degrees
                int angle2 = angle > 180 ? 180 - (angle - 180) : angle;
                // An angle of 270 folds to 90 and gives 0.5; 180 gives 1.0, and 0 gives 0.
                brightness = angle2 / 180.0f;
                int color = ColorUtils.applyBrightness(-256, brightness);
                previewView.setBackgroundColor(color);
                // The cast truncates, so angle 100 gives brightness 0.555… and the label reads
                // 55%.
                lightValueText.setText(String.valueOf((int) (brightness * 100.0f)) + "%");
            }
        });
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
        this.window = new PopupWindow(getContentView(), -1, -1, true);
        this.window.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.window.setOutsideTouchable(true);
        this.window.setFocusable(true);
        this.window.setSoftInputMode(16);
        this.window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
