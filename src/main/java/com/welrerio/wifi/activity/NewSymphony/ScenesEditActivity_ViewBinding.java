/*
 * Binds the grid, root and toolbar views of ScenesEditActivity by id into its fields, failing
 * through Utils when a required view is missing. Unbind clears the three fields again.
 */
package com.welrerio.wifi.activity.NewSymphony;

import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.Utils;

public class ScenesEditActivity_ViewBinding implements Unbinder {
  private ScenesEditActivity target;

  public ScenesEditActivity_ViewBinding(ScenesEditActivity target, View source) {
    this.target = target;

    target.gv = Utils.findRequiredViewAsType(source, R.id.gv, "field 'gv'", GridView.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ScenesEditActivity target = this.target;
    // A second unbind throws, since target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gv = null;
    target.root = null;
    target.toolbar = null;
  }
}
