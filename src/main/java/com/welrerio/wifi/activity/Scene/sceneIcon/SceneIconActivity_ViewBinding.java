/*
 * Binds the icon grid's RecyclerView into SceneIconActivity and releases it on unbind; a second
 * unbind throws because the target reference is cleared first.
 */
package com.welrerio.wifi.activity.Scene.sceneIcon;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity_ViewBinding;

public class SceneIconActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SceneIconActivity target;

  public SceneIconActivity_ViewBinding(SceneIconActivity target, View source) {
    super(target, source);

    this.target = target;

    // Throws at bind time if the layout has no view with id rv.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SceneIconActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rv = null;

    super.unbind();
  }
}
