/*
 * Drives the Alexa account-linking screen. onCreate either shows a result passed in through the
 * intent or fetches link data from the back end, and onAlexaUrlLoaded stores that data in fields
 * before choosing between the result view and the bind prompt. The bind, rebind and retry buttons
 * all go through openAlexaSkill, which relies on deepLinkUrl, webLinkUrl and authState having been
 * set by that fetch. The web fallback reports back through onActivityResult. Unlinking runs a
 * confirm dialog, then the unlinkAlexa request, then either onUnbindResult or UnbindErrorHandler.
 */
package com.welrerio.wifi.activity.DsBridge.BindToThird;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.activity.DsBridge.WebPages;
import com.welrerio.wifi.WebService.Models.AlexaRequest;
import com.welrerio.wifi.WebService.Models.AlexaUrlResponse;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.scene.WebServiceClient;

import app.util.AppPrefs;

import callback.RequestErrorCallback;

/*
 * This activity shows an Alexa binding status to the user,
 * with various relevant options:
 * - it opens a URL which opens the Alexa skill
 * - it checks with back-end if a user has the skill, and what action the current button click will do
 * - if the activity was started with a skill name, it shows the status of this attempt at the binding
 */

public class BindToAlexaActivity extends ActivityBase {
    // Layouts and state of the current binding
    LinearLayout bindLayout;
    /**
     * Only assigned inside showBindResult, so it is null until a result has been shown.
     */
    LinearLayout bindResultLayout;
    /**
     * Set from the intent extra or the back-end response, and reused by onActivityResult when the
     * web flow returns.
     */
    private String skillName;
    /**
     * State value from the back end, forwarded to ShowWebActivity as the "state" extra.
     */
    private String authState;

    // URLs for binding
    static String deepLinkUrl;
    /**
     * Both URLs are static, so every instance shares them and they outlive this activity until the
     * next response overwrites them.
     */
    static String webLinkUrl;

    /**
     * This method shows the binding result.
     * @param result success or not
     * @param skillName skill name
     */
    private void showBindResult(boolean result, String skillName) {
        // Hides the prompt layout first so that the result layout takes its place; the same views
        // are looked up again on every call, replacing earlier listeners.
        bindLayout.setVisibility(View.GONE);
        final ImageView ivResult = (ImageView) findViewById(R.id.iv_bind_result);
        final TextView tvResult = (TextView) findViewById(R.id.tv_bind_result);
        final Button btnRebind = (Button) findViewById(R.id.btn_rebind);
        final Button btnUnbind = (Button) findViewById(R.id.btn_unbind);
        bindResultLayout = (LinearLayout) findViewById(R.id.ll_bind_result);
        bindResultLayout.setVisibility(View.VISIBLE);

        final TextView tvBindTips = (TextView) findViewById(R.id.tv_bind_tips);
        final TextView tvBindInAlexa = (TextView) findViewById(R.id.tv_bind_in_alexa);

        btnRebind.setOnClickListener(this::onRebindClick);
        btnUnbind.setOnClickListener(view -> onUnbindClick(skillName, view));

        if (result) {
            String _resultStr = getString(R.string.str_alexa_set_success);

            String appName = getString(R.string.app_name);
            String userName = AppPrefs.getInstance().getLoginResponse().userName;
            // Each "{appname}", "{skillname}" and "{account}" token in the template is replaced;
            // String.replace throws NullPointerException if skillName or the stored userName is
            // null.
            String title = _resultStr.replace("{appname}", appName).replace("{skillname}", skillName).replace("{account}", userName);
            String tips = getString(R.string.str_rebind_tips).replace("{skillname}", skillName);

            ivResult.setImageResource(R.drawable.alexa_success);
            tvResult.setText(title);
            btnRebind.setText(R.string.btn_rebind);
            btnUnbind.setVisibility(View.VISIBLE);

            tvBindInAlexa.setText(R.string.str_bind_in_alexa);
            tvBindInAlexa.setVisibility(View.VISIBLE);
            LoginResponse resp = AppPrefs.getInstance().getLoginResponse();
            // The login response is read once here and captured by the listener, so a later change
            // to the stored login is not seen by this click.
            tvBindInAlexa.setOnClickListener(view -> onViewInAlexaClick(resp, view));

            tvBindTips.setVisibility(View.VISIBLE);
            tvBindTips.setText(tips);
        } else {
            String _resultStr = getString(R.string.str_alexa_set_failed);

            String appName = getString(R.string.app_name);
            String userName = AppPrefs.getInstance().getLoginResponse().userName;
            String title = _resultStr.replace("{appname}", appName).replace("{skillname}", skillName).replace("{account}", userName);

            ivResult.setImageResource(R.drawable.alexa_error);
            tvResult.setText(title);
            // On failure the rebind button becomes a retry that still calls openAlexaSkill, and
            // the unbind button and tips are hidden.
            btnRebind.setText(R.string.remote_ReTry);
            btnUnbind.setVisibility(View.GONE);

            tvBindTips.setVisibility(View.GONE);
            tvBindInAlexa.setVisibility(View.VISIBLE);
            // In the failure case the same text view opens the FAQ page instead of the Alexa
            // account page.
            tvBindInAlexa.setOnClickListener(this::onFaqClick);
        }
    }

    private void showBindPrompt() {
        final Button btnBind = (Button) findViewById(R.id.btn_tobind);
        final TextView tvBindInAlexa = (TextView) findViewById(R.id.tv_bind_inalexa);
        bindLayout.setVisibility(View.VISIBLE);
        btnBind.setOnClickListener(this::onBindClick);
        LoginResponse resp = AppPrefs.getInstance().getLoginResponse();
        tvBindInAlexa.setOnClickListener(view -> onBindInAlexaClick(resp, view));
    }

    private boolean isAlexaAppInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, which is
            // the only path that returns false.
            getApplicationContext().getPackageManager().getPackageInfo("com.amazon.dee.app", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void onFaqClick(View v) {
        openUrl(WebPages.url("http://faq.vendor.example:8089/faqIndex.html?contentUniID=f7e9e9665ccf4b17bf97611b4b49f9c2"));
    }

    private void onRebindClick(View v) {
        openAlexaSkill();
    }

    private void onUnbindConfirmed(boolean confirm) {
        // Finishes whichever button the user chose.
        finish();
    }

    private void onUnbindResult(String skillName, Boolean result) {
        dismissLoading();
        if (result) {
            String title = "";
            // After a successful unlink, closing this dialog ends the activity through
            // onUnbindConfirmed.
            showConfirmDialog(title, getString(R.string.str_unbind_true), this::onUnbindConfirmed);
        } else {
            String title = "";
            // Same message that UnbindErrorHandler shows, so a false result and a request error
            // look identical to the user.
            String message = getString(R.string.str_unbind_error).replace("{skillname}", skillName);
            showMessageDialog(title, message);
        }
    }

    private void onDeauthorizeConfirmed(String skillName, boolean confirm) {
        // Cancel does nothing; only a confirmed choice starts the loading indicator and the unlink
        // request.
        if (confirm) {
            showLoading();
            WebServiceClient.unlinkAlexa()
                    .subscribe((b) -> onUnbindResult(skillName, b), new UnbindErrorHandler(this, skillName));
        }
    }

    private void onUnbindClick(String skillName, View v) {
        showCustomYesNoDialog(getString(R.string.str_deauthorize_title), getString(R.string.str_deauthorize_content),
                getString(R.string.str_confirm), getString(R.string.str_cancel), (b) -> onDeauthorizeConfirmed(skillName, b));
    }

    private void onViewInAlexaClick(LoginResponse userInfo, View v) {
        // The account email is appended after the string that WebPages.url returns, followed by
        // the fixed webType parameter; onBindInAlexaClick builds the same URL.
        String url = WebPages.url("http://faq.vendor.example:8089/wifi/alexa?fromApp=LiteWRX&accountEmail=") + userInfo.userEmail
                + "&webType=Android";
        openUrl(url);
    }

    private void onBindClick(View v) {
        openAlexaSkill();
    }

    private void onBindInAlexaClick(LoginResponse userInfo, View v) {
        String url = WebPages.url("http://faq.vendor.example:8089/wifi/alexa?fromApp=LiteWRX&accountEmail=") + userInfo.userEmail
                + "&webType=Android";
        openUrl(url);
    }

    private void onBackClick(View v) {
        finish();
    }


    private void onAlexaUrlLoaded(AlexaUrlResponse responseBody) {
        dismissLoading();

        // All fields are stored before any view is chosen, because the button handlers read them
        // later through openAlexaSkill.
        boolean isBind = responseBody.bind;
        deepLinkUrl = responseBody.appLinkUrl;
        webLinkUrl = responseBody.webLinkUrl;
        skillName = responseBody.skillName;
        authState = responseBody.state;

        if (isBind) {
            showBindResult(isBind, skillName);
        } else {
            // With no deep link the failure view is shown, and the prompt below is then made
            // visible as well.
            if (TextUtils.isEmpty(deepLinkUrl)) {
                showBindResult(false, skillName);
            }
            showBindPrompt();
        }
    }

    // Open amazon skills page (run the link)
    // If Amazon app exists, run it directly;
    // if not, run a web view
    private void openAlexaSkill() {
        if (isAlexaAppInstalled()) {
            try {
                // The deep link comes from the last back-end response; if it cannot be opened, the
                // exception is printed and the activity stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
                startActivity(intent);
                // Because the activity finishes here, it does not receive the outcome of the Alexa
                // app flow.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(BindToAlexaActivity.this, ShowWebActivity.class);
            intent.putExtra("weburl", webLinkUrl);
            intent.putExtra("state", authState);
            // Request code 111 returns through onActivityResult, which reads the "result" extra.
            startActivityForResult(intent, 111);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the user backing out, leaves the current view unchanged.
        if (resultCode == RESULT_OK) {
            // A missing "result" extra defaults to false and shows the failure view.
            boolean result = data.getBooleanExtra("result", false);
            showBindResult(result, skillName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_to_alexa);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        getSupportActionBar().setTitle("Alexa");

        bindLayout = (LinearLayout) findViewById(R.id.ll_bind_alexa);

        Intent intent = getIntent();
        // A non-null "skillname" extra means the caller already knows the outcome, so no back-end
        // request is made and the link fields keep whatever values they held.
        String skillName = intent.getStringExtra("skillname");
        // if a skill name was passed in, show the binding result
        if (skillName != null) {
            this.skillName = intent.getStringExtra("skillname");
            boolean isBind = intent.getBooleanExtra("bind", false);
            showBindResult(isBind, this.skillName);
        } else {
            // otherwise load the binding URLs from the back-end
            showLoading();
            WebServiceClient.bindToAlexa(new AlexaRequest())
                    .subscribe(this::onAlexaUrlLoaded, new RequestErrorCallback() {
                        private void onDialogConfirmed(boolean confirm) {
                            finish();
                        }

                        @Override
                        public void onError(RequestErrorException e) {
                            dismissLoading();
                            // The "{%@}" token in the error-code string is replaced with the
                            // numeric code; confirming the dialog closes the activity.
                            showConfirmDialog(getString(R.string.error_code).replace("{%@}", e.getCode() + ""), e.getMessage(), this::onDialogConfirmed);
                        }
                    });
        }
    }
}
