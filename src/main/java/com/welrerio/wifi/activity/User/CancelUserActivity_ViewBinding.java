/*
 * Connects CancelUserActivity's layout to its four view fields and sends clicks on the
 * verification-code button to onBtnGetVerifyCodeClicked, passing the clicked view along. unbind()
 * clears the fields and the single listener, and it may run only once.
 */
package com.welrerio.wifi.activity.User;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.al.open.SplitEditTextView;
import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CancelUserActivity_ViewBinding implements Unbinder {
    private CancelUserActivity target;
    private View getCodeButtonView;

    public CancelUserActivity_ViewBinding(final CancelUserActivity target, View source) {
        this.target = target;
        // The button is both a field and a click target, so one lookup serves both uses. If the
        // layout lacks the id, the lookup throws with this description.
        View view = Utils.findRequiredView(source, R.id.btn_getVerificationCode, "field 'btn_getVerificationCode' and method 'onBtnGetVerifyCodeClicked'");
        target.btn_getVerificationCode = Utils.castView(view, R.id.btn_getVerificationCode, "field 'btn_getVerificationCode'", Button.class);
        this.getCodeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnGetVerifyCodeClicked(v);
            }
        });
        target.tv_getVerificationCodeTips = Utils.findRequiredViewAsType(source, R.id.tv_getVerificationCodeTips, "field 'tv_getVerificationCodeTips'", TextView.class);
        target.set_verificationCode = Utils.findRequiredViewAsType(source, R.id.set_verificationCode, "field 'set_verificationCode'", SplitEditTextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        CancelUserActivity target = this.target;
        // A null target means unbind has already run, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.btn_getVerificationCode = null;
        target.tv_getVerificationCodeTips = null;
        target.set_verificationCode = null;
        target.toolbar = null;
        this.getCodeButtonView.setOnClickListener(null);
        this.getCodeButtonView = null;

    }
}
