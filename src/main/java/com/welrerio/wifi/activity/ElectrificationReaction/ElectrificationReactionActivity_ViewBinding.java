/*
 * Connects ElectrificationReactionActivity's annotated fields and click methods to views in the
 * inflated layout, and reverses this on unbind. Views are looked up with Butterknife's
 * required-view helpers, which throw if an ID is missing or has the wrong type. Clickable views
 * get DebouncingOnClickListener wrappers that drop rapid repeat clicks and forward to the
 * activity's package-private handlers. The clickable views are kept in fields only so unbind can
 * detach their listeners.
 */
package com.welrerio.wifi.activity.ElectrificationReaction;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ElectrificationReactionActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind. unbind uses null here to detect a second call.
   */
  private ElectrificationReactionActivity target3;

  private View textSaveView;

  private View swMemoryModeView;

  private View llAlwaysOnView;

  private View llMemoryModeView;

  private View llMemoryModeOnView;

  public ElectrificationReactionActivity_ViewBinding(final ElectrificationReactionActivity target3, View source) {
    // Base bindings are set up first and released last in unbind.
    super(target3, source);
    this.target3 = target3;

    target3.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // text_save is both a field and a click target, so it is found once, cast, stored and given a
    // listener. The description string names both for the error message.
    view = Utils.findRequiredView(source, R.id.text_save, "field 'text_save' and method 'clickedSave'");
    target3.text_save = Utils.castView(view, R.id.text_save, "field 'text_save'", TextView.class);
    textSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.clickedSave();
      }
    });
    target3.arrow_always_on = Utils.findRequiredViewAsType(source, R.id.arrow_always_on, "field 'arrow_always_on'", ImageView.class);
    target3.arrow_memory_mode = Utils.findRequiredViewAsType(source, R.id.arrow_memory_mode, "field 'arrow_memory_mode'", ImageView.class);
    target3.ll_memory_mode_content = Utils.findRequiredViewAsType(source, R.id.ll_memory_mode_content, "field 'll_memory_mode_content'", LinearLayout.class);
    // The switch has its own handler, separate from the ll_memory_mode_on row around it.
    view = Utils.findRequiredView(source, R.id.sw_memory_mode_on, "field 'sw_memory_mode_on' and method 'clickedSW_MemoryMode_on'");
    target3.sw_memory_mode_on = Utils.castView(view, R.id.sw_memory_mode_on, "field 'sw_memory_mode_on'", Switch.class);
    swMemoryModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.clickedSW_MemoryMode_on();
      }
    });
    // The row views have no activity fields and are bound only for their click listeners.
    view = Utils.findRequiredView(source, R.id.ll_always_on, "method 'clickedAlwaysOn'");
    llAlwaysOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.clickedAlwaysOn();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_memory_mode, "method 'clickedMemoryMode'");
    llMemoryModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.clickedMemoryMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_memory_mode_on, "method 'clickedMemoryMode_on'");
    llMemoryModeOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.clickedMemoryMode_on();
      }
    });
  }

  @Override
  public void unbind() {
    ElectrificationReactionActivity target3 = this.target3;
    // A second unbind throws rather than detaching listeners from already-nulled views.
    if (target3 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target3.toolbar = null;
    target3.text_save = null;
    target3.arrow_always_on = null;
    target3.arrow_memory_mode = null;
    target3.ll_memory_mode_content = null;
    target3.sw_memory_mode_on = null;

    textSaveView.setOnClickListener(null);
    textSaveView = null;
    swMemoryModeView.setOnClickListener(null);
    swMemoryModeView = null;
    llAlwaysOnView.setOnClickListener(null);
    llAlwaysOnView = null;
    llMemoryModeView.setOnClickListener(null);
    llMemoryModeView = null;
    llMemoryModeOnView.setOnClickListener(null);
    llMemoryModeOnView = null;

    // Called after this class's views are cleared, mirroring the constructor's order.
    super.unbind();
  }
}
