/*
 * Validates the form and then registers the account with WebServiceClient.registerUser, sending
 * the encoded password and a server code. The server code comes from the region picked on
 * RegionActivity, or from AppConfig if none was picked. On success the region in the response may
 * become the app's region. A confirm dialog then closes the screen and hands the e-mail back to
 * the caller. Tapping the region row opens RegionActivity for a result, and the Nation it returns
 * is stored in the nation field.
 */
package com.welrerio.wifi.activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.Models.RegisterResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;
import config.AppConfig;
import utils.PasswordEncoder;
import text.PasswordValidator;
import app.scene.WebServiceClient;

/**
 * Account creation: e-mail, password twice, server region and the agreement check box. A new
 * account finishes the screen with RESULT_OK and its e-mail in the "email" extra.
 */
public class RegisterActivity extends ActivityBase {
    /**
     * Matched in onActivityResult to pick out the region screen's answer.
     */
    private final int regionRequestCode = 2222;

    Toolbar toolbar;
    RelativeLayout rl_select_region;
    EditText et_email;
    EditText et_psd_1;
    EditText et_psd_2;
    TextView tv_disclaimer;
    TextView tv_region;
    View view_region;
    Button btn_confirm;
    CheckBox cb;
    View root;
    TextView tv_ua_pp;

    /** Region picked on the region screen; until then the app's current region is used. */
    private Nation nation;

    /**
     * Checks run in order: all fields non-empty, a valid e-mail, passwords equal, the validator's
     * rules, then the agreement box. The first failure picks the message.
     */
    private boolean validateInputs() {
        // As on the sign-in screen, only the e-mail is trimmed.
        String email = this.et_email.getText().toString().trim();
        String password = this.et_psd_1.getText().toString();
        String confirmPassword = this.et_psd_2.getText().toString();
        int validationError;
        // Because the checks run in order, an e-mail "abc" with two different passwords gets the
        // invalid-e-mail message, not the mismatch one.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            validationError = R.string.tips_login_null;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            validationError = R.string.tips_register_email_invalid;
        } else if (!password.equals(confirmPassword)) {
            validationError = R.string.egisterAccount_pwnotMatch;
        } else if (!PasswordValidator.isValid(password)) {
            validationError = R.string.egisterAccount_PasswordCheck2;
        } else if (!this.cb.isChecked()) {
            validationError = R.string.tips_register_agree;
        } else {
            return true;
        }
        // One dialog with an empty title, holding only the first failure's message.
        showMessageDialog("", getString(validationError));
        return false;
    }

    void register() {
        if (!validateInputs()) {
            return;
        }
        String email = this.et_email.getText().toString().trim();
        // serverCode is the picked Nation's code when there is one, otherwise the region stored in
        // AppConfig.
        String serverCode = this.nation != null ? this.nation.serverCode : AppConfig.getRegion();
        showLoadingWithMessage(getString(R.string.txt_Loading));
        // The password is encoded the same way as on sign-in, so the account can later be signed
        // in with the same text.
        WebServiceClient.registerUser(email, PasswordEncoder.encode(this.et_psd_1.getText().toString()), serverCode)
                .subscribe(result -> RegisterActivity.this.onRegistered(email, result), new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException requestErrorException) {
                        RegisterActivity.this.dismissLoading();
                        RegisterActivity.this.showMessageDialog(requestErrorException.getCode() + "", requestErrorException.getMessage());
                    }
                });
    }

    /**
     * The account lives on its region's server, so that region becomes the app's region and the
     * sign-in that follows goes there.
     */
    private void onRegistered(String email, RegisterResponse response) {
        dismissLoading();
        // An empty nationCode leaves both the stored region and the server URLs as they were.
        if (!TextUtils.isEmpty(response.nationCode)) {
            AppConfig.setRegion(response.nationCode);
            // Runs only after the new region has been stored.
            App.getInstance().restoreServerUrls();
        }
        // The screen finishes only from the dialog callback; the isConfirm value is ignored, so
        // every call of the callback closes it.
        showConfirmDialog("", getString(R.string.tips_register_success), (isConfirm) -> finishAfterRegister(email));
    }

    private void finishAfterRegister(String email) {
        Intent data = new Intent();
        // LoginActivity reads this same "email" key to fill in its field.
        data.putExtra("email", email);
        setResult(RESULT_OK, data);
        finish();
    }

    void selectRegion() {
        Intent intent = new Intent(this.context, RegionActivity.class);
        intent.putExtra("key", regionRequestCode);
        startActivityForResult(intent, regionRequestCode);
    }

    /** The text beside the check box toggles it too. */
    void disclaimer() {
        // Flips the box's current state, so every tap reverses it.
        this.cb.setChecked(!this.cb.isChecked());
    }

    void showUserAgreemntAndPolicy() {
        showMessageDialog(getString(R.string.register_agreement_title), getString(R.string.register_agreement_text));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == regionRequestCode && resultCode == RESULT_OK && data != null) {
            Nation picked = (Nation) data.getSerializableExtra("nation");
            // A missing or unreadable extra keeps the previous choice.
            if (picked != null) {
                this.nation = picked;
                // The row shows serverName, while the list used the localized name when it had
                // one.
                this.tv_region.setText(picked.serverName);
            }
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        // Until a region is picked, the row shows the region code stored in AppConfig as plain
        // text.
        this.tv_region.setText(AppConfig.getRegion());
    }
}
