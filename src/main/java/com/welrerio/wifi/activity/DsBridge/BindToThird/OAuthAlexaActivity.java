/*
 * Handles an incoming URI whose query decides the branch. A query made only of
 * authorization-request parameters sends the browser back to redirect_uri with access_denied. A
 * query of code, state and scope is sent to WebServiceClient.checkOsCode once a token exists. A
 * query of error parameters opens BindToAlexaActivity. Each path ends by finishing, usually after
 * starting BindToAlexaActivity with a bind flag, and a pending login resumes the exchange through
 * request code 1 in onActivityResult.
 */
package com.welrerio.wifi.activity.DsBridge.BindToThird;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.User.LoginActivity;

import app.scene.WebServiceClient;

import app.util.AppPrefs;

import callback.RequestErrorCallback;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OAuthAlexaActivity extends ActivityBase {
    /**
     * Cancelled in onDestroy when set and not already cancelled.
     */
    private Call request;
    /**
     * hasValidParams checks that every query name is in one of these lists, not that every listed
     * name is present. Because the lists share state and scope, a query of only "state=x" matches
     * authParams first and takes the redirect branch.
     */
    private final java.util.List<String> authParams = new ArrayList<>(Arrays.asList("redirect_uri", "state", "scope", "client_id", "response_type"));
    private final java.util.List<String> codeParams = new ArrayList<>(Arrays.asList("code", "state", "scope"));
    private final java.util.List<String> errorParams = new ArrayList<>(Arrays.asList("error", "error_description", "state"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_alexa);
        Intent intent = getIntent();
        Uri data = intent.getData();
        Log.i("alexa", "uri: " + data.getQuery());
        // The branch order matters. A query without code is made only of state and scope names, so
        // it matches authParams first. The code branch is therefore reached only when code is
        // present and non-empty.
        if (hasValidParams(data,authParams)){
            redirectAccessDenied(data);
        }else if (hasValidParams(data,codeParams)){
            if (checkLogin()) {
                handleAuthCode(data);
            }
        }else if (hasValidParams(data,errorParams)){
            String error = data.getQueryParameter("error");
            if (error.equals("access_denied")){
                // access_denied opens BindToAlexaActivity without extras; any other error passes
                // bind=false.
                Intent intent2 = new Intent(this, BindToAlexaActivity.class);
                startActivity(intent2);
                finish();
            }else {
                startBindActivity(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code is exchanged once the login started by checkLogin has succeeded.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The code is read again from the launching intent's URI, which still holds the
                // original query.
                handleAuthCode(getIntent().getData());
            } else {
                finish();
            }
        }
    }

    private void startBindActivity(boolean success) {
        Intent intent = new Intent(this, BindToAlexaActivity.class);
        // bind carries the server's answer, or false on any failure; skillname is a fixed string.
        intent.putExtra("bind", success);
        intent.putExtra("skillname", "Magic Home");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        Call request = this.request;
        if (request != null && !request.isCanceled()) {
            this.request.cancel();
        }
        super.onDestroy();
    }

    private void handleAuthCode(Uri data) {
        // hasValidParams and the branch order in onCreate guarantee that code is present and
        // non-empty here.
        String codeState = data.getQueryParameter("code");
        showLoading();
        WebServiceClient.checkOsCode("android", codeState).subscribe(this::onAuthResult, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                dismissLoading();
                // The {%@} placeholder in error_code is replaced with the numeric code, so 500 is
                // inserted as "500".
                String title= getString(R.string.error_code).replace("{%@}", e.getCode() + "");
                showConfirmDialog(title,e.getMessage(), this::onDialogConfirmed);
            }

            private void onDialogConfirmed(boolean ok){
               startBindActivity(false);
            }
        });
    }

    /**
     * Returns true when every parameter name is in validParams and has a non-empty value. An empty
     * query passes for any list, so it reaches the first branch in onCreate, where the missing
     * redirect_uri ends in finish.
     */
    private boolean hasValidParams(Uri uri, List<String> validParams) {

        for (String param : uri.getQueryParameterNames()) {
            if (!validParams.contains(param)) {
                return false;
            }
            String value = uri.getQueryParameter(param);
            if (value.equals("")) {
                return false;
            }
        }
        return true;
    }

    private boolean checkLogin() {
        String authToken = AppPrefs.getInstance().getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
        return true;
    }

    /**
     * The Boolean from checkOsCode becomes the bind flag passed to BindToAlexaActivity.
     */
    private void onAuthResult(Boolean success) {
        dismissLoading();
        this.startBindActivity(success);
    }

    private void redirectAccessDenied(Uri uri) {
        String redirect_uri = uri.getQueryParameter("redirect_uri");
        String state = uri.getQueryParameter("state");
        Uri redirect = redirect_uri == null ? null : Uri.parse(redirect_uri);
        // Only an https redirect with a host is opened; a missing or different redirect just
        // finishes.
        if (redirect == null || !"https".equalsIgnoreCase(redirect.getScheme())
                || TextUtils.isEmpty(redirect.getHost())) {
            finish();
            return;
        }
        // state is URI-encoded before it is appended, and the error_description text is already
        // percent-encoded.
        String url = redirect_uri + "?error=access_denied&&state=" + Uri.encode(state) + "&error_description=The%20user%20denied%20the%20request.%20";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(intent);
        finish();

    }


}
