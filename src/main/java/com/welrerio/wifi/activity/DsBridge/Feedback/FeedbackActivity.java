/*
 * Hosts a web feedback form in a DWebView and fills it with device and app diagnostics. onCreate
 * reads an optional "log" extra, wires the toolbar, JS bridge and WebView clients in initViews,
 * collects the payload into feedbackInfo, then loads the feedback page with the user name as a
 * query parameter. When a page whose scheme, host and port match the feedback URL finishes
 * loading, feedbackInfo is serialized to JSON and pushed to the page's "nativeToJs" handler. Image
 * requests from the page open a system chooser with request code 10000, and the chosen URIs are
 * handed back to the waiting WebView callback in onActivityResult.
 */
package com.welrerio.wifi.activity.DsBridge.Feedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import app.util.AppPrefs;
import network.CurrentWifiReader;
import com.google.gson.Gson;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.activity.DsBridge.WebPages;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.FeedbackAllInfo;
import com.welrerio.wifi.WebService.Models.FeedbackDeviceInfo;

import java.util.ArrayList;
import java.util.TimeZone;

import app.jsbridge.JsBridgeHandler;

import wendu.dsbridge.DWebView;

public class FeedbackActivity extends ActivityBase {
	/**
	 * The initial load and the origin check in isFeedbackPage both use this same value, so
	 * changing it moves both.
	 */
	private static final String FEEDBACK_URL = WebPages.url("https://assist.vendor.example:4473/feedback.html");
	private String logContent;
	private FeedbackDeviceInfo deviceInfo;
	private ArrayList<BaseDeviceInfo> deviceList = new ArrayList<>();
	private FeedbackAllInfo feedbackInfo = new FeedbackAllInfo();
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Set by onShowFileChooser and answered exactly once in handleFileChooserResult, then nulled,
	 * so a later result never reaches a stale callback.
	 */
	private ValueCallback<Uri[]> uploadMessageArray;

	private String getSsid() {
		return new CurrentWifiReader(this).getSsid();
	}

	/**
	 * Only scheme and host (case-insensitive) and port are compared, so path and query are ignored
	 * and the loaded "?userID=..." URL still matches. If the page gives no port, getPort returns
	 * -1, which does not equal the explicit 4473 of the base. String.valueOf turns a missing page
	 * scheme or host into "null", so the comparison fails instead of throwing.
	 */
	private static boolean isFeedbackPage(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(FEEDBACK_URL);
		return base.getScheme().equalsIgnoreCase(String.valueOf(page.getScheme()))
				&& base.getHost().equalsIgnoreCase(String.valueOf(page.getHost()))
				&& base.getPort() == page.getPort();
	}

	public class FileChooserChromeClient extends WebChromeClient {

		// For Android 5.0+
		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {

			uploadMessageArray = filePathCallback;

			FeedbackActivity.this.openFileChooser();

			// Returning true means the app takes over the request and must later call
			// filePathCallback, including with null on cancel.
			return true;

		}

	}

	/**
	 * results stays null on cancel or when no intent came back. Clip items fill the array for
	 * multi-select, but a non-null data string replaces it with a single-element array. For
	 * example, 3 clip items plus a data string yield one URI.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent data){
		//文件选择
		if (requestCode == 10000 && uploadMessageArray!=null) {
			Uri[] results = null;
			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {

					String dataString = data.getDataString();

					ClipData clipData = data.getClipData();

					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i=0; i<clipData.getItemCount(); i++) {

							ClipData.Item item = clipData.getItemAt(i);

							results[i] = item.getUri();

						}
					}

					if (dataString != null)
						results = new Uri[]{Uri.parse(dataString)};

				}

			}

			// Called even with null so the WebView's pending request is completed.
			uploadMessageArray.onReceiveValue(results);

			uploadMessageArray = null;
		}
	}

	private void openFileChooser(){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// 10000 must match the checks in onActivityResult and handleFileChooserResult.
		startActivityForResult(Intent.createChooser(i,"Image Chooser"), 10000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 10000) {
			// Nothing is pending, so the result is dropped.
			if (null == this.uploadMessage && null == uploadMessageArray) {
				return;
			}
			// Only used by the single-URI callback. The array path re-reads the intent itself and
			// takes precedence when both are set.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			if (uploadMessageArray != null) {
				handleFileChooserResult(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}
	}

	public void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.actionBar_title_feedback);
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FeedbackActivity.this.finish();
			}
		});

		// webView is first assigned here, so initViews must run before anything in onCreate
		// touches it.
		webView = findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		JsBridgeHandler jsBridgeHandler = new JsBridgeHandler();
		jsBridgeHandler.setListener(new JsBridgeHandler.LinkListener() {
			@Override
			public void onUrlOpened(Object object) {
				// The bridge payload is cast to String, so a non-string argument from the page
				// throws ClassCastException.
				openUrl((String) object);
			}

			@Override
			public void onFaqsOpened() {
				String url = WebPages.url("http://faq.vendor.example:8089/wifi/faqIndex?webType=Android&appFrom=SampleApp");
				openUrl(url);
			}
		});

		webView.addJavascriptObject(jsBridgeHandler, null);

		webView.setWebChromeClient(new FileChooserChromeClient());

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoading();
				// The payload, including the auth token, is pushed only to pages on the feedback
				// origin. The FAQ or other pages opened in this WebView never receive it, and
				// every reload of the feedback page sends it again.
				if (isFeedbackPage(url)) {
					notifyJsFeedbackInfo();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}
		});
	}

	DWebView webView;

	/**
	 * Called once from onCreate. Each call appends to deviceList and feedbackList rather than
	 * replacing them, and builds one FeedbackDeviceInfo per device module.
	 */
	public void collectDeviceInfo () {
		ArrayList<BaseDeviceInfo> allDevices = ConnectionManager.getCurrent().getAllDeviceModules();
		deviceList.addAll(allDevices);

		for (BaseDeviceInfo m : deviceList) {
			deviceInfo = new FeedbackDeviceInfo();
			deviceInfo.setDeviceType(m.getDeviceType());
			deviceInfo.setDeviceName(m.getName());
			deviceInfo.setMacAddress(m.getMacAddress());
			deviceInfo.setVersionNum(m.getVersionNum());
			// Any status other than LocalConnected, or RemoteOnLine for the remote flag, is
			// reported as false.
			deviceInfo.setLocal(m.getConnectionStatusLocal() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected);
			deviceInfo.setRemote(m.getConnectionStatusRemote() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine);
			feedbackInfo.feedbackList.add(deviceInfo);
		}
		feedbackInfo.userName = AppPrefs.getInstance().getLoginResponse().userName;
		feedbackInfo.token = AppPrefs.getInstance().getAuthToken();
		// A version name N with code C becomes "N (Build C)".
		feedbackInfo.appVer = App.getInstance().getVersionName() + " (Build " + App.getInstance().getVersionCode() + ")";
		feedbackInfo.ssid = getSsid();
		feedbackInfo.buildVersion = App.getInstance().getVersionCode();
		// Without a "log" extra, log keeps FeedbackAllInfo's default.
		if (logContent != null) feedbackInfo.log = logContent;
		boolean value = AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE_USED", false);
		feedbackInfo.localModeUsed = value;
		feedbackInfo.buglyDeviceId = AppPrefs.getInstance().getDeviceId();
		// This is the device's default zone ID string, for example "Europe/Berlin".
		feedbackInfo.timeZone = TimeZone.getDefault().getID();
	}
	private static void checkSuccess(Object retValue) {
		if (retValue.equals("success")) {
			return;
		}
	}

	public void notifyJsFeedbackInfo() {
		Gson gson = new Gson();
		// The entire feedbackInfo object becomes a single JSON string argument to the handler, and
		// the handler's reply is passed to checkSuccess.
		String data = gson.toJson(feedbackInfo);
		Object[] objects = new Object[]{data};
		webView.callHandler("nativeToJs", objects, o -> checkSuccess(o));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Read before collectDeviceInfo, which copies it into the payload.
		logContent = getIntent().getStringExtra("log");

		initViews();
		// Must run before loadUrl, because the URL uses feedbackInfo.userName and the page-finish
		// push sends feedbackInfo.
		collectDeviceInfo();
		webView.loadUrl(FEEDBACK_URL + "?userID=" +
				feedbackInfo.userName);
	}

}
