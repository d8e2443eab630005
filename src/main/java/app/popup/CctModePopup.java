/*
 * Full-screen popup for choosing a warm/cold light mix and a brightness level. The temperature
 * view reports a cold share from 0 to 1. The listener splits that share into warm and cold channel
 * values scaled by brightness, shows them as percentages and as a preview color, and keeps the
 * share in ratio. On confirm, the channels are recomputed from the kept share and the current
 * brightness, then handed to the subclass through onWarmColdChanged.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.CCTTemperatureView;

import util.ColorUtils;

public abstract class CctModePopup extends BasePopup {
    private static final String TAG = "g0";

    private CCTTemperatureView temperatureView;
    private BorderTextView previewView;
    private TextView lightValueText;
    private TextView temperatureValueText;
    private SeekBar lightSeekBar;

    /**
     * Created by show and closed by dismiss, so dismiss does nothing before the first show.
     */
    private PopupWindow popupWindow8;
    // cold share of the warm/cold mix
    private float ratio = 0.5f;

    public CctModePopup(Context context){
        super(context);

        inflateContent(R.layout.pop_mode_seletor_cct);
        bindViews();
    }

    private void bindViews(){
        temperatureView = this.getContentView().findViewById(R.id.pop_mode_seletor_cct_colorTemperatureView1);
        previewView = this.getContentView().findViewById(R.id.pop_mode_seletor_cct_previewColor);
        lightSeekBar = this.getContentView().findViewById(R.id.pop_mode_seletor_cct_seekBarLight);
        lightValueText = this.getContentView().findViewById(R.id.pop_mode_seletor_cct_tvLightValue);
        temperatureValueText = this.getContentView().findViewById(R.id.pop_mode_seletor_cct_tvTemperatureValue);
        // Matches the initial ratio of 0.5 until the temperature view first reports a change.
        temperatureValueText.setText("W:50% C:50%");

        TextView tvCancel = this.getContentView().findViewById(R.id.pop_mode_seletor_cct_btnCancel);
        TextView tvConfirm = this.getContentView().findViewById(R.id.pop_mode_seletor_cct_btnConfirm);

        tvConfirm.setOnClickListener(buttonListener);
        tvCancel.setOnClickListener(buttonListener);
        lightSeekBar.setOnSeekBarChangeListener(seekListener);

        temperatureView.setOnTemperatureListener(new CCTTemperatureView.OnTemperatureListener() {
            @Override
            public void onTemperatureChanged(float ratio, boolean fromUser) {
                Log.i(TAG, "onProgressChanged: "+ratio);
                // The parameter named ratio hides the field, so the field is written through
                // CctModePopup.this. Brightness progress is read as a percent, so l runs 0..1.
                // Example: a share of 0.3 at 80% gives wv round(0.7*0.8*255)=143 and cv
                // round(0.3*0.8*255)=61, a stored ratio of 61/204, about 0.299, and the text W:56%
                // C:24%.
                int wv=0,cv=0;
                float l = lightSeekBar.getProgress()/100.0f;
                if(l>0){
                    wv = (int)Math.round((1.0f-ratio)*l*255);
                    cv = (int)Math.round(ratio*l*255);
                    CctModePopup.this.ratio = cv*1.0f/(wv+cv);
                }else{
                    CctModePopup.this.ratio = ratio;
                }
                temperatureValueText.setText("W:"+Math.round(wv/255.0f*100)+"% C:"+Math.round(cv/255.0f*100)+"%");
                // The kept share is passed with the ranges 0..1 and 2800..6500 to mapRange, and
                // that result, cast to int, goes to kelvinToColor for the preview background.
                int rgb = ColorUtils.kelvinToColor((int) ColorUtils.mapRange(0,1,2800,6500,CctModePopup.this.ratio));
                previewView.setBackgroundColor(rgb);
            }
        });
    }

    public abstract void onWarmColdChanged(int warmValue,int coldValue);

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.pop_mode_seletor_cct_btnConfirm) {
                dismiss();
                // Same split as in the temperature listener, using the kept share and the
                // brightness at the moment of confirming; at 0% both values are 0.
                float l = lightSeekBar.getProgress()/100.0f;
                int wv = (int)Math.round((1.0f-ratio)*l*255);
                int cv = (int)Math.round(ratio*l*255);
                onWarmColdChanged(wv,cv);
            }
            else if(v.getId()==R.id.pop_mode_seletor_cct_btnCancel){
                dismiss();
            }
        }
    };

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the percent label changes here; brightness is read again by the temperature
            // listener and on confirm.
            lightValueText.setText(progress+"%");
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
        if(popupWindow8!=null){
            popupWindow8.dismiss();
        }
    }

    @Override
    public void show(View v) {
        // Each call wraps the same content view in a new full-screen window, centered over v's
        // window, whose background at alpha 200 of 255 dims what lies behind.
        popupWindow8 = new PopupWindow(this.getContentView(), LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow8.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow8.setOutsideTouchable(true);
        popupWindow8.setFocusable(true); //popwindow获取焦点后，其他区域不可点击
        popupWindow8.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow8.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
