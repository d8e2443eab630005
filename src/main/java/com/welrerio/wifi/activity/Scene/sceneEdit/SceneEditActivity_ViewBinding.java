/*
 * Wires the scene editing screen's views into fields of a SceneEditActivity and routes taps on six
 * views to its methods, using ButterKnife's required-view lookups and debouncing click listeners.
 * The base binding's constructor runs first, then this one fills the activity's fields and
 * listeners. Each clickable view is kept in a private field so unbind can detach its listener
 * later. unbind works only once: it clears the target reference first, so a second call throws
 * IllegalStateException, then nulls every bound field and listener before handing off to the base
 * class.
 */
package com.welrerio.wifi.activity.Scene.sceneEdit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity_ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public class SceneEditActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity whose fields this binding fills; set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private SceneEditActivity target;

  /**
   * This and the view fields below are held only so unbind can remove their click listeners.
   */
  private View rlMenuView;

  private View addSceneFabView;

  private View addSceneView;

  private View batchSetSceneView;

  private View renameView;

  private View applyUserPermissionStoreView;

  public SceneEditActivity_ViewBinding(SceneEditActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredView throws if the id is absent from the inflated layout, so a layout missing
    // any of these views fails at bind time instead of later.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.tv_default = Utils.findRequiredViewAsType(source, R.id.tv_default, "field 'tv_default'", TextView.class);
    target.iv_custom = Utils.findRequiredViewAsType(source, R.id.iv_custom, "field 'iv_custom'", CircleImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_no_item = Utils.findRequiredViewAsType(source, R.id.tv_no_item, "field 'tv_no_item'", TextView.class);
    target.lv_scene = Utils.findRequiredViewAsType(source, R.id.lv_scene, "field 'lv_scene'", ListView.class);
    // rl_menu is both stored as a field and made clickable, so one lookup serves both uses, and
    // the description string names both for the error message.
    View view = Utils.findRequiredView(source, R.id.rl_menu, "field 'rl_menu' and method 'hideMenu'");
    target.rl_menu = Utils.castView(view, R.id.rl_menu, "field 'rl_menu'", RelativeLayout.class);
    rlMenuView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls hideMenu
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.hideMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_scene, "field 'btn_add_scene' and method 'showMenu'");
    target.btn_add_scene = Utils.castView(view, R.id.btn_add_scene, "field 'btn_add_scene'", FloatingActionButton.class);
    addSceneFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.showMenu();
      }
    });
    target.ll_01 = Utils.findRequiredViewAsType(source, R.id.ll01, "field 'll_01'", LinearLayout.class);
    target.ll_02 = Utils.findRequiredViewAsType(source, R.id.ll02, "field 'll_02'", LinearLayout.class);
    // btn_scene, btn_batch, layout_rename and fl_icon are click targets only; no activity field
    // receives them.
    view = Utils.findRequiredView(source, R.id.btn_scene, "method 'addScene'");
    addSceneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.addScene();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_batch, "method 'batchSetScene'");
    batchSetSceneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.batchSetScene();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_rename, "method 'rename'");
    renameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.rename();
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_icon, "method 'applyUserPermissionStore'");
    applyUserPermissionStoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.applyUserPermissionStore();
      }
    });
  }

  @Override
  public void unbind() {
    SceneEditActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before anything is released so any later unbind fails on the check above.
    this.target = null;

    target.root = null;
    target.tv_default = null;
    target.iv_custom = null;
    target.tv_name = null;
    target.tv_no_item = null;
    target.lv_scene = null;
    target.rl_menu = null;
    target.btn_add_scene = null;
    target.ll_01 = null;
    target.ll_02 = null;

    // The anonymous listeners capture the activity, so removing them stops the views from keeping
    // it reachable.
    rlMenuView.setOnClickListener(null);
    rlMenuView = null;
    addSceneFabView.setOnClickListener(null);
    addSceneFabView = null;
    addSceneView.setOnClickListener(null);
    addSceneView = null;
    batchSetSceneView.setOnClickListener(null);
    batchSetSceneView = null;
    renameView.setOnClickListener(null);
    renameView = null;
    applyUserPermissionStoreView.setOnClickListener(null);
    applyUserPermissionStoreView = null;

    // Base unbind runs last, after this class's own references are released.
    super.unbind();
  }
}
