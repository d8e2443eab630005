/*
 * Connects SettledModeFragment to its inflated layout. The constructor looks up each bound view by
 * id, stores it in the fragment's field and attaches click listeners that call the fragment's
 * handler methods. unbind reverses this exactly once by clearing the fields and removing the
 * listeners. ButterKnife.bind in the fragment's onCreateView creates this binding, and
 * onDestroyView calls unbind.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettledModeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind clears it and uses its absence to detect a second call.
   */
  private SettledModeFragment target;
  /**
   * Views that received click listeners are kept so unbind can detach them.
   */
  private View foreView;
  private View backView;
  private View redView;
  private View yellowView;
  private View greenView;
  private View cyanView;
  private View blueView;
  private View purpleView;
  private View whiteView;
  
  public SettledModeFragment_ViewBinding(SettledModeFragment target, View source) {
    this.target = target;
    // findRequiredViewAsType is used for views that are only assigned to a field, findRequiredView for views that get a click
    // handler, and castView for casting a view already found to the field's type. The string names
    // the binding for error reporting.
    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    View view1 = Utils.findRequiredView(source, R.id.btn_fore, "field 'btn_fore' and method 'fore'");
    target.btn_fore = Utils.castView(view1, R.id.btn_fore, "field 'btn_fore'", Button.class);
    this.foreView = view1;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap calls the handler once. The listener calls the fragment directly, so the view references
    // the fragment until unbind removes it.
    view1.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.fore();
          }
        });
    View view2 = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'back'");
    target.btn_back = Utils.castView(view2, R.id.btn_back, "field 'btn_back'", Button.class);
    this.backView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.back();
          }
        });
    // Each required lookup throws, naming the field, if the layout lacks the id or the view has
    // another type.
    target.sb_color = Utils.findRequiredViewAsType(source, R.id.sb_color, "field 'sb_color'", SeekBar.class);
    target.sb_light = Utils.findRequiredViewAsType(source, R.id.sb_light, "field 'sb_light'", SeekBar.class);
    target.sb_speed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sb_speed'", SeekBar.class);
    target.sb_color_back = Utils.findRequiredViewAsType(source, R.id.sb_color_back, "field 'sb_color_back'", SeekBar.class);
    target.sb_light_back = Utils.findRequiredViewAsType(source, R.id.sb_light_back, "field 'sb_light_back'", SeekBar.class);
    target.sb_bulb = Utils.findRequiredViewAsType(source, R.id.sb_bulb, "field 'sb_bulb'", SeekBar.class);
    target.ll_fore = Utils.findRequiredViewAsType(source, R.id.ll_fore, "field 'll_fore'", LinearLayout.class);
    target.ll_back = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
    target.ll_bulb = Utils.findRequiredViewAsType(source, R.id.ll_bulb, "field 'll_bulb'", LinearLayout.class);
    // Preset color buttons are bound only for their clicks; they have no field in the fragment.
    View view3 = Utils.findRequiredView(source, R.id.red, "method 'red'");
    this.redView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.red();
          }
        });
    View view4 = Utils.findRequiredView(source, R.id.yellow, "method 'yellow'");
    this.yellowView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.yellow();
          }
        });
    View view5 = Utils.findRequiredView(source, R.id.green, "method 'green'");
    this.greenView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.green();
          }
        });
    View view6 = Utils.findRequiredView(source, R.id.cyan, "method 'cyan'");
    this.cyanView = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.cyan();
          }
        });
    View view7 = Utils.findRequiredView(source, R.id.blue, "method 'blue'");
    this.blueView = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.blue();
          }
        });
    View view8 = Utils.findRequiredView(source, R.id.purple, "method 'purple'");
    this.purpleView = view8;
    view8.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.purple();
          }
        });
    View view9 = Utils.findRequiredView(source, R.id.white, "method 'white'");
    this.whiteView = view9;
    view9.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.white();
          }
        });
  }
  
  /**
   * Clears every view field in the fragment and detaches every listener this binding set, so the
   * views no longer reference the fragment. target is nulled first, so a second call finds it null
   * and throws.
   */
  @Override
  public void unbind() {
    SettledModeFragment settledModeFragment = this.target;
    if (settledModeFragment != null) {
      this.target = null;
      settledModeFragment.lv = null;
      settledModeFragment.btn_fore = null;
      settledModeFragment.btn_back = null;
      settledModeFragment.sb_color = null;
      settledModeFragment.sb_light = null;
      settledModeFragment.sb_speed = null;
      settledModeFragment.sb_color_back = null;
      settledModeFragment.sb_light_back = null;
      settledModeFragment.sb_bulb = null;
      settledModeFragment.ll_fore = null;
      settledModeFragment.ll_back = null;
      settledModeFragment.ll_bulb = null;
      this.foreView.setOnClickListener(null);
      this.foreView = null;
      this.backView.setOnClickListener(null);
      this.backView = null;
      this.redView.setOnClickListener(null);
      this.redView = null;
      this.yellowView.setOnClickListener(null);
      this.yellowView = null;
      this.greenView.setOnClickListener(null);
      this.greenView = null;
      this.cyanView.setOnClickListener(null);
      this.cyanView = null;
      this.blueView.setOnClickListener(null);
      this.blueView = null;
      this.purpleView.setOnClickListener(null);
      this.purpleView = null;
      this.whiteView.setOnClickListener(null);
      this.whiteView = null;
      return;
    } 
    throw new IllegalStateException("Bindings already cleared.");
  }
}
