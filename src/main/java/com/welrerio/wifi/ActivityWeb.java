/*
 * Displays a web page whose title and address arrive as Intent extras, in a WebView with
 * JavaScript enabled, a progress bar and a pull-to-refresh layout. Page progress drives the bar
 * and ends the refresh at 100 percent. Both pull-to-refresh and the refresh menu item reload the
 * page and start a ten-second thread that, through the handler, stops the refresh indicator if
 * loading has not finished. The back key steps back through the page history before leaving the
 * activity.
 */
package com.welrerio.wifi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.liteWRX.wifi.R;

public class ActivityWeb extends ActivityBase {
    /**
     * Comes from the Url extra and is null when that extra is absent. In that case nothing is
     * loaded, and a pulled refresh only runs the timeout.
     */
    private String url;

    /** The Web view. */
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    /**
     * Created during construction on the main thread, so with no Looper given it handles messages
     * there. This is how the timeout thread gets its view updates onto the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 || !ActivityWeb.this.isFinishing()) {
                progressBar.setVisibility(8);
            }

            // Always stops the refresh animation when the timeout fires, whether or not the page
            // has finished loading.
            refreshLayout.setRefreshing(false);
        }
    };


    private void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.a_web_progressBar);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.a_web_SwipeRefreshLayout);
        this.refreshLayout.setColorSchemeResources(R.color.colorAccent);
        this.webView = (WebView) findViewById(R.id.a_web_webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        if (this.url != null) {
            this.webView.loadUrl(this.url);
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ActivityWeb.this.progressBar.setProgress(newProgress);
                // Reaching 100 ends any refresh animation, which normally happens before the
                // ten-second timeout fires.
                if (newProgress == 100) {
                    ActivityWeb.this.progressBar.setVisibility(8);
                    ActivityWeb.this.refreshLayout.setRefreshing(false);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The timeout starts even with no URL, so the pulled refresh indicator still
                // clears after ten seconds.
                if (ActivityWeb.this.url != null) {
                    ActivityWeb.this.progressBar.setVisibility(0);
                    ActivityWeb.this.webView.reload();
                }
                ActivityWeb.this.startRefreshTimeout();
            }
        });
    }

    // stops the refresh indicator after ten seconds at the latest
    private void startRefreshTimeout() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The sleep runs on its own thread so the main thread is not blocked. An
                    // interrupt only cuts the wait short, and the message is still sent.
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ActivityWeb.this.handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The title is optional; without it the toolbar keeps the title it already has.
        String title = getIntent().getStringExtra("Title");
        this.url = getIntent().getStringExtra("Url");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (title != null) {
            toolbar.setTitle(title);
        }
        setSupportActionBar(toolbar);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4 && event.getAction() == 0) {
            // The event is consumed only when the WebView has history to go back to; otherwise
            // default key handling applies.
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id ==16908332) {
            finish();
            return true;
        } else if (id==R.id.menu_refresh_item && !this.refreshLayout.isRefreshing()) {
            this.progressBar.setVisibility(0);
            this.refreshLayout.setRefreshing(true);
            this.webView.reload();
            startRefreshTimeout();
        }
        return super.onOptionsItemSelected(item);
    }
}
