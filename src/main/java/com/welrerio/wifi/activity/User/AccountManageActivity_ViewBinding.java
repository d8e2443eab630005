/*
 * Connects AccountManageActivity's layout to its fields and click handlers. The constructor looks
 * up each required view by id, stores it on the activity, and wires four clickable views to
 * changeServer, changePassword, deleteAccount and showLogoutDialog. unbind() reverses this once,
 * and a second call throws.
 */
package com.welrerio.wifi.activity.User;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds views and click handlers into AccountManageActivity. It keeps each clicked view so that
 * unbind() can detach its listener later.
 */
public class AccountManageActivity_ViewBinding implements Unbinder {
    private AccountManageActivity target;
    private View changeServerView;
    private View changePasswordView;
    private View deleteAccountView;
    private View logoutView;

    public AccountManageActivity_ViewBinding(final AccountManageActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
        target.tv_region = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tv_region'", TextView.class);
        // ll_region is both a field and a click target, so it is looked up once as a plain View
        // and then cast. The description string names both uses and appears in the exception if
        // the layout lacks the id.
        View view = Utils.findRequiredView(source, R.id.ll_region, "field 'll_region' and method 'changeServer'");
        target.ll_region = Utils.castView(view, R.id.ll_region, "field 'll_region'", LinearLayout.class);
        this.changeServerView = view;
        // DebouncingOnClickListener ignores clicks that arrive before the main thread runs its
        // re-enable step, so a fast double tap does not start the same child screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeServer();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_change_password, "method 'changePassword'");
        this.changePasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changePassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_delete_account, "method 'deleteAccount'");
        this.deleteAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteAccount();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_logout, "method 'showLogoutDialog'");
        this.logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showLogoutDialog();
            }
        });
    }

    @Override
    public void unbind() {
        AccountManageActivity target = this.target;
        // target also serves as the bound flag. It is null only after unbind, so a second unbind
        // fails instead of running again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.tv_username = null;
        target.tv_region = null;
        target.ll_region = null;
        // The listeners are removed so the views no longer hold the anonymous classes that
        // reference the activity.
        this.changeServerView.setOnClickListener(null);
        this.changeServerView = null;
        this.changePasswordView.setOnClickListener(null);
        this.changePasswordView = null;
        this.deleteAccountView.setOnClickListener(null);
        this.deleteAccountView = null;
        this.logoutView.setOnClickListener(null);
        this.logoutView = null;

    }
}
