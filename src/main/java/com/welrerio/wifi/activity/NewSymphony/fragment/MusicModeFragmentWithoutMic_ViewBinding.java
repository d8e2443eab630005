/*
 * Wires a MusicModeFragmentWithoutMic to the views of its inflated layout. The constructor looks
 * up each view by resource id under a given root, stores most of them in the fragment's fields,
 * and attaches click listeners that forward taps to fragment methods such as mode1, play or
 * bright. The binding also keeps its own reference to every view that has a listener, because the
 * four btn_* buttons are not stored on the fragment and unbind still has to detach them. unbind
 * reverses the constructor once, clearing the fragment's view fields and then the listeners.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.NewSymphony.view.AutoFilingRecyclerView.AutoFilingRecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MusicModeFragmentWithoutMic_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private MusicModeFragmentWithoutMic target;

  /**
   * Each of these fields holds a view that has a listener so unbind can remove it; btnPointView,
   * btnColView, btnSensitiveView and btnBrightView are the only references kept to those four
   * buttons.
   */
  private View btnMode1View;

  private View btnMode2View;

  private View ivPlayView;

  private View ivTopView;

  private View btnPointView;

  private View btnColView;

  private View btnSensitiveView;

  private View btnBrightView;

  /**
   * source is the root searched for every id, and every lookup is required. A layout missing any
   * id, or holding a different widget type under it, makes Utils throw IllegalStateException
   * naming the field or method from the description string, and binding stops at that view.
   */
  public MusicModeFragmentWithoutMic_ViewBinding(final MusicModeFragmentWithoutMic target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a fragment field and a listener, so one instance is
    // cast, stored and wired.
    View view;
    target.banner1 = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner1'", AutoFilingRecyclerView.class);
    target.banner2 = Utils.findRequiredViewAsType(source, R.id.banner2, "field 'banner2'", AutoFilingRecyclerView.class);
    // findRequiredView plus castView is used instead of findRequiredViewAsType because the untyped
    // view is also kept in btnMode1View and given the listener.
    view = Utils.findRequiredView(source, R.id.btn_mode_1, "field 'btn_mode1' and method 'mode1'");
    target.btn_mode1 = Utils.castView(view, R.id.btn_mode_1, "field 'btn_mode1'", Button.class);
    btnMode1View = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances and re-enables it
    // on the next main-thread message. So if btn_mode_1 and btn_mode_2 are tapped within the same
    // frame, only the handler for the first tap runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.mode1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mode_2, "field 'btn_mode2' and method 'mode2'");
    target.btn_mode2 = Utils.castView(view, R.id.btn_mode_2, "field 'btn_mode2'", Button.class);
    btnMode2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.mode2();
      }
    });
    target.sb_point = Utils.findRequiredViewAsType(source, R.id.sb_point, "field 'sb_point'", SeekBar.class);
    target.sb_col = Utils.findRequiredViewAsType(source, R.id.sb_col, "field 'sb_col'", SeekBar.class);
    target.sb_light = Utils.findRequiredViewAsType(source, R.id.sb_light, "field 'sb_light'", SeekBar.class);
    target.sb_light_2 = Utils.findRequiredViewAsType(source, R.id.sb_light_2, "field 'sb_light_2'", SeekBar.class);
    target.sb_color = Utils.findRequiredViewAsType(source, R.id.sb_color, "field 'sb_color'", SeekBar.class);
    target.sb_sensitive = Utils.findRequiredViewAsType(source, R.id.sb_sensitive, "field 'sb_sensitive'", SeekBar.class);
    target.sb_sensitive_2 = Utils.findRequiredViewAsType(source, R.id.sb_sensitive_2, "field 'sb_sensitive_2'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'play'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    ivPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.play();
      }
    });
    target.rl_color = Utils.findRequiredViewAsType(source, R.id.rl_color, "field 'rl_color'", RelativeLayout.class);
    target.rl_light = Utils.findRequiredViewAsType(source, R.id.rl_light, "field 'rl_light'", RelativeLayout.class);
    target.rl_sensitive = Utils.findRequiredViewAsType(source, R.id.rl_sensitive, "field 'rl_sensitive'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_top, "field 'iv_top' and method 'topClick'");
    target.iv_top = Utils.castView(view, R.id.iv_top, "field 'iv_top'", ImageView.class);
    ivTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.topClick();
      }
    });
    target.iv_point = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'iv_point'", ImageView.class);
    target.iv_col = Utils.findRequiredViewAsType(source, R.id.iv_col, "field 'iv_col'", ImageView.class);
    target.iv_sensitive = Utils.findRequiredViewAsType(source, R.id.iv_sensitive, "field 'iv_sensitive'", ImageView.class);
    target.iv_bright = Utils.findRequiredViewAsType(source, R.id.iv_bright, "field 'iv_bright'", ImageView.class);
    target.ll_1 = Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'll_1'", LinearLayout.class);
    target.fl_1 = Utils.findRequiredViewAsType(source, R.id.fl_1, "field 'fl_1'", FrameLayout.class);
    target.ll_2 = Utils.findRequiredViewAsType(source, R.id.ll_2, "field 'll_2'", LinearLayout.class);
    target.fl_2 = Utils.findRequiredViewAsType(source, R.id.fl_2, "field 'fl_2'", FrameLayout.class);
    // ll_app_mic and ll_device_mic are only stored as fields here and get no click listener.
    target.llAppMic = Utils.findRequiredViewAsType(source, R.id.ll_app_mic, "field 'llAppMic'", LinearLayout.class);
    target.llDeviceMic = Utils.findRequiredViewAsType(source, R.id.ll_device_mic, "field 'llDeviceMic'", LinearLayout.class);
    target.tvUnable = Utils.findRequiredViewAsType(source, R.id.tv_unable, "field 'tvUnable'", TextView.class);
    target.llUnable = Utils.findRequiredViewAsType(source, R.id.ll_unable, "field 'llUnable'", LinearLayout.class);
    // The buttons from btn_point onward are looked up only to attach listeners; the fragment has
    // no field for them, so the description names just the method.
    view = Utils.findRequiredView(source, R.id.btn_point, "method 'point'");
    btnPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.point();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_col, "method 'col'");
    btnColView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.col();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sensitive, "method 'sensitive'");
    btnSensitiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.sensitive();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bright, "method 'bright'");
    btnBrightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.bright();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling this.target first makes a repeated unbind throw instead of
    // touching fields that are already cleared.
    MusicModeFragmentWithoutMic target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old view tree be collected while the fragment lives
    // on; fragment code that reads these fields after unbind sees null.
    target.banner1 = null;
    target.banner2 = null;
    target.btn_mode1 = null;
    target.btn_mode2 = null;
    target.sb_point = null;
    target.sb_col = null;
    target.sb_light = null;
    target.sb_light_2 = null;
    target.sb_color = null;
    target.sb_sensitive = null;
    target.sb_sensitive_2 = null;
    target.iv_play = null;
    target.rl_color = null;
    target.rl_light = null;
    target.rl_sensitive = null;
    target.iv_top = null;
    target.iv_point = null;
    target.iv_col = null;
    target.iv_sensitive = null;
    target.iv_bright = null;
    target.ll_1 = null;
    target.fl_1 = null;
    target.ll_2 = null;
    target.fl_2 = null;
    target.llAppMic = null;
    target.llDeviceMic = null;
    target.tvUnable = null;
    target.llUnable = null;

    // Removing each listener drops the anonymous listener that captured target, so the views stop
    // referencing the fragment. Nulling the field afterwards means this binding holds no view
    // either.
    btnMode1View.setOnClickListener(null);
    btnMode1View = null;
    btnMode2View.setOnClickListener(null);
    btnMode2View = null;
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    ivTopView.setOnClickListener(null);
    ivTopView = null;
    btnPointView.setOnClickListener(null);
    btnPointView = null;
    btnColView.setOnClickListener(null);
    btnColView = null;
    btnSensitiveView.setOnClickListener(null);
    btnSensitiveView = null;
    btnBrightView.setOnClickListener(null);
    btnBrightView = null;
  }
}
