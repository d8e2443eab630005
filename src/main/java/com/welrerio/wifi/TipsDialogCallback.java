/*
 * Handles the three buttons of the optional update dialog for one update response. Update opens
 * the download page and cancel does nothing. The third button stores a flag for that build version
 * so the dialog is not offered for it again.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.net.Uri;

import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;

import app.util.AppPrefs;

class TipsDialogCallback implements ActivityBase.ThreeChoiceCallback {

    final ActivityMain activity;

    final SoAppUpdateInfo info;

    TipsDialogCallback(final ActivityMain activity, final SoAppUpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onPositive() {
        final Uri uri = Uri.parse("http://download.example/app/AppDown.aspx");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onNeutral() {
        AppPrefs.getInstance().saveBoolean("IS_SHOW_TIPS_" + info.data.buildVersion, false);
    }
}
