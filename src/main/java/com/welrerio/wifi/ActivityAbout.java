/*
 * An About screen that shows the app version and build, opens a privacy policy page and asks the
 * web service whether a newer app version exists. A click on the check button or on the new-update
 * tip sends the current version details to WebServiceClient.checkAppUpdate while a loading
 * indicator shows. The reply goes to handleUpdateInfo, which dismisses the indicator and picks a
 * dialog or toast by status. Confirming a dialog opens the download page in a browser. A stored
 * HAS_NEW_UPDATE flag decides whether the tip is shown, and it is cleared once the server reports
 * the version is current.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.DsBridge.WebPages;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.scene.WebServiceClient;

import callback.RequestErrorCallback;

import app.util.AppPrefs;

public class ActivityAbout extends ActivityBase {
    private TextView newUpdateTip;

    private void checkAppUpdate() {
        SoAppUpdateDetail soAppUpdateDetail = new SoAppUpdateDetail();
        soAppUpdateDetail.buildVersion = App.getInstance().getVersionCode();
        soAppUpdateDetail.version = App.getInstance().getVersionName();
        soAppUpdateDetail.fromApp = "LiteWRX";
        soAppUpdateDetail.systemType = "Android";
        this.showLoading();
        // The success handler and the error callback both dismiss the loading indicator shown just
        // before, since either one ends the request.
        WebServiceClient.checkAppUpdate(soAppUpdateDetail).subscribe(this::handleUpdateInfo, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException exc) {
                ActivityAbout.this.dismissLoading();
                showRequestError(exc);
            }
        });
    }

    private void initViews() {
        ((TextView) this.findViewById(R.id.a_about_tvVer)).setText(App.getInstance().getVersionName() + " (Build " + App.getInstance().getVersionCode() + ")");
        TextView checkUpdateButton = this.findViewById(R.id.a_about_btnCheckUpdate);
        checkUpdateButton.setVisibility(View.VISIBLE);
        checkUpdateButton.setOnClickListener(this::onCheckUpdateClick);
        this.findViewById(R.id.a_about_btnPrivacyPolicy).setOnClickListener(this::onPrivacyPolicyClick);
        this.newUpdateTip = this.findViewById(R.id.tv_new);
        // The flag defaults to false, so the tip stays hidden unless it was saved as true.
        boolean hasNewUpdate = AppPrefs.getInstance().getBoolean("HAS_NEW_UPDATE", false);
        this.newUpdateTip.setVisibility(hasNewUpdate ? View.VISIBLE : View.GONE);
        this.newUpdateTip.setOnClickListener(this::onNewUpdateClick);
        this.findViewById(R.id.a_about_btnEvaluation).setVisibility(View.GONE);
    }

    private void openDownloadPage(final boolean confirmed) {
        // The dialog passes whether the user agreed; declining does nothing.
        if (confirmed) {
            final Uri uri = Uri.parse(WebPages.url("http://downloads.example/download/homeapp/AppDown.aspx"));
            this.startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    private void openUpdateDownloadPage(final boolean confirmed) {
        if (confirmed) {
            final Uri uri = Uri.parse(WebPages.url("http://downloads.example/download/homeapp/AppDown.aspx"));
            this.startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    private void handleUpdateInfo(final SoAppUpdateInfo info) {
        this.dismissLoading();
        // Status 1 asks a plain yes/no question, 2 and 9 show the server's content text with
        // custom buttons, and 0 means up to date. Any other status only closes the loading
        // indicator.
        if (info.status == 1) {
            this.showYesNoDialog("", this.getString(R.string.has_app_version_new), this::openDownloadPage);
        } else if (info.status != 2 && info.status != 9) {
            if (info.status == 0) {
                this.showToastRes(R.string.current_app_version_new);
                // Clearing the stored flag keeps the tip hidden on later visits too, not only on
                // this screen.
                AppPrefs.getInstance().saveBoolean("HAS_NEW_UPDATE", false);
                newUpdateTip.setVisibility(View.GONE);
            }
        } else {
            this.showCustomYesNoDialog(this.getString(R.string.str_new_ver), info.content, this.getString(R.string.str_update), this.getString(R.string.str_cancel), this::openUpdateDownloadPage);
        }
    }

    private void onCheckUpdateClick(final View view) {
        this.checkAppUpdate();
    }

    private void onPrivacyPolicyClick(final View view) {
        // Title and Url go to ActivityWeb as extras; the URL passes through WebPages.url like the
        // download links.
        Intent intent = new Intent(context, ActivityWeb.class);
        intent.putExtra("Title", getString(R.string.privacy_policy));
        intent.putExtra("Url", WebPages.url("http://lightvendor.example/privacy/"));
        startActivity(intent);
    }

    private void onNewUpdateClick(final View view) {
        this.checkAppUpdate();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_about);
        this.setSupportActionBar(this.findViewById(R.id.toolbar));
        this.initViews();
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only this one item id closes the screen; every other selection goes to the base class.
        if (item.getItemId() == 16908332) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
