/*
 * Shows the page named by the weburl extra in a DWebView and waits for the page to report a result
 * through a JsBridgeApi object. A report with a non-empty code and a state equal to the state
 * extra is checked with WebServiceClient.checkOsCode, and the activity finishes with RESULT_OK and
 * a boolean result extra. Any other report finishes with result false, and only access_denied uses
 * RESULT_CANCELED. The back arrow shows only when the WebView has history, and the title and
 * progress bar follow the page.
 */
package com.welrerio.wifi.activity.DsBridge.BindToThird;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.WebService.Models.AlexaResult;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.scene.WebServiceClient;

import callback.RequestErrorCallback;

import app.jsbridge.JsBridgeApi;

import wendu.dsbridge.DWebView;

public class ShowWebActivity extends ActivityBase {

    ImageView backButton, finishButton;
    TextView titleView;
    DWebView webView;
    /**
     * Set from the launching intent before loadWebPage and compared with the state the page
     * reports, so the intent must supply it.
     */
    String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);
        backButton = findViewById(R.id.iv_back);
        finishButton = findViewById(R.id.iv_finish);
        titleView = findViewById(R.id.toolbar_title);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onBackClick);
        finishButton.setOnClickListener(this::onFinishClick);
        Intent intent = getIntent();
        String webUrl = intent.getStringExtra("weburl");
        state = intent.getStringExtra("state");
        loadWebPage(webUrl);
    }

    private void loadWebPage(String url) {
        webView = findViewById(R.id.webview);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        JsBridgeApi jsBridgeApi = new JsBridgeApi();
        jsBridgeApi.setCallback(new JsBridgeApi.JsCallback() {
            @Override
            public void onResult(AlexaResult callResult) {
                Intent data = new Intent();
                // A result needs both conditions; a code with a different state goes to the else
                // branch, where callResult.error picks the result code.
                if (!TextUtils.isEmpty(callResult.code) && state.equals(callResult.state)) {
                    WebServiceClient.checkOsCode("android", callResult.code)
                            .subscribe(result -> finishWithResult(data, result), new RequestErrorCallback() {
                                @Override
                                public void onError(RequestErrorException e) {
                                    // On a server error the caller still gets RESULT_OK with
                                    // result=false. The result is recorded before the dialog, and
                                    // finish waits until the dialog is confirmed.
                                    data.putExtra("result", false);
                                    setResult(RESULT_OK, data);
                                    String title = getString(R.string.error_code).replace("{%@}", e.getCode() + "");
                                    showConfirmDialog(title, e.getMessage(), this::onDialogConfirmed);

                                }

                                private void onDialogConfirmed(boolean ok) {
                                    finish();
                                }
                            });

                } else {
                    String error = callResult.error;
                    boolean isDenied;
                    // Only access_denied maps to RESULT_CANCELED; other errors give RESULT_OK with
                    // result=false, so callers must read the extra.
                    isDenied = error.equals("access_denied");
                    data.putExtra("result", false);
                    if (isDenied) {
                        setResult(RESULT_CANCELED, data);
                    } else {
                        setResult(RESULT_OK, data);
                    }
                    finish();
                }
            }

            @Override
            public void onMessage(String responseText) {

            }
        });
        // Registered with a null namespace, which lets page script call the callback's methods
        // directly.
        webView.addJavascriptObject(jsBridgeApi, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-checked after every page load so that the back arrow, hidden in onCreate,
                // appears once there is history to return to.
                backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        webView.loadUrl(url);
    }

    private void onBackClick(View view) {
        // Only reachable when the arrow is visible, which onPageFinished allows only when
        // canGoBack is true.
        webView.goBack();
    }

    private void onFinishClick(View view) {
        finish();
    }

    /**
     * RESULT_OK is used whether the server answered true or false; the answer travels in the
     * result extra.
     */
    private void finishWithResult(Intent data, Boolean success) {
        data.putExtra("result", success);
        setResult(RESULT_OK, data);
        finish();
    }
}
