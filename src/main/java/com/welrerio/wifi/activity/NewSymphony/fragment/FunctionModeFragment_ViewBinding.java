/*
 * Binds FunctionModeFragment's two seek bars, its circle menu and its root layout from the
 * inflated view, with no click handlers. Each lookup throws if the id is missing or the view has
 * another class. unbind nulls those four fields and throws IllegalStateException when called a
 * second time.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.view.View;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.NewSymphony.view.CircleMenu;

import butterknife.internal.Utils;

public class FunctionModeFragment_ViewBinding implements Unbinder {
    private FunctionModeFragment target;

    public FunctionModeFragment_ViewBinding(FunctionModeFragment target2, View source) {
        this.target = target2;
        target2.sb_light = Utils.findRequiredViewAsType(source, R.id.sb_light, "field 'sb_light'", SeekBar.class);
        target2.sb_speed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sb_speed'", SeekBar.class);
        target2.cm = Utils.findRequiredViewAsType(source, R.id.cm, "field 'cm'", CircleMenu.class);
        target2.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        FunctionModeFragment target2 = this.target;
        if (target2 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so a repeated unbind reaches the guard above and throws.
        this.target = null;
        target2.sb_light = null;
        target2.sb_speed = null;
        target2.cm = null;
        target2.root = null;
    }
}
