/*
 * Finds the password screen's three inputs, toolbar and show-password checkbox by id and stores
 * them on ChangePasswordActivity, then sends btn_confirm clicks to changePassword and btn_forget
 * clicks to onViewClicked. unbind() undoes both steps and throws if called a second time.
 */
package com.welrerio.wifi.activity.User;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the password screen's fields and its confirm and forget buttons. It keeps the two buttons
 * so that unbind() can detach their listeners later.
 */
public class ChangePasswordActivity_ViewBinding implements Unbinder {
    private ChangePasswordActivity target;
    private View confirmButtonView;
    private View forgetButtonView;

    public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
        this.target = target;
        target.et_old_password = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'et_old_password'", EditText.class);
        target.et_new_password = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'et_new_password'", EditText.class);
        target.et_new_password2 = Utils.findRequiredViewAsType(source, R.id.et_new_password2, "field 'et_new_password2'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.cbShowPwd = Utils.findRequiredViewAsType(source, R.id.cb_show_pwd, "field 'cbShowPwd'", CheckBox.class);
        // These buttons are click targets only, not fields. If the layout lacks the id, the lookup
        // throws with this description naming the handler.
        View view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'changePassword'");
        this.confirmButtonView = view;
        // DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it,
        // so a fast double tap sends a single update request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_forget, "method 'onViewClicked'");
        this.forgetButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.et_old_password = null;
        target.et_new_password = null;
        target.et_new_password2 = null;
        target.toolbar = null;
        target.cbShowPwd = null;
        // Removing the listeners stops the views from keeping the activity reachable through the
        // anonymous classes.
        this.confirmButtonView.setOnClickListener(null);
        this.confirmButtonView = null;
        this.forgetButtonView.setOnClickListener(null);
        this.forgetButtonView = null;

    }
}
