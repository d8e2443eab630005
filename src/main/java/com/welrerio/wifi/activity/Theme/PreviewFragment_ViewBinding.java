/*
 * Binds PreviewFragment's views for ButterKnife. The constructor looks up lv and iv in the
 * inflated view and fails if either id is missing or has another type. unbind nulls both fields,
 * and a second unbind throws because target is already null.
 */
package com.welrerio.wifi.activity.Theme;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.Utils;

public class PreviewFragment_ViewBinding implements Unbinder {
    private PreviewFragment target;

    public PreviewFragment_ViewBinding(PreviewFragment target, View source) {
        this.target = target;

        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ExpandableListView.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
    }

    @Override
    public void unbind() {
        PreviewFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lv = null;
        target.iv = null;
    }
}
