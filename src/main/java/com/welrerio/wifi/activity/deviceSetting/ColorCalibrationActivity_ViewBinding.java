/*
 * Connects ColorCalibrationActivity's toolbar, radio group, five radio buttons and three step
 * buttons to its fields, and sends clicks on Prev, Next and Complete to its handler methods. The
 * constructor binds everything from the given source view. unbind reverses this once, clearing the
 * activity's fields and detaching the three click listeners held here.
 */
package com.welrerio.wifi.activity.deviceSetting;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ColorCalibrationActivity_ViewBinding implements Unbinder {
  private ColorCalibrationActivity target;

  private View viewPrev;

  private View viewNext;

  private View viewComplete;

  /**
   * Any id absent from source makes the lookup throw with the quoted field description, so the
   * layout must contain all ten views. Each of the three buttons is fetched once and cast, so the
   * field and the listener share the same view.
   */
  public ColorCalibrationActivity_ViewBinding(final ColorCalibrationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_prev, "field 'btn_prev' and method 'onBtnPrevClick'");
    target.btn_prev = Utils.castView(view, R.id.btn_prev, "field 'btn_prev'", Button.class);
    viewPrev = view;
    // Each handler receives the clicked view; the debouncing listener drops a repeated click
    // arriving in quick succession, so one tap advances only one step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnPrevClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onBtnNextClick'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnNextClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_complete, "field 'btn_complete' and method 'onBtnCompleteClick'");
    target.btn_complete = Utils.castView(view, R.id.btn_complete, "field 'btn_complete'", Button.class);
    viewComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnCompleteClick(p0);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rg_color = Utils.findRequiredViewAsType(source, R.id.rg_color, "field 'rg_color'", RadioGroup.class);
    target.rb_red = Utils.findRequiredViewAsType(source, R.id.rb_red, "field 'rb_red'", RadioButton.class);
    target.rb_green = Utils.findRequiredViewAsType(source, R.id.rb_green, "field 'rb_green'", RadioButton.class);
    target.rb_blue = Utils.findRequiredViewAsType(source, R.id.rb_blue, "field 'rb_blue'", RadioButton.class);
    target.rb_warm = Utils.findRequiredViewAsType(source, R.id.rb_warm, "field 'rb_warm'", RadioButton.class);
    target.rb_cool = Utils.findRequiredViewAsType(source, R.id.rb_cool, "field 'rb_cool'", RadioButton.class);
  }

  @Override
  public void unbind() {
    ColorCalibrationActivity target = this.target;
    // Guards against a second call, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_prev = null;
    target.btn_next = null;
    target.btn_complete = null;
    target.toolbar = null;
    target.rg_color = null;
    target.rb_red = null;
    target.rb_green = null;
    target.rb_blue = null;
    target.rb_warm = null;
    target.rb_cool = null;

    // The listeners capture the activity, so removing them stops views that outlive the binding
    // from referencing it.
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewComplete.setOnClickListener(null);
    viewComplete = null;
  }
}
