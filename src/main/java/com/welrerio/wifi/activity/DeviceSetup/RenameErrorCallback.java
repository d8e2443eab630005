/*
 * Handles a failed rename request. It hides the loading indicator, shows the rename-failed dialog
 * and, on confirm, leaves through returnToWifiSettings without saving the new name locally.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;

class RenameErrorCallback extends RequestErrorCallback {
    final ActivitySetupRouterOK activity;

    RenameErrorCallback(ActivitySetupRouterOK activity) {
        this.activity = activity;
    }

    private void onConfirm(boolean _nothing) {
        activity.returnToWifiSettings();
    }

    @Override
    public void onError(RequestErrorException exception) {
        activity.dismissLoading();
        activity.showConfirmDialog("", activity.getString(R.string.tips_rename_fail), this::onConfirm);
    }
}
