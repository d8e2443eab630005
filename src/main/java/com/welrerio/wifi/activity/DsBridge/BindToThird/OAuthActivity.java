/*
 * Lets one specific calling app obtain an authorization code from this app. onCreate needs extras
 * and a calling activity whose package name and SHA-256 signing-certificate fingerprint match
 * fixed values; otherwise it finishes at once. It then checks for a stored auth token and launches
 * LoginActivity with request code 1 if there is none. The link button checks the token again and
 * calls WebServiceClient.bindToGoogle: success returns the code under AUTHORIZATION_CODE with
 * RESULT_OK. Cancel, the back key and server error 40019 set result -2 with ERROR_TYPE 2 and
 * ERROR_CODE 6.
 */
package com.welrerio.wifi.activity.DsBridge.BindToThird;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.User.LoginActivity;

import app.scene.WebServiceClient;

import app.util.AppPrefs;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Formatter;

public class OAuthActivity extends ActivityBase implements View.OnClickListener {

    private static final String TAG = OAuthActivity.class.getName();

    private Toolbar toolbar;
    private Button btnLink, btnCancel;

    /**
     * 将字节数组转换为大写十六进制，并以冒号分割
     *
     * @param bytes bytes是字节流
     */
    private String bytesToHex(byte[] bytes) {
        // Each byte becomes two hex digits and the whole string is upper-cased at the end, so
        // {0x0a, (byte) 0xff} gives "0A:FF". The last byte is written after the loop so that no
        // trailing colon appears. The array must hold at least one byte, since the last element is
        // read by index.
        Formatter formatter = new Formatter();
        for (int i = 0; i < bytes.length - 1; i++) {
            formatter.format("%02x:", bytes[i]);
        }
        formatter.format("%02x", bytes[bytes.length - 1]);
        return formatter.toString().toUpperCase();
    }

    /**
     * 获取应用签名（返回SHA256）
     *
     * @param context     上下文
     * @param packageName 应用包名
     */
    private String getSignatureSha256(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        //通过包管理器获得指定包名包含签名的包信息
        @SuppressLint("PackageManagerGetSignatures")
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        //取出包信息中的签名
        Signature[] signatures = packageInfo.signatures;
        // Only the first signer's certificate is used: its raw bytes are parsed as X.509, and the
        // DER encoding is hashed with SHA-256 and formatted as colon-separated hex.
        ByteArrayInputStream stream = new ByteArrayInputStream(signatures[0].toByteArray());
        CertificateFactory certificateFactory;
        X509Certificate x509Certificate;
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
            x509Certificate = (X509Certificate) certificateFactory.generateCertificate(stream);
            return bytesToHex(MessageDigest.getInstance("SHA-256").digest(x509Certificate.getEncoded()));
        } catch (CertificateException | NoSuchAlgorithmException e) {
            // A parse or digest failure is logged and yields null, and equalsIgnoreCase in
            // isTrustedCallingApp treats null as a mismatch.
            Log.e(TAG, "Failed to process the certificate", e);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_google);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        btnLink = findViewById(R.id.btn_link);
        btnCancel = findViewById(R.id.btn_cancel);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        btnLink.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tv_title);
        // The oauth_content string is formatted with the app name as its argument.
        String content = getString(R.string.oauth_content, getString(R.string.app_name));
        tvTitle.setText(content);
        //检查是否由受信任的应用调起
        Intent startIntent = getIntent();
        Bundle bundle = startIntent.getExtras();
        // Without extras there is no CLIENT_ID, SCOPE or REDIRECT_URI to read, so the activity
        // closes without setting a result.
        if (bundle == null) {
            finish();
            return;
        }
        // getCallingActivity is non-null only when this activity was started for a result, so
        // plain launches are rejected along with packages that fail the signature check.
        ComponentName componentName = getCallingActivity();
        if (componentName != null && isTrustedCallingApp(componentName)) {

            String clientId = bundle.getString("CLIENT_ID");
            String[] scopes = bundle.getStringArray("SCOPE");
            String redirectUri = bundle.getString("REDIRECT_URI");

            // The three values read above are only logged, not stored; ensureLoggedIn may open
            // LoginActivity, whose outcome arrives in onActivityResult.
            ensureLoggedIn();
            Log.i(TAG, "client id :" + clientId);
            Log.i(TAG, "scopes :" + Arrays.toString(scopes));
            Log.i(TAG, "redirectUri :" + redirectUri);
        } else {
            //返回到调起Activity
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the LoginActivity launch in ensureLoggedIn. A successful login is
        // only logged; the user still has to press the link button.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            Log.i(TAG, "Login succeed.");
        }
    }

    /**
     * Returns true only for the single package name below, compared case-insensitively, when its
     * first signing certificate's SHA-256 fingerprint equals the stored colon-separated value. A
     * package that is not installed is logged and gives false.
     */
    private boolean isTrustedCallingApp(ComponentName componentName) {
        String packageName = componentName.getPackageName();
        if ("com.google.android.googlequicksearchbox".equalsIgnoreCase(packageName)) {
            try {
                //SHA256签名与受信任的指纹一致时才视为可信
                String trustedSHA256Fingerprint = "F0:FD:6C:5B:41:0F:25:CB:25:C3:B5:33:46:C8:97:2F:AE:30:F8:EE:74:11:DF:91:04:80:AD:6B:2D:60:DB:83";
                boolean trusted = trustedSHA256Fingerprint.equalsIgnoreCase(getSignatureSha256(getApplicationContext(), packageName));
                if (trusted) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "No such app is installed", e);
            }
        } else return false;
        return false;
    }

    /**
     * A null or empty token counts as logged out. LoginActivity is then started for a result with
     * request code 1, and false is returned so the caller does not send the request.
     */
    private boolean ensureLoggedIn() {
        if (TextUtils.isEmpty(AppPrefs.getInstance().getAuthToken())) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
        return true;
    }

    private void requestAuthorization() {
        // The loading indicator stays up until finishWithAuthCode or onError dismisses it.
        showLoading();

        //请求绑定第三方账号（谷歌账号），返回授权码AuthCode
        WebServiceClient
                .bindToGoogle()
                .subscribe(this::finishWithAuthCode,
                        new callback.RequestErrorCallback() {
                            @Override
                            public void onError(RequestErrorException error) {
                                //请求授权失败的处理
                                dismissLoading();
                                Intent result = new Intent();
                                // Only code 40019 adds the cancel extras; for other codes the
                                // result intent has no extras. The result -2 is recorded here, but
                                // the activity stays open behind the dialog and delivers it only
                                // when it later finishes.
                                if (error.getCode() == 40019) {
                                    result.putExtra("ERROR_TYPE", 2);
                                    result.putExtra("ERROR_CODE", 6);
                                }
                                OAuthActivity.this.setResult(-2, result);
                                showYesNoDialog("",error.getMessage(),
                                        this::onDialogConfirmed);
                            }

                            private void onDialogConfirmed(boolean success) {
                                //确认提示框后执行
                            }
                        });
    }

    /**
     * The code from the binding request goes back to the caller under AUTHORIZATION_CODE with
     * RESULT_OK. The loading indicator is dismissed before finishing.
     */
    private void finishWithAuthCode(String authorizationCode) {
        //通过Intent传递AUTHORIZATION_CODE字段 给谷歌
        Intent intent = new Intent();
        intent.putExtra("AUTHORIZATION_CODE", authorizationCode);
        setResult(RESULT_OK, intent);
        dismissLoading();
        finish();
    }

    /**
     * The toolbar's navigation button finishes without setting a result, unlike the back key,
     * which records -2.
     */
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_link) {
            // The token is checked again at click time, so if the login started from onCreate did
            // not succeed, another LoginActivity opens instead of sending a request without a
            // token.
            if (ensureLoggedIn()) {
                requestAuthorization();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel returns the same -2 result and extras that the back key and the 40019 error
            // use.
            Intent result = new Intent();
            result.putExtra("ERROR_TYPE", 2);
            result.putExtra("ERROR_CODE", 6);
            setResult(-2, result);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The -2 result is recorded before finish; super.onKeyDown still runs and supplies the
        // return value.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result = new Intent();
            result.putExtra("ERROR_TYPE", 2);
            result.putExtra("ERROR_CODE", 6);
            setResult(-2, result);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
