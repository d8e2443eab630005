/*
 * Connects a MusicModeFragment to its inflated layout. The constructor finds each view by id under
 * the root, assigns most of them to the fragment's fields, and wires debounced click listeners
 * that call the fragment's handlers, including appMic and deviceMic on the two microphone rows.
 * Views that get a listener are also kept in this binding's own fields: six of them, the two
 * microphone rows and the four btn_* buttons, are not stored on the fragment and must still be
 * detached later. unbind may run once; it clears the fragment's view fields and then every
 * listener.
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

public class MusicModeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null so that a second call can be rejected.
   */
  private MusicModeFragment target;

  /**
   * Each of these fields holds a view that received a listener, so unbind can clear that listener
   * even where the fragment has no field for the view.
   */
  private View btnMode1View;

  private View btnMode2View;

  private View ivPlayView;

  private View ivTopView;

  private View llAppMicView;

  private View llDeviceMicView;

  private View btnPointView;

  private View btnColView;

  private View btnSensitiveView;

  private View btnBrightView;

  /**
   * Every lookup under source is required. A missing id, or a view of the wrong widget type,
   * throws IllegalStateException whose message uses the field or method description, and the
   * remaining views stay unbound.
   */
  public MusicModeFragment_ViewBinding(final MusicModeFragment target, View source) {
    this.target = target;

    View view;
    target.banner1 = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner1'", AutoFilingRecyclerView.class);
    target.banner2 = Utils.findRequiredViewAsType(source, R.id.banner2, "field 'banner2'", AutoFilingRecyclerView.class);
    // The view is fetched untyped and then cast, because the same instance is needed for the
    // fragment field, for btnMode1View and for the listener.
    view = Utils.findRequiredView(source, R.id.btn_mode_1, "field 'btn_mode1' and method 'mode1'");
    target.btn_mode1 = Utils.castView(view, R.id.btn_mode_1, "field 'btn_mode1'", Button.class);
    btnMode1View = view;
    // All DebouncingOnClickListener instances share one enabled flag that is restored on the next
    // main-thread message. Two taps landing in the same frame, say on btn_mode_1 then iv_play, run
    // only mode1.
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
    // The icon and label inside each microphone row are bound as fields; the rows themselves are
    // bound further down only for clicks.
    target.iv_app_mic = Utils.findRequiredViewAsType(source, R.id.iv_app_mic, "field 'iv_app_mic'", ImageView.class);
    target.tv_app_mic = Utils.findRequiredViewAsType(source, R.id.tv_app_mic, "field 'tv_app_mic'", TextView.class);
    target.iv_device_mic = Utils.findRequiredViewAsType(source, R.id.iv_device_mic, "field 'iv_device_mic'", ImageView.class);
    target.tv_device_mic = Utils.findRequiredViewAsType(source, R.id.tv_device_mic, "field 'tv_device_mic'", TextView.class);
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
    // ll_app_mic and ll_device_mic call appMic and deviceMic when tapped. Nothing else about these
    // rows is stored on the fragment, so llAppMicView and llDeviceMicView are the only handles to
    // them.
    view = Utils.findRequiredView(source, R.id.ll_app_mic, "method 'appMic'");
    llAppMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.appMic();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_device_mic, "method 'deviceMic'");
    llDeviceMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.deviceMic();
      }
    });
    // The btn_point, btn_col, btn_sensitive and btn_bright lookups exist only for their listeners;
    // their descriptions name a method and no field.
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
    // Reading into a local and nulling this.target before anything else makes a repeated unbind
    // throw rather than work on cleared fields.
    MusicModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, fragment code that touches any of these view fields, for example from a late
    // callback, gets null rather than a detached view.
    target.banner1 = null;
    target.banner2 = null;
    target.btn_mode1 = null;
    target.btn_mode2 = null;
    target.iv_app_mic = null;
    target.tv_app_mic = null;
    target.iv_device_mic = null;
    target.tv_device_mic = null;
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

    // Each anonymous listener captured target, so clearing it removes the view's path back to the
    // fragment. The binding's own reference is then dropped as well.
    btnMode1View.setOnClickListener(null);
    btnMode1View = null;
    btnMode2View.setOnClickListener(null);
    btnMode2View = null;
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    ivTopView.setOnClickListener(null);
    ivTopView = null;
    // The microphone rows are reachable only through these two fields, so this is the one place
    // their listeners can be removed.
    llAppMicView.setOnClickListener(null);
    llAppMicView = null;
    llDeviceMicView.setOnClickListener(null);
    llDeviceMicView = null;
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
