/*
 * Fills BaseActivity's toolbar field from a root view and clears it again on unbind. The lookup is
 * optional, so toolbar stays null when the layout has no R.id.toolbar.
 */
package com.welrerio.wifi.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.Utils;

public class BaseActivity_ViewBinding implements Unbinder {
    private BaseActivity target;

    public BaseActivity_ViewBinding(BaseActivity target, View view) {
        this.target = target;
        target.toolbar = Utils.findOptionalViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
    }
}
