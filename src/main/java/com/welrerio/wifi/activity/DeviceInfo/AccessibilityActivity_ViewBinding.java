/*
 * Attaches AccessibilityActivity's view fields by resolving each ID in the source view with
 * ButterKnife's Utils, which fails when a view is missing or has the wrong type, and routes taps
 * on ll_cct to setCCT. unbind nulls every field and detaches that listener; it works once, and a
 * second call throws IllegalStateException.
 */
package com.welrerio.wifi.activity.DeviceInfo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccessibilityActivity_ViewBinding implements Unbinder {
    private AccessibilityActivity target;

    /**
     * Kept so unbind can remove the click listener set on it.
     */
    private View cctView;

    public AccessibilityActivity_ViewBinding(AccessibilityActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_cct_status = Utils.findRequiredViewAsType(source, R.id.tv_cct_status, "field 'tv_cct_status'", TextView.class);
        target.tv_cct_tips = Utils.findRequiredViewAsType(source, R.id.tv_cct_tips, "field 'tv_cct_tips'", TextView.class);
        // rootView is a plain View field, so no type check is needed.
        target.rootView = Utils.findRequiredView(source, R.id.ll_root, "field 'rootView'");
        target.ll_all_assist = Utils.findRequiredViewAsType(source, R.id.ll_all_assist, "field 'll_all_assist'", LinearLayout.class);
        target.ll_all_cct = Utils.findRequiredViewAsType(source, R.id.ll_all_cct, "field 'll_all_cct'", LinearLayout.class);
        target.sc_assist = Utils.findRequiredViewAsType(source, R.id.sc_assist, "field 'sc_assist'", SwitchCompat.class);

        // The description names the bound method for the error raised if ll_cct is absent.
        cctView = Utils.findRequiredView(source, R.id.ll_cct, "method 'setCCT'");
        // DebouncingOnClickListener collapses rapid repeated taps into a single setCCT call.
        cctView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setCCT();
            }
        });
    }

    @Override
    public void unbind() {
        AccessibilityActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first so a later unbind hits the null check above.
        this.target = null;

        target.toolbar = null;
        target.tv_name = null;
        target.tv_cct_status = null;
        target.tv_cct_tips = null;
        target.rootView = null;
        target.ll_all_assist = null;
        target.ll_all_cct = null;
        target.sc_assist = null;

        cctView.setOnClickListener(null);
        cctView = null;
    }
}
