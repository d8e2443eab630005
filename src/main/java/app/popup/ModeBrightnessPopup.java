/*
 * Full-screen popup with one brightness seek bar. Its label shows progress as a percent of 255,
 * and confirm passes the raw progress to the subclass through onBrightnessSelected. show creates
 * the window and dismiss closes it, so dismiss does nothing before the first show.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public abstract class ModeBrightnessPopup extends BasePopup {

    PopupWindow popupWindow7;

    SeekBar seekBar;
    TextView lightValueText;

    public ModeBrightnessPopup(Context context){
        super(context);

        inflateContent(R.layout.pop_mode_seletor_brightness);
        bindViews();
    }

    private void bindViews(){
        seekBar = this.getContentView().findViewById(R.id.pop_mode_seletor_brightness_seekBarLight);
        lightValueText = this.getContentView().findViewById(R.id.pop_mode_seletor_brightness_tvLightValue);
        TextView tvCancel = this.getContentView().findViewById(R.id.pop_mode_seletor_brightness_btnCancel);
        TextView tvConfirm = this.getContentView().findViewById(R.id.pop_mode_seletor_brightness_btnConfirm);

        tvConfirm.setOnClickListener(buttonListener);
        tvCancel.setOnClickListener(buttonListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    public abstract void onBrightnessSelected(int val);

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.pop_mode_seletor_brightness_btnConfirm) {
                // The popup closes before the callback, which receives the raw progress rather
                // than the percent shown.
                dismiss();
                onBrightnessSelected(seekBar.getProgress());
            }
            else if(v.getId()==R.id.pop_mode_seletor_brightness_btnCancel){
                dismiss();
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is read on a 0..255 scale: 128 gives 128*100/255, about 50.2, rounded to
            // 50%, and 255 gives 100%.
            int percent = (int) Math.round(progress * 100.0f / 255);
            lightValueText.setText(String.valueOf(percent)+"%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    @Override
    public void dismiss() {
        if(popupWindow7!=null){
            popupWindow7.dismiss();
        }
    }

    @Override
    public void show(View v) {
        // Each call wraps the same content view in a new full-screen window, centered over v's
        // window, whose background at alpha 200 of 255 dims the screen behind it.
        popupWindow7 = new PopupWindow(this.getContentView(), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow7.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow7.setOutsideTouchable(true);
        popupWindow7.setFocusable(true); //popwindow获取焦点后，其他区域不可点击
        popupWindow7.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow7.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
