/*
 * Connects the fragment to its layout. The constructor looks up each view by id in the inflated
 * root, stores it in the matching fragment field and wires the confirm button to onViewClicked.
 * unbind reverses this by clearing the fields and the click listener and dropping the fragment
 * reference, so a second unbind throws. The fragment creates one of these through ButterKnife.bind
 * in onCreateView and unbinds it in onDestroyView.
 */
package com.welrerio.wifi;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentUniteControl_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private FragmentUniteControl target;

  /**
   * Kept only so unbind can detach the click listener from the confirm button.
   */
  private View sourceView;

  public FragmentUniteControl_ViewBinding(final FragmentUniteControl target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent from the layout or the view is not of the
    // given class, and the quoted field name is used in that error message.
    target.spControlType = Utils.findRequiredViewAsType(source, R.id.sp_control_type, "field 'spControlType'", Spinner.class);
    target.rgSetType = Utils.findRequiredViewAsType(source, R.id.rg_set_type, "field 'rgSetType'", RadioGroup.class);
    target.etDuration = Utils.findRequiredViewAsType(source, R.id.et_duration, "field 'etDuration'", EditText.class);
    target.etDelay = Utils.findRequiredViewAsType(source, R.id.et_delay, "field 'etDelay'", EditText.class);
    target.rdbtn1 = Utils.findRequiredViewAsType(source, R.id.rdbtn1, "field 'rdbtn1'", RadioButton.class);
    target.rdbtn2 = Utils.findRequiredViewAsType(source, R.id.rdbtn2, "field 'rdbtn2'", RadioButton.class);
    target.rdbtn3 = Utils.findRequiredViewAsType(source, R.id.rdbtn3, "field 'rdbtn3'", RadioButton.class);
    target.rdbtn4 = Utils.findRequiredViewAsType(source, R.id.rdbtn4, "field 'rdbtn4'", RadioButton.class);
    target.rdbtn5 = Utils.findRequiredViewAsType(source, R.id.rdbtn5, "field 'rdbtn5'", RadioButton.class);
    target.rdbtn6 = Utils.findRequiredViewAsType(source, R.id.rdbtn6, "field 'rdbtn6'", RadioButton.class);
    target.tvH = Utils.findRequiredViewAsType(source, R.id.tv_h, "field 'tvH'", TextView.class);
    target.sbH = Utils.findRequiredViewAsType(source, R.id.sb_h, "field 'sbH'", SeekBar.class);
    target.tvS = Utils.findRequiredViewAsType(source, R.id.tv_s, "field 'tvS'", TextView.class);
    target.sbS = Utils.findRequiredViewAsType(source, R.id.sb_s, "field 'sbS'", SeekBar.class);
    target.tvV = Utils.findRequiredViewAsType(source, R.id.tv_v, "field 'tvV'", TextView.class);
    target.sbV = Utils.findRequiredViewAsType(source, R.id.sb_v, "field 'sbV'", SeekBar.class);
    target.tvCct = Utils.findRequiredViewAsType(source, R.id.tv_cct, "field 'tvCct'", TextView.class);
    target.sbCct = Utils.findRequiredViewAsType(source, R.id.sb_cct, "field 'sbCct'", SeekBar.class);
    target.tvCctBrightness = Utils.findRequiredViewAsType(source, R.id.tv_cct_brightness, "field 'tvCctBrightness'", TextView.class);
    target.sbCctBrightness = Utils.findRequiredViewAsType(source, R.id.sb_cct_brightness, "field 'sbCctBrightness'", SeekBar.class);
    target.tv_delay = Utils.findRequiredViewAsType(source, R.id.tv_delay, "field 'tv_delay'", TextView.class);
    target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.etDarkSecond = Utils.findRequiredViewAsType(source, R.id.et_darkSecond, "field 'etDarkSecond'", EditText.class);
    target.tv_darkSecond = Utils.findRequiredViewAsType(source, R.id.tv_darkSecond, "field 'tv_darkSecond'", TextView.class);
    // The confirm button is held only in sourceView, not in a fragment field. The debouncing
    // listener ignores a repeat click that arrives before the previous one has been handled, which
    // keeps a double tap from sending the packet twice.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onViewClicked'");
    sourceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentUniteControl target = this.target;
    // Reading target and then nulling it first means a repeated call fails here before touching
    // anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spControlType = null;
    target.rgSetType = null;
    target.etDuration = null;
    target.etDelay = null;
    target.rdbtn1 = null;
    target.rdbtn2 = null;
    target.rdbtn3 = null;
    target.rdbtn4 = null;
    target.rdbtn5 = null;
    target.rdbtn6 = null;
    target.tvH = null;
    target.sbH = null;
    target.tvS = null;
    target.sbS = null;
    target.tvV = null;
    target.sbV = null;
    target.tvCct = null;
    target.sbCct = null;
    target.tvCctBrightness = null;
    target.sbCctBrightness = null;
    target.tv_delay = null;
    target.tv_duration = null;
    target.etDarkSecond = null;
    target.tv_darkSecond = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // fragment reachable or calling onViewClicked after unbind.
    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
