/*
 * Assigns the eight FragmentCandleMode view fields from the inflated layout by id and type, and
 * nulls them in unbind; a second unbind throws. The fragment creates it through ButterKnife.bind
 * and calls unbind from onDestroyView.
 */
package com.welrerio.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.Utils;

public class FragmentCandleMode_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated call is detected.
   */
  private FragmentCandleMode target;

  public FragmentCandleMode_ViewBinding(FragmentCandleMode target, View source) {
    this.target = target;

    // findRequiredViewAsType takes the view, the id, a label naming the field and the expected class.
    target.rdLow = Utils.findRequiredViewAsType(source, R.id.rd_low, "field 'rdLow'", RadioButton.class);
    target.rdMid = Utils.findRequiredViewAsType(source, R.id.rd_mid, "field 'rdMid'", RadioButton.class);
    target.rdHigh = Utils.findRequiredViewAsType(source, R.id.rd_high, "field 'rdHigh'", RadioButton.class);
    target.rgAmplitude = Utils.findRequiredViewAsType(source, R.id.rg_amplitude, "field 'rgAmplitude'", RadioGroup.class);
    target.sbCandleBrightness = Utils.findRequiredViewAsType(source, R.id.sb_candle_brightness, "field 'sbCandleBrightness'", SeekBar.class);
    target.sbCandleSpeed = Utils.findRequiredViewAsType(source, R.id.sb_candle_speed, "field 'sbCandleSpeed'", SeekBar.class);
    target.sbCandleCct = Utils.findRequiredViewAsType(source, R.id.sb_candle_cct, "field 'sbCandleCct'", SeekBar.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnSend'", Button.class);
  }

  @Override
  public void unbind() {
    FragmentCandleMode target = this.target;
    // FragmentCandleMode calls this once per onDestroyView; the next view gets a new binding from
    // its own bind call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this object stops holding the fragment.
    this.target = null;

    target.rdLow = null;
    target.rdMid = null;
    target.rdHigh = null;
    target.rgAmplitude = null;
    target.sbCandleBrightness = null;
    target.sbCandleSpeed = null;
    target.sbCandleCct = null;
    target.btnSend = null;
  }
}
