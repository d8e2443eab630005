/*
 * Popup for fine-tuning red, green and blue levels, each with a seek bar, a value label and
 * plus/minus buttons. The constructor seeds the bars from the channels of primaryColor. User drags
 * and button presses report live values through onBrightnessChanged; confirm reports the final
 * values through applyBrightness and closes the window. Cancel only closes the window, so values
 * already sent through onBrightnessChanged are not undone here.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public abstract class TrimBrightnessPopup extends BasePopup {

    /**
     * Created by show; the cancel and confirm buttons close it and do nothing to it before the
     * first show.
     */
    PopupWindow popupWindow5;
    TextView cancelButton;
    TextView confirmButton;

    private SeekBar barRed;
    private SeekBar barGreen;
    private SeekBar barBlue;
    private TextView valueR;
    private TextView valueG;
    private TextView valueB;

    public TrimBrightnessPopup(Context context, int primaryColor){
        super(context);

        inflateContent(R.layout.pop_trim_brightness);
        // Views must be bound before the bars are seeded, since the bar fields are null until
        // then.
        bindViews();

        int r = Color.red(primaryColor);
        int g = Color.green(primaryColor);
        int b = Color.blue(primaryColor);

        // Color.red, green and blue give 0..255 each, so an opaque color with channels 255, 128
        // and 64 seeds the bars to those values. Any bar whose progress changes fills its label
        // through seekListener, but with fromUser false it does not call onBrightnessChanged.
        barRed.setProgress(r);
        barGreen.setProgress(g);
        barBlue.setProgress(b);
    }

    private void bindViews(){
        cancelButton = this.getContentView().findViewById(R.id.pop_trim_brightness_btnCancel);
        confirmButton = this.getContentView().findViewById(R.id.pop_trim_brightness_btnConfirm);

        ImageButton ibr1 = this.getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentR);
        ImageButton ibg1 = this.getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentG);
        ImageButton ibb1 = this.getContentView().findViewById(R.id.pop_trim_brightness_btnAugmentB);
        ImageButton ibr2 = this.getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseR);
        ImageButton ibg2 = this.getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseG);
        ImageButton ibb2 = this.getContentView().findViewById(R.id.pop_trim_brightness_btnDecreaseB);
        ibr1.setOnClickListener(buttonListener);
        ibg1.setOnClickListener(buttonListener);
        ibb1.setOnClickListener(buttonListener);
        ibr2.setOnClickListener(buttonListener);
        ibg2.setOnClickListener(buttonListener);
        ibb2.setOnClickListener(buttonListener);

        valueR = this.getContentView().findViewById(R.id.pop_trim_brightness_tvR);
        valueG = this.getContentView().findViewById(R.id.pop_trim_brightness_tvG);
        valueB = this.getContentView().findViewById(R.id.pop_trim_brightness_tvB);

        barRed =  this.getContentView().findViewById(R.id.pop_trim_brightness_seekBarR);
        barGreen =  this.getContentView().findViewById(R.id.pop_trim_brightness_seekBarG);
        barBlue =  this.getContentView().findViewById(R.id.pop_trim_brightness_seekBarB);
        barRed.setOnSeekBarChangeListener(seekListener);
        barGreen.setOnSeekBarChangeListener(seekListener);
        barBlue.setOnSeekBarChangeListener(seekListener);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(popupWindow5!=null){
                    popupWindow5.dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the bars at the moment of confirming, before the window
                // closes.
                applyBrightness(barRed.getProgress(),barGreen.getProgress(),barBlue.getProgress());
                if(popupWindow5!=null){
                    popupWindow5.dismiss();
                }
            }
        });
    }

    public abstract void applyBrightness(int r, int g, int b);
    public abstract void onBrightnessChanged(int r,int g,int b);

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 按钮事件
            switch (v.getId()) {
                case R.id.pop_trim_brightness_btnAugmentR:
                    barRed.setProgress(barRed.getProgress()+1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentG:
                    barGreen.setProgress(barGreen.getProgress()+1);
                    break;
                case R.id.pop_trim_brightness_btnAugmentB:
                    barBlue.setProgress(barBlue.getProgress()+1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseR:
                    barRed.setProgress(barRed.getProgress()-1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseG:
                    barGreen.setProgress(barGreen.getProgress()-1);
                    break;
                case R.id.pop_trim_brightness_btnDecreaseB:
                    barBlue.setProgress(barBlue.getProgress()-1);
                    break;
            }
            // setProgress from a button reaches seekListener with fromUser false, so the change is
            // reported here instead. SeekBar clamps to its range, so a press at either end leaves
            // the value unchanged but still reports the current values.
            onBrightnessChanged(barRed.getProgress(),barGreen.getProgress(),barBlue.getProgress());
        }
    };

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Last channel values; each callback refreshes all three, taking the moved bar's value
        // from progress and the other two from their bars.
        int r=0,g=0,b=0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the moved bar's label is updated; an unknown id leaves r, g and b as last set.
            switch (seekBar.getId()) {
                case R.id.pop_trim_brightness_seekBarR:
                    valueR.setText(String.valueOf(progress));
                    r = progress;
                    g = barGreen.getProgress();
                    b = barBlue.getProgress();
                    break;
                case R.id.pop_trim_brightness_seekBarG:
                    valueG.setText(String.valueOf(progress));
                    r = barRed.getProgress();
                    g = progress;
                    b = barBlue.getProgress();
                    break;
                case R.id.pop_trim_brightness_seekBarB:
                    valueB.setText(String.valueOf(progress));
                    r = barRed.getProgress();
                    g = barGreen.getProgress();
                    b = progress;
                    break;
                default:
                    break;
            }
            // Only user drags report here, so seeding in the constructor and button presses are
            // not reported twice.
            if(fromUser){
                onBrightnessChanged(r,g,b);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };



    @Override
    public void show(View v) {
        // Each call wraps the same content view in a new full-screen window, centered over v's
        // window, with a dimming background at alpha 200.
        popupWindow5 = new PopupWindow(this.getContentView(), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow5.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow5.setOutsideTouchable(true);
        popupWindow5.setFocusable(true); //popwindow获取焦点后，其他区域不可点击
        popupWindow5.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow5.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
