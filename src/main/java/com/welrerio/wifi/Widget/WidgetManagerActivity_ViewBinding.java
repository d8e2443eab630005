/*
 * Connects WidgetManagerActivity's bound fields and button handlers to views in the given source
 * view, and clears them again on unbind. The constructor looks up each required view and assigns
 * it to the target. The confirm and cancel buttons also get click listeners that call the target's
 * confirm and cancel methods. unbind nulls those fields and listeners and can run only once.
 */
package com.welrerio.wifi.Widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WidgetManagerActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which lets a second call detect that the bindings are already
     * cleared.
     */
    private WidgetManagerActivity target;
    /**
     * The two clickable views are kept only so unbind can remove their listeners.
     */
    private View confirmView;
    private View cancelView;

    public WidgetManagerActivity_ViewBinding(final WidgetManagerActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType fails with the given description when the id is missing from the
        // layout or the view has another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_widget_update_listView1, "field 'recyclerView'", RecyclerView.class);
        target._tvNoDev = Utils.findRequiredViewAsType(source, R.id.activity_widget_update_tvNoDev, "field '_tvNoDev'", TextView.class);
        target._loadingView = Utils.findRequiredView(source, R.id.activity_widget_update_Layoutloadding, "field '_loadingView'");
        View confirmButtonView = Utils.findRequiredView(source, R.id.activity_widget_update_btnConfirm, "field 'btn_confirm' and method 'confirm'");
        target.btn_confirm = Utils.castView(confirmButtonView, R.id.activity_widget_update_btnConfirm, "field 'btn_confirm'", Button.class);
        this.confirmView = confirmButtonView;
        // ButterKnife's debouncing listener ignores repeat clicks that arrive before the pending
        // one is handled, which limits double confirms.
        confirmButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirm();
            }
        });
        View cancelButtonView = Utils.findRequiredView(source, R.id.activity_widget_update_btnCancel, "field 'btn_cancel' and method 'cancel'");
        target.btn_cancel = Utils.castView(cancelButtonView, R.id.activity_widget_update_btnCancel, "field 'btn_cancel'", Button.class);
        this.cancelView = cancelButtonView;
        cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        WidgetManagerActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.recyclerView = null;
            target._tvNoDev = null;
            target._loadingView = null;
            target.btn_confirm = null;
            target.btn_cancel = null;
            this.confirmView.setOnClickListener(null);
            this.confirmView = null;
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
        }
    }
}
