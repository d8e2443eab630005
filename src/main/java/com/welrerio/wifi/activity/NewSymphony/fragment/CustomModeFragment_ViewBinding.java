/*
 * Binds CustomModeFragment's list view and root layout, and wires the add view's click to add()
 * through a debounced listener, so a quick double tap opens the editor only once. Each view is
 * looked up in the inflated fragment view, and a missing id or a view of the wrong class throws.
 * unbind nulls the two fields and removes the click listener, and a second call throws
 * IllegalStateException.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CustomModeFragment_ViewBinding implements Unbinder {
    private CustomModeFragment target;
    private View viewAdd;

    public CustomModeFragment_ViewBinding(final CustomModeFragment target, View source) {
        this.target = target;
        target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
        target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LinearLayout.class);
        View view = Utils.findRequiredView(source, R.id.add, "method 'add'");
        this.viewAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // DebouncingOnClickListener
            public void doClick(View v) {
                target.add();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        CustomModeFragment target2 = this.target;
        if (target2 == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target2.lv = null;
        target2.ll_root = null;
        // The listener is removed so that the view no longer holds the fragment through it.
        this.viewAdd.setOnClickListener(null);
        this.viewAdd = null;
    }
}
