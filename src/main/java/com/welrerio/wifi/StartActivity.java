/*
 * Launch screen that holds off startup until the user agrees to the policy. onCreate first closes
 * a duplicate launcher copy that is not the task root. It then shows a policy dialog that cannot
 * be cancelled, or starts the app at once if consent was stored earlier. Agreeing stores the flag
 * and takes the same start path: initialize App, save a client id on a background thread, launch
 * the main screen and finish. Disagreeing just finishes. The two underlined links in the dialog
 * open the agreement and the policy in ActivityWeb.
 */
package com.welrerio.wifi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.DsBridge.WebPages;
import com.welrerio.wifi.Common.App;

import app.util.AppPrefs;
import app.core.ActionIntentFactory;

public class StartActivity extends ActivityBase {

    private void goToMain() {
        // Finishing after the launch keeps this screen out of the back stack.
        ActionIntentFactory.launch(this);
        this.finish();
    }

    private void startApp() {
        // initialize runs on the main thread before the client-id thread starts. That thread then
        // runs alongside the launch of the main screen.
        App.getInstance().initialize();
        (new Thread(
                ()->saveClientId()
        )).start();
        goToMain();
    }

    /**
     * The id is built only when none is stored, so it is computed once. It is the android_id
     * setting followed directly by Build.SERIAL.
     */
    private void saveClientId() {
        String clientId = AppPrefs.getInstance().getString("CLIENT_ID", "");
        if (TextUtils.isEmpty(clientId)) {
            String str1 = Settings.System.getString(this.getContentResolver(), "android_id");
            String str2 = Build.SERIAL;
            AppPrefs.getInstance().saveString("CLIENT_ID", str1 + str2);
        }
    }

    private void onUserAgreementClick(View v){
        openUserAgreement();
    }
    private void onPrivacyPolicyClick(View v){
        openPrivacyPolicy();
    }

    private void onAgreeClick(DialogInterface dialog, int which){
        AppPrefs.getInstance().saveBoolean("agreePolicy", true);
        startApp();
    }

    private void onDisagreeClick(DialogInterface dialog, int which){
        finish();
    }

    private void showPolicyDialog(){
        View panel = View.inflate(StartActivity.this, R.layout.dialog_policy, null);

        TextView uaTv = (TextView) panel.findViewById(R.id.btn_user_agreement);
        TextView ppTv = (TextView) panel.findViewById(R.id.btn_privacy_policy);

        uaTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        ppTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        uaTv.setOnClickListener(v->onUserAgreementClick(v));
        ppTv.setOnClickListener(v->onPrivacyPolicyClick(v));

        // Because the dialog cannot be cancelled, Back and outside taps do nothing; only agree or
        // disagree leave it.
        new AlertDialog.Builder(this)
                .setView(panel)
                .setCancelable(false)
                .setPositiveButton(App.getResourceString(R.string.str_agree), (dialog1, which) -> onAgreeClick(dialog1, which))
                .setNegativeButton(App.getResourceString(R.string.str_disagree), (dialog1, which) -> onDisagreeClick(dialog1, which))
                .show();
    }

    void openPrivacyPolicy() {
        Intent intent = new Intent(this.context, ActivityWeb.class);
        intent.putExtra("Title", getString(R.string.str_tvcheckbox3));
        intent.putExtra("Url", WebPages.url("http://brand.example/privacy/"));
        this.startActivity(intent);
    }

    void openUserAgreement() {
        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra("Title", getString(R.string.str_tvcheckbox1));
        intent.putExtra("Url", WebPages.url("https://faq.vendor.example:14489/user/agreement"));
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start);
        // A copy that is not the task root but was started by the launcher's MAIN intent finishes
        // right away. Tapping the icon then returns to the running task instead of repeating
        // startup.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // The default of false means a first run always shows the policy dialog.
        boolean agreePolicy = AppPrefs.getInstance().getBoolean("agreePolicy", false);

        if(!agreePolicy){
            showPolicyDialog();
        }else{
            this.startApp();
        }

    }
}
