/*
 * Edits and sends the candle effect settings: an amplitude choice (1, 2 or 3), sliders for
 * brightness, speed and CCT, and a send button. Each value is saved in AppPrefs under its own key.
 * Radio changes are saved at once, and slider values only when a drag ends. onViewCreated restores
 * them with defaults of 2, 50, 15 and 50. The CCT slider is hidden when a selected device lacks
 * CCT candle support. The send button passes the current values to the tab activity's
 * sendCandleEffect.
 */
package com.welrerio.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.Iterator;

import app.util.AppPrefs;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;

public class FragmentCandleMode extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
   @BindView(R.id.rd_low)
   RadioButton rdLow;
   @BindView(R.id.rd_mid)
   RadioButton rdMid;
   @BindView(R.id.rd_high)
   RadioButton rdHigh;
   @BindView(R.id.rg_amplitude)
   RadioGroup rgAmplitude;
   @BindView(R.id.sb_candle_brightness)
   SeekBar sbCandleBrightness;
   @BindView(R.id.sb_candle_speed)
   SeekBar sbCandleSpeed;
   @BindView(R.id.sb_candle_cct)
   SeekBar sbCandleCct;
   @BindView(R.id.btn_send)
   Button btnSend;
   /**
    * Set only by onAmplitudeChanged, and 0 until a radio button is checked.
    */
   private int amplitude;
   private Unbinder unbinder;
   /**
    * When true, sendCandleMode sends 0 for CCT instead of the slider value.
    */
   private boolean cctHidden = false;

   public FragmentCandleMode() {
   }

   private void onAmplitudeChanged(RadioGroup radioGroup, int id) {
      // An unrecognised id keeps the previous amplitude but still saves it.
      if(id == R.id.rd_low) {
         this.amplitude = 1;
      } else if(id == R.id.rd_mid) {
         this.amplitude = 2;
      } else if(id == R.id.rd_high) {
         this.amplitude = 3;
      }

      AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_AMPLITUDE", this.amplitude);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_candle, container, false);
      this.unbinder = ButterKnife.bind(this, rootView);
      return rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.unbinder.unbind();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      // A value is saved only when the user releases the slider.
      if(seekBar == this.sbCandleBrightness) {
         AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_BRIGHTNESS", this.sbCandleBrightness.getProgress());
      } else if(seekBar == this.sbCandleSpeed) {
         AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_SPEED", this.sbCandleSpeed.getProgress());
      } else if(seekBar == this.sbCandleCct) {
         AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_CCT", this.sbCandleCct.getProgress());
      }

   }

   @Override
   public void onViewCreated(final View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Iterator iterator = getTabActivity().getSelectedDevices().iterator();

      // the CCT slider is hidden as soon as one device lacks CCT candle support
      while(iterator.hasNext()) {
         if(((BaseDeviceInfo)iterator.next()).getCandleSupportedType() != CandleSupportedType.CANDLE_SUPPORTED_TYPE_CCT) {
            this.sbCandleCct.setVisibility(View.GONE);
            this.cctHidden = true;
            break;
         }

         // Reached only for a device that supports CCT. With no selected devices the loop body
         // never runs and cctHidden keeps its value.
         this.cctHidden = false;
      }

      FragmentCandleMode fragment = this;
      // Registered before the saved choice is restored, so checking a button below fires
      // onAmplitudeChanged and fills amplitude. A stored value outside 1 to 3 checks nothing here
      // and leaves amplitude unchanged.
      this.rgAmplitude.setOnCheckedChangeListener((radioGroup, id) -> {
         fragment.onAmplitudeChanged(radioGroup, id);
      });
      switch(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_AMPLITUDE", 2)) {
      case 1:
         ((RadioButton)view.findViewById(R.id.rd_low)).setChecked(true);
         break;
      case 2:
         ((RadioButton)view.findViewById(R.id.rd_mid)).setChecked(true);
         break;
      case 3:
         ((RadioButton)view.findViewById(R.id.rd_high)).setChecked(true);
      }

      // Listeners are attached before setProgress. Because onProgressChanged is empty, restoring
      // the values does not save them again.
      this.sbCandleBrightness.setOnSeekBarChangeListener(this);
      this.sbCandleSpeed.setOnSeekBarChangeListener(this);
      this.sbCandleCct.setOnSeekBarChangeListener(this);
      this.sbCandleBrightness.setProgress(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_BRIGHTNESS", 50));
      this.sbCandleSpeed.setProgress(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_SPEED", 15));
      this.sbCandleCct.setProgress(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_CCT", 50));
      ((Button)view.findViewById(R.id.btn_send)).setOnClickListener((v) -> {
         fragment.sendCandleMode(v);
      });
   }

   /**
    * Worked speed values: progress 15 gives 30 - 15 + 1 = 16, and progress 30 gives 1. All slider
    * values are read at click time, so positions not yet saved are still sent.
    */
   private void sendCandleMode(View view) {
      // speed slider is inverted: a higher progress gives a smaller value
      getTabActivity().sendCandleEffect(false, this.cctHidden?0:this.sbCandleCct.getProgress(), 100, 0, 30 - this.sbCandleSpeed.getProgress() + 1, this.sbCandleBrightness.getProgress(), this.amplitude, true);
   }
}
