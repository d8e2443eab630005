/*
 * Binds each view field of a SceneAdapter row holder to its child view in the row layout, and
 * clears those fields again. The constructor looks up each field by its resource id in the given
 * row view, and Utils.findRequiredViewAsType fails if a view is missing or has the wrong type,
 * naming the field in its message. The target reference doubles as the "still bound" flag, so one
 * binding can be unbound only once.
 */
package com.welrerio.wifi.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.Color16View;

import butterknife.internal.Utils;

public class SceneAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SceneAdapter.ViewHolder target;

  public SceneAdapter$ViewHolder_ViewBinding(SceneAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_action = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'tv_action'", TextView.class);
    target.tv_brightness = Utils.findRequiredViewAsType(source, R.id.tv_brightness, "field 'tv_brightness'", TextView.class);
    target.tv_color = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tv_color'", BorderTextView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
    target.ll_normal = Utils.findRequiredViewAsType(source, R.id.ll_normal, "field 'll_normal'", LinearLayout.class);
    target.ll_custom = Utils.findRequiredViewAsType(source, R.id.ll_custom, "field 'll_custom'", LinearLayout.class);
    // The colour grid and the two text fields below come from the custom-mode ids of the row
    // layout, not ids that match their field names.
    target.colorView = Utils.findRequiredViewAsType(source, R.id.list_item_custom_mode_colorView1, "field 'colorView'", Color16View.class);
    target.tv_mode = Utils.findRequiredViewAsType(source, R.id.list_item_custom_mode_tvModeName, "field 'tv_mode'", TextView.class);
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.list_item_custom_mode_tvModeType, "field 'tv_type'", TextView.class);
  }

  @Override
  public void unbind() {
    SceneAdapter.ViewHolder target = this.target;
    // A second unbind call lands here and throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.tv_action = null;
    target.tv_brightness = null;
    target.tv_color = null;
    target.iv_icon = null;
    target.ll_normal = null;
    target.ll_custom = null;
    target.colorView = null;
    target.tv_mode = null;
    target.tv_type = null;
  }
}
