/*
 * Connects NewSymphonyActivity's annotated fields and click handlers to the views under a given
 * source view. The constructor looks up each required view by id and assigns it to the target. For
 * each of the eight clickable rows and buttons, it stores the view and installs a debouncing
 * listener that calls the matching activity method. unbind undoes this: it clears the target's
 * view fields, detaches every listener and drops the stored views. The stored view references are
 * kept only so unbind can reach the listeners.
 */
package com.welrerio.wifi.activity.NewSymphony;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

// NewSymphonyActivity 的视图绑定
public class NewSymphonyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private NewSymphonyActivity target;
  private View pointView; // 分布点数RelativeLayout视图
  private View partView; // 分布段数RelativeLayout视图
  private View musicPointView; // 音频点数RelativeLayout视图
  private View musicPartView; // 音频段数RelativeLayout视图
  private View sortingView; // 排序类型RelativeLayout视图
  private View wiringView; // 接线方式RelativeLayout视图
  private View cancelView; // 取消按钮视图
  private View confirmView; // 确认按钮视图

  public NewSymphonyActivity_ViewBinding(final NewSymphonyActivity target, View source) {
    this.target = target;
    View view;

    // The lookup fails if the id is absent or the view has another type; the quoted text names the
    // field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class); // 工具栏
    target.tv_point = Utils.findRequiredViewAsType(source, R.id.tv_point, "field 'tv_point'", TextView.class);
    target.tv_part = Utils.findRequiredViewAsType(source, R.id.tv_part, "field 'tv_part'", TextView.class);
    target.tv_sum = Utils.findRequiredViewAsType(source, R.id.tv_sum, "field 'tv_sum'", TextView.class);
    target.tv_music_point = Utils.findRequiredViewAsType(source, R.id.tv_music_point, "field 'tv_music_point'", TextView.class);
    target.tv_music_part = Utils.findRequiredViewAsType(source, R.id.tv_music_part, "field 'tv_music_part'", TextView.class);
    target.tv_music_sum = Utils.findRequiredViewAsType(source, R.id.tv_music_sum, "field 'tv_music_sum'", TextView.class);
    target.tv_sorting = Utils.findRequiredViewAsType(source, R.id.tv_sorting, "field 'tv_sorting'", TextView.class);
    target.tv_wiring = Utils.findRequiredViewAsType(source, R.id.tv_wiring, "field 'tv_wiring'", TextView.class);
    target.ll_music = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'll_music'", LinearLayout.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'"); // 根布局

    // The quoted text names the handler method in the error raised when the row is missing.
    view = Utils.findRequiredView(source, R.id.rl_point, "method 'point'"); // 分布点数
    pointView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap opens a single
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.point();
      }
    });

    view = Utils.findRequiredView(source, R.id.rl_part, "method 'part'"); // 分布段数
    partView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.part();
      }
    });

    view = Utils.findRequiredView(source, R.id.rl_music_point, "method 'musicPoint'"); // 音频点数
    musicPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.musicPoint();
      }
    });

    view = Utils.findRequiredView(source, R.id.rl_music_part, "method 'musicPart'"); // 音频段数
    musicPartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.musicPart();
      }
    });

    view = Utils.findRequiredView(source, R.id.rl_sorting, "method 'sorting'"); // 排序类型
    sortingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sorting();
      }
    });

    view = Utils.findRequiredView(source, R.id.rl_wiring, "method 'wiring'"); // 接线方式
    wiringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wiring();
      }
    });

    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'"); // 取消按钮
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });

    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirm'"); // 确认按钮
    confirmView = view;
    // A debounced confirm matters here because each confirm sends the settings command once and
    // closes the screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the target's fields be cleared after this.target is set to null.
    NewSymphonyActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing this first makes a second unbind call throw instead of running again.
    this.target = null;

    target.toolbar = null;
    target.tv_point = null;
    target.tv_part = null;
    target.tv_sum = null;
    target.tv_music_point = null;
    target.tv_music_part = null;
    target.tv_music_sum = null;
    target.tv_sorting = null;
    target.tv_wiring = null;
    target.ll_music = null;
    target.root = null;

    // Removing the listeners stops the views from calling into an activity whose fields are now
    // null.
    pointView.setOnClickListener(null);
    pointView = null;
    partView.setOnClickListener(null);
    partView = null;
    musicPointView.setOnClickListener(null);
    musicPointView = null;
    musicPartView.setOnClickListener(null);
    musicPartView = null;
    sortingView.setOnClickListener(null);
    sortingView = null;
    wiringView.setOnClickListener(null);
    wiringView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
