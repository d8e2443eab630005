/*
 * Changes the logged-in user's password and also offers a forgotten-password request. Confirm
 * first checks the three fields locally, then sends both passwords through PasswordEncoder to the
 * server. After the success dialog the screen returns RESULT_OK, and AccountManageActivity answers
 * that by clearing the local session. The forget button calls forgetPassword for the stored
 * login's userEmail and reports the outcome in a dialog.
 */
package com.welrerio.wifi.activity.User;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;
import utils.PasswordEncoder;
import text.PasswordValidator;
import app.scene.WebServiceClient;
import app.util.AppPrefs;

public class ChangePasswordActivity extends ActivityBase {
    @BindView(R.id.et_new_password)
    EditText et_new_password;
    @BindView(R.id.et_new_password2)
    EditText et_new_password2;
    @BindView(R.id.et_old_password)
    EditText et_old_password;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cb_show_pwd)
    CheckBox cbShowPwd;

    /**
     * The checks run in a fixed order and stop at the first failure: an empty field, then new and
     * repeat differing, then PasswordValidator rejecting the new one. For example, old "a", new
     * "b1" and repeat "b2" show the mismatch message without consulting the validator. Returns
     * true only when every check passes; otherwise the matching message is shown.
     */
    private boolean validateInputs() {
        String oldPassword = this.et_old_password.getText().toString();
        String newPassword = this.et_new_password.getText().toString();
        String  confirmPassword = this.et_new_password2.getText().toString();
        int validationError;
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            validationError = R.string.tips_change_psd_null;
        } else if (!newPassword.equals(confirmPassword)) {
            validationError = R.string.egisterAccount_pwnotMatch;
        } else if (PasswordValidator.isValid(newPassword)) {
            return true;
        } else {
            validationError = R.string.egisterAccount_PasswordCheck2;
        }
        showMessageDialog("", getString(validationError));
        return false;
    }

    private void finishAfterPasswordChanged(boolean isConfirm) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Any success response leads to the confirmation dialog, and closing it finishes with
     * RESULT_OK.
     */
    private void onChangePasswordSuccess(Boolean serverResult) {
        dismissLoading();
        showConfirmDialog("", getString(R.string.tips_change_psd_success), (isConfirm) -> finishAfterPasswordChanged(isConfirm));
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * When checked, all three fields show plain text through HideReturnsTransformationMethod. When
     * unchecked, PasswordTransformationMethod masks them again.
     */
    private void togglePasswordVisibility(CompoundButton buttonView,
            boolean isChecked) {
        if (isChecked) {
            this.et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.et_new_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            return;
        }
        this.et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.et_new_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * The title and the message both follow requestSuccess, and the message's %@ placeholder is
     * replaced with the email the request used.
     */
    private void onForgotPasswordResult(String email, Boolean requestSuccess) {
        dismissLoading();
        String title = requestSuccess ? this.getString(R.string.oginAccount_sentPW) : this.getString(R.string.oginAccount_sentFailed);
        showMessageDialog(title, this.getString(requestSuccess ? R.string.oginAccount_instructionEmail : R.string.oginAccount_existEmail).replace("%@", email));
    }

    @OnClick(R.id.btn_confirm)
    void changePassword() {
        if (validateInputs()) {
            showLoadingWithMessage(getString(R.string.txt_Loading));
            // The repeat field is sent as the new password, which works because validateInputs
            // already made it equal to et_new_password.
            WebServiceClient.updatePassword(
                PasswordEncoder.encode(this.et_old_password.getText().toString()),
                PasswordEncoder.encode(this.et_new_password2.getText().toString()))
                .subscribe(result -> ChangePasswordActivity.this.onChangePasswordSuccess(result), new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException requestErrorException) {
                    ChangePasswordActivity.this.dismissLoading();
                    // For request errors, the error code is used as the dialog title.
                    ChangePasswordActivity.this.showMessageDialog(requestErrorException.getCode() + "", requestErrorException.getMessage());
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        // The checkbox state is applied to all three password fields at once.
        this.cbShowPwd.setOnCheckedChangeListener(
                (buttonView, isChecked) -> togglePasswordVisibility(buttonView, isChecked));
    }

    @OnClick(R.id.btn_forget)
    public void onViewClicked() {
        showLoading();
        // The stored login's userEmail is captured here, so the result dialog names the same
        // address the request used.
        String email = AppPrefs.getInstance().getLoginResponse().userEmail;
        WebServiceClient.forgetPassword(email)
                .subscribe(result -> onForgotPasswordResult(email,result),
                        new RequestErrorCallback() {
                            @Override
                            public void onError(RequestErrorException requestErrorException) {
                                dismissLoading();
                                showMessageDialog(requestErrorException.getCode() + "", requestErrorException.getMessage());
                            }
                        });
    }
}
