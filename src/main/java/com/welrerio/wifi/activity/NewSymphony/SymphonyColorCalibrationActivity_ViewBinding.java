/*
 * Binds the calibration activity's views and click handlers. The constructor looks up each view in
 * source, casts it to its field type and stores it in the activity, and wires the prev, next and
 * complete buttons to the activity's click methods through debouncing listeners. It keeps those
 * three button views so unbind can detach their listeners after clearing the activity's fields.
 * Calling unbind a second time throws.
 */
package com.welrerio.wifi.activity.NewSymphony;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SymphonyColorCalibrationActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as already cleared.
     */
    private SymphonyColorCalibrationActivity target;

    /**
     * Kept apart from the activity's fields because unbind nulls those fields but still has to
     * remove these listeners.
     */
    private View btnPrevView;
    private View btnNextView;
    private View btnCompleteView;

    public SymphonyColorCalibrationActivity_ViewBinding(final SymphonyColorCalibrationActivity target, View source) {
        this.target = target;

        View view;
        // Utils.findRequiredView throws with this description if the id is not in the layout.
        view = Utils.findRequiredView(source, R.id.btn_prev, "field 'btn_prev' and method 'onBtnPrevClick'");
        target.btn_prev = Utils.castView(view, R.id.btn_prev, "field 'btn_prev'", Button.class);
        btnPrevView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // cannot advance the step twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBtnPrevClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onBtnNextClick'");
        target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
        btnNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBtnNextClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_complete, "field 'btn_complete' and method 'onBtnCompleteClick'");
        target.btn_complete = Utils.castView(view, R.id.btn_complete, "field 'btn_complete'", Button.class);
        btnCompleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBtnCompleteClick(clicked);
            }
        });
        // These views get no click handler, so only the field is set and no view reference is
        // kept.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rg_color = Utils.findRequiredViewAsType(source, R.id.rg_color, "field 'rg_color'", RadioGroup.class);
        target.rb_red = Utils.findRequiredViewAsType(source, R.id.rb_red, "field 'rb_red'", RadioButton.class);
        target.rb_green = Utils.findRequiredViewAsType(source, R.id.rb_green, "field 'rb_green'", RadioButton.class);
        target.rb_blue = Utils.findRequiredViewAsType(source, R.id.rb_blue, "field 'rb_blue'", RadioButton.class);
    }

    @Override
    public void unbind() {
        SymphonyColorCalibrationActivity target = this.target;
        // A second unbind finds target already null and throws here.
        if(target==null)throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.btn_prev=null;
        target.btn_next=null;
        target.btn_complete=null;
        target.toolbar=null;
        target.rg_color=null;
        target.rb_red=null;
        target.rb_green=null;
        target.rb_blue=null;

        // Removing the listeners stops the buttons from holding a reference to the unbound
        // activity.
        btnPrevView.setOnClickListener(null);
        btnPrevView=null;
        btnNextView.setOnClickListener(null);
        btnNextView=null;
        btnCompleteView.setOnClickListener(null);
        btnCompleteView=null;
    }
}
