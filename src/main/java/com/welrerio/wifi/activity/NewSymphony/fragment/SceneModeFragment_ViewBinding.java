/*
 * Binds a SceneModeFragment to its layout: a ColorBar, a CircleRouteView, two seek bars, a label,
 * ten image slots iv1 to iv10, and an add button. Each slot gets a debounced click listener that
 * calls the matching ivN method, and a long-click listener that returns the matching livN result
 * to the platform. The add button only calls add. The binding keeps the eleven views that carry
 * listeners so unbind can strip both listener kinds after nulling the fragment's fields, and
 * unbind may run only once per binding.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.NewSymphony.view.CircleRouteView;
import com.welrerio.wifi.activity.NewSymphony.view.ColorBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SceneModeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; cleared by unbind, and a null here means the bindings were already
   * released.
   */
  private SceneModeFragment target;

  /**
   * One reference per slot from iv1View to iv10View; unbind needs them to clear both the click and
   * the long-click listener on each slot.
   */
  private View iv1View;

  private View iv2View;

  private View iv3View;

  private View iv4View;

  private View iv5View;

  private View iv6View;

  private View iv7View;

  private View iv8View;

  private View iv9View;

  private View iv10View;

  /**
   * btn_add has no fragment field, so this is the only reference kept to that view.
   */
  private View btnAddView;

  /**
   * source is searched for every id, and all lookups are required. A missing id or wrong widget
   * type throws IllegalStateException with the description string, and any view after it stays
   * unbound.
   */
  public SceneModeFragment_ViewBinding(final SceneModeFragment target, View source) {
    this.target = target;

    View view;
    target.cb = Utils.findRequiredViewAsType(source, R.id.cb, "field 'cb'", ColorBar.class);
    target.crv = Utils.findRequiredViewAsType(source, R.id.crv, "field 'crv'", CircleRouteView.class);
    // The description lists the field and both handlers, so an error for a missing iv1 id reports
    // all three uses of it.
    view = Utils.findRequiredView(source, R.id.iv1, "field 'iv1', method 'iv1', and method 'liv1'");
    target.iv1 = Utils.castView(view, R.id.iv1, "field 'iv1'", ImageView.class);
    iv1View = view;
    // Clicks go through the shared debounce flag, so two slot taps within one frame run only the
    // first slot's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv1();
      }
    });
    // The long-click listener is not debounced, and its boolean goes straight back to the view. If
    // liv1 returns false, the platform treats the press as unhandled, and lifting the finger can
    // then also deliver the click to iv1.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv1();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv2, "field 'iv2', method 'iv2', and method 'liv2'");
    target.iv2 = Utils.castView(view, R.id.iv2, "field 'iv2'", ImageView.class);
    iv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv2();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv2();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv3, "field 'iv3', method 'iv3', and method 'liv3'");
    target.iv3 = Utils.castView(view, R.id.iv3, "field 'iv3'", ImageView.class);
    iv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv3();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv3();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv4, "field 'iv4', method 'iv4', and method 'liv4'");
    target.iv4 = Utils.castView(view, R.id.iv4, "field 'iv4'", ImageView.class);
    iv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv4();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv4();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv5, "field 'iv5', method 'iv5', and method 'liv5'");
    target.iv5 = Utils.castView(view, R.id.iv5, "field 'iv5'", ImageView.class);
    iv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv5();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv5();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv6, "field 'iv6', method 'iv6', and method 'liv6'");
    target.iv6 = Utils.castView(view, R.id.iv6, "field 'iv6'", ImageView.class);
    iv6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv6();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv6();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv7, "field 'iv7', method 'iv7', and method 'liv7'");
    target.iv7 = Utils.castView(view, R.id.iv7, "field 'iv7'", ImageView.class);
    iv7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv7();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv7();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv8, "field 'iv8', method 'iv8', and method 'liv8'");
    target.iv8 = Utils.castView(view, R.id.iv8, "field 'iv8'", ImageView.class);
    iv8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv8();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv8();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv9, "field 'iv9', method 'iv9', and method 'liv9'");
    target.iv9 = Utils.castView(view, R.id.iv9, "field 'iv9'", ImageView.class);
    iv9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv9();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv9();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv10, "field 'iv10', method 'iv10', and method 'liv10'");
    target.iv10 = Utils.castView(view, R.id.iv10, "field 'iv10'", ImageView.class);
    iv10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.iv10();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.liv10();
      }
    });
    // The seek bars and label are stored as fields only; no listener is set on them here.
    target.sb_light = Utils.findRequiredViewAsType(source, R.id.sb_light, "field 'sb_light'", SeekBar.class);
    target.sb_speed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sb_speed'", SeekBar.class);
    // The field name tv_unAble differs in case from the id tv_unable; an error message would show
    // the field name from the description.
    target.tv_unAble = Utils.findRequiredViewAsType(source, R.id.tv_unable, "field 'tv_unAble'", TextView.class);
    // btn_add gets a click listener only, with no long-click handler, unlike the ten slots.
    view = Utils.findRequiredView(source, R.id.btn_add, "method 'add'");
    btnAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.add();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling this.target before clearing anything turns a second unbind into an
    // IllegalStateException instead of a partial repeat.
    SceneModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment code that reads these fields after unbind sees null, so any late use of the slots
    // or seek bars must check for it.
    target.cb = null;
    target.crv = null;
    target.iv1 = null;
    target.iv2 = null;
    target.iv3 = null;
    target.iv4 = null;
    target.iv5 = null;
    target.iv6 = null;
    target.iv7 = null;
    target.iv8 = null;
    target.iv9 = null;
    target.iv10 = null;
    target.sb_light = null;
    target.sb_speed = null;
    target.tv_unAble = null;

    // Each slot needs both calls, because either listener holds the captured fragment; clearing
    // only one would leave the view referencing it.
    iv1View.setOnClickListener(null);
    iv1View.setOnLongClickListener(null);
    iv1View = null;
    iv2View.setOnClickListener(null);
    iv2View.setOnLongClickListener(null);
    iv2View = null;
    iv3View.setOnClickListener(null);
    iv3View.setOnLongClickListener(null);
    iv3View = null;
    iv4View.setOnClickListener(null);
    iv4View.setOnLongClickListener(null);
    iv4View = null;
    iv5View.setOnClickListener(null);
    iv5View.setOnLongClickListener(null);
    iv5View = null;
    iv6View.setOnClickListener(null);
    iv6View.setOnLongClickListener(null);
    iv6View = null;
    iv7View.setOnClickListener(null);
    iv7View.setOnLongClickListener(null);
    iv7View = null;
    iv8View.setOnClickListener(null);
    iv8View.setOnLongClickListener(null);
    iv8View = null;
    iv9View.setOnClickListener(null);
    iv9View.setOnLongClickListener(null);
    iv9View = null;
    iv10View.setOnClickListener(null);
    iv10View.setOnLongClickListener(null);
    iv10View = null;
    // Only a click listener was ever set on btn_add, so one call is enough to release it.
    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
