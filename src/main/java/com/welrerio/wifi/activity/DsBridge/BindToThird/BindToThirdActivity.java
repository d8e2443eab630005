/*
 * Hosts the third-party integrations web page in a DSBridge web view and lets its JavaScript call
 * back into the app. initWebView registers a JsBridgeApi whose onMessage opens the Alexa linking
 * screen for "callBackAlexa". It also wires progress, title and back-button updates, and loads the
 * page with the account email and app version code. onCreate then binds the toolbar buttons, which
 * only step back through web history or close the screen.
 */
package com.welrerio.wifi.activity.DsBridge.BindToThird;

import android.content.Intent;
import android.os.Bundle;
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
import com.welrerio.wifi.activity.DsBridge.WebPages;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.AlexaResult;

import app.util.AppPrefs;

import app.jsbridge.JsBridgeApi;

import wendu.dsbridge.DWebView;

public class BindToThirdActivity extends ActivityBase {
    /**
     * Assigned in initWebView, which must run before the back button can be tapped because its
     * handler calls webView.goBack.
     */
    DWebView webView;
    ImageView backButton;
    ImageView finishButton;
    TextView titleView;

    private void openAlexaBinding() {
        Intent i = new Intent(this, BindToAlexaActivity.class);
        startActivity(i);
    }

    private void openIftttBinding() {
        // IFTTT binding is not handled
    }

    private void initWebView() {
        webView = (DWebView) findViewById(R.id.webview);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        JsBridgeApi jsApi = new JsBridgeApi();

        // Callbacks invoked from the page's JavaScript
        jsApi.setCallback(new JsBridgeApi.JsCallback() {
            @Override
            public void onResult(AlexaResult result) {

            }

            @Override
            public void onMessage(String url) {
                // Matching is exact and case-sensitive; any other message is ignored, and a null
                // message throws NullPointerException.
                if (url.equals("callBackAlexa")) {
                    openAlexaBinding();
                } else if (url.equals("callBackIFTTT")) {
                    openIftttBinding();
                }
            }
        });

        // Registered with a null namespace before loadUrl is called, so the bridge object is in
        // place before the page starts loading.
        webView.addJavascriptObject(jsApi, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The back button follows the web view's history, so it appears only once there is
                // a page to return to.
                if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again and updates its
                // progress.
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
                // The page's own title is ignored, and the fixed third-party menu label is set
                // each time a title arrives.
                titleView.setText(R.string.menu_third);
            }
        });

        // The email and version code are concatenated after WebPages.url returns. The callbacks
        // above use backButton and titleView, which onCreate assigns only after this call, so they
        // rely on page events arriving after onCreate returns.
        webView.loadUrl(WebPages.url("http://faq.vendor.example:8089/wifi/thirdParty?fromApp=LiteWRX&accountEmail=")
                + AppPrefs.getInstance().getLoginResponse().userEmail + "&webType=Android&buildVersion="
                + App.getInstance().getVersionCode() + "&openPay=true");
    }

    private void onBackButtonClick(View v) {
        webView.goBack();
    }

    private void onCloseButtonClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_to_third);
        initWebView();

        backButton = (ImageView) findViewById(R.id.iv_back);
        finishButton = (ImageView) findViewById(R.id.iv_finish);
        titleView = (TextView) findViewById(R.id.toolbar_title);

        // Hidden at start; onPageFinished shows it once the web view can go back.
        backButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this::onBackButtonClick);
        finishButton.setOnClickListener(this::onCloseButtonClick);
    }
}
