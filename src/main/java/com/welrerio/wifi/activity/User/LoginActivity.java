/*
 * Signs a user in and reports back to whoever opened the screen. The e-mail field starts with the
 * last saved account. The sign-in button checks that both fields are filled, shows a loading
 * dialog and hands the e-mail and encoded password to App.login. Each callback closes the loading
 * dialog, then either finishes the screen with its result or shows the error. The register link
 * and the forgot-password link each start their own request, and the register result can fill in
 * the e-mail field.
 */
package com.welrerio.wifi.activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;
import utils.PasswordEncoder;
import app.scene.WebServiceClient;
import app.util.AppPrefs;

/**
 * Sign-in screen: e-mail and password go to App.login. On success the screen finishes with
 * RESULT_OK and an intent carrying the action it was started with (ACTION_ADD_DEVICE,
 * ACTION_ACCOUNT_INFO, ACTION_MANAGEMENT_DEVICE), so the caller knows what to continue with;
 * started with no action, it answers with no data.
 */
public class LoginActivity extends ActivityBase {
    /**
     * Tags the register screen's answer so onActivityResult can tell it apart from other results.
     */
    private final int registerRequestCode = 1111;

    Toolbar toolbar;
    EditText et_email;
    EditText et_password;

    private void onBackClicked(View v) {
        finish();
    }

    private void login(View v) {
        // Only the e-mail is trimmed, so leading or trailing spaces in the password are sent as
        // part of it.
        String email = this.et_email.getText().toString().trim();
        String password = this.et_password.getText().toString();
        // An empty field stops here with a dialog, so no request or loading dialog is started.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showMessageDialog("", getString(R.string.tips_login_null));
            return;
        }
        // The loading dialog stays up until one of the two callbacks below dismisses it.
        showLoadingWithMessage(getString(R.string.txt_Loading));
        // The password travels encoded, as on the password change screen.
        App.getInstance().login(email, PasswordEncoder.encode(password), new App.LoginCallback() {
            @Override
            public void onSuccess() {
                LoginActivity.this.onLoginSuccess();
            }

            @Override
            public void onError(RequestErrorException requestErrorException) {
                LoginActivity.this.dismissLoading();
                // The dialog title is the error code turned into text and the body is the
                // exception's message.
                LoginActivity.this.showMessageDialog(requestErrorException.getCode() + "", requestErrorException.getMessage());
            }
        });
    }

    private void onLoginSuccess() {
        dismissLoading();
        String action = getIntent().getAction();
        // With no action, the caller gets RESULT_OK with null data; with one, for example
        // ACTION_ADD_DEVICE, it gets a bare Intent holding only that action and no extras.
        setResult(RESULT_OK, action == null ? null : new Intent(action));
        finish();
    }

    private void openRegister(View v) {
        // The register screen answers with the new account's e-mail in its "email" extra.
        startActivityForResult(new Intent(this.context, RegisterActivity.class), registerRequestCode);
    }

    /**
     * A reset mail goes to the address in the e-mail field; both outcomes replace "%@" in the
     * message with it.
     */
    private void forgetPassword(View v) {
        // Only the e-mail is read; the password field plays no part in a reset.
        String email = this.et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showMessageDialog("", getString(R.string.tips_login_email_null));
            return;
        }
        showLoading();
        WebServiceClient.forgetPassword(email)
                .subscribe(result -> onForgotPasswordResult(email, result),
                        new RequestErrorCallback() {
                            @Override
                            public void onError(RequestErrorException requestErrorException) {
                                dismissLoading();
                                showMessageDialog(requestErrorException.getCode() + "", requestErrorException.getMessage());
                            }
                        });
    }

    /**
     * requestSuccess chooses both the title and the body, and the address is put into whichever
     * body is chosen.
     */
    private void onForgotPasswordResult(String email, Boolean requestSuccess) {
        dismissLoading();
        String title = requestSuccess ? this.getString(R.string.oginAccount_sentPW) : this.getString(R.string.oginAccount_sentFailed);
        showMessageDialog(title, this.getString(requestSuccess ? R.string.oginAccount_instructionEmail : R.string.oginAccount_existEmail).replace("%@", email));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new account comes back with its e-mail, which is put in the field for signing in.
        if (requestCode == registerRequestCode && resultCode == RESULT_OK && data != null) {
            this.et_email.setText(data.getStringExtra("email"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.toolbar = findViewById(R.id.toolbar);
        this.et_email = findViewById(R.id.login_et_email);
        this.et_password = findViewById(R.id.login_et_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Up arrow only finishes, so the caller gets the activity's default cancelled result.
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        // The last account signed in with is offered again.
        this.et_email.setText(AppPrefs.getInstance().getString("AccountUserID", ""));
        // Each click listener is set once the views exist; before that the handlers would have no
        // fields to read.
        findViewById(R.id.login_btn_login).setOnClickListener(view -> login(view));
        findViewById(R.id.login_tv_register).setOnClickListener(view -> openRegister(view));
        findViewById(R.id.login_tv_forget).setOnClickListener(view -> forgetPassword(view));
    }
}
