/*
 * Drives the device sharing screen. It fetches the users bound to the device by MAC address,
 * shares the device with a user id typed into an input dialog, and removes a bound user picked
 * from an action sheet. Each request shows a loading indicator and dismisses it on the result or
 * error. A successful share, or any unshare result, triggers a reload of the account list. That
 * list is one instance handed to the activity's adapter and rewritten in place, with the signed-in
 * user's own entry filtered out.
 */
package com.welrerio.wifi.activity.ShareDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.popup.ActionSheetPopup;

import app.scene.WebServiceClient;

import app.util.AppPrefs;

import callback.RequestErrorCallback;

import presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ShareDevicePresenter extends BasePresenter<ShareDeviceActivity> {
    private final BaseDeviceInfo deviceInfo;
    /**
     * Changed in place and never reassigned, because the activity's adapter holds this same list.
     */
    private List<SOUserAccount> accounts = new ArrayList<>();
    private String currentUserName = "";

    public ShareDevicePresenter(BaseDeviceInfo deviceInfo, ShareDeviceActivity activity) {
        super(activity);

        this.deviceInfo = deviceInfo;
    }

    private void onAccountsLoaded(List<SOUserAccount> arrayList) {
        activity.dismissLoading();
        // Read on every load so the filter below matches whatever account is stored under
        // AccountUserID.
        currentUserName = AppPrefs.getInstance().getString("AccountUserID", "");
        // A null result keeps the previous entries but still refreshes the UI.
        if (arrayList != null) {
            this.accounts.clear();
            this.accounts.addAll(arrayList);
            // Walks backwards so removing index i does not shift entries not yet checked; for
            // example, with [a, me, b] it checks b, removes me at index 1, then checks a. Every
            // entry whose userName equals the current user is removed, duplicates included.
            for (int i = this.accounts.size() - 1; i >= 0; i--) {
                if (this.accounts.get(i).userName.equals(currentUserName)) {
                    this.accounts.remove(i);
                }
            }
        }
        activity.refreshUi();
    }

    private void onShareResult(Boolean success) {
        activity.dismissLoading();
        // On false only the loading indicator is dismissed; no message or reload follows.
        if (success) {
            activity.showAlertDialog("", activity.getString(R.string.share_device_success), activity.getString(R.string.str_OK), ShareDevicePresenter::ignoreResult);
            this.loadAccounts();
        }
    }

    /**
     * No-op handler for the success alert's result.
     */
    private static void ignoreResult(boolean s) {}

    /**
     * Reloads whatever the result, so the list is fetched again even when removal reports false.
     */
    private void onUnshareResult(Boolean success) {
        activity.dismissLoading();
        this.loadAccounts();
    }

    private void onFriendSelected(String friendUserId) {
        this.shareDevice(friendUserId);
    }

    /**
     * On error it shows the request error and leaves the current list as it is.
     */
    private void deleteBoundUser(String bindedUniId, String macAddress) {
        activity.showLoadingDialog(R.string.txt_Loading);
        WebServiceClient.removeBindedUser(macAddress, bindedUniId)
                .subscribe(this::onUnshareResult, new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException e) {
                        activity.dismissLoading();
                        activity.showRequestError(e);
                    }
                });
    }

    protected void loadAccounts() {
        activity.showLoadingDialog(R.string.txt_Loading);
        WebServiceClient.getBindedUserList(this.deviceInfo.getMacAddress())
                .subscribe(this::onAccountsLoaded, new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException e) {
                        activity.dismissLoading();
                        // Shows the error code as the title and the message as the body, then
                        // closes the screen when the alert's callback runs.
                        activity.showAlertDialog("" + e.getCode(), e.getMessage(), null,
                                this::onDialogDismissed);
                    }
                    private void onDialogDismissed(boolean success) {
                        activity.finish();
                    }

                });
    }

    protected void showAccountMenu(SOUserAccount account) {
        ArrayList<ListValueItem> list = new ArrayList<>();
        // The sheet has a single entry, so any selection leads to deleteBoundUser; itemId is not
        // checked.
        list.add(new ListValueItem(1, activity.getString(R.string.ETUserRemete_DeleteBound)));
        ActionSheetPopup popup = new ActionSheetPopup(activity.getContext()) {
            @Override
            public void onItemSelected(int itemId, ListValueItem item) {
                deleteBoundUser(account.bindedUniID, deviceInfo.getMacAddress());
            }
        };
        popup.setItems(list);
        // Anchored to the activity's root layout, which the binding requires to exist.
        popup.showAt(activity._rootView);
    }

    public void shareDevice(String friendUserId) {
        SoShareDeviceDetail detail = new SoShareDeviceDetail();
        detail.friendUserID = friendUserId;
        detail.macAddress = deviceInfo.getMacAddress();
        // Dismissed either by onShareResult or by the error callback below.
        activity.showLoading();
        WebServiceClient.shareDevice(detail)
                .subscribe(this::onShareResult, new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException e) {
                        activity.dismissLoading();
                        activity.showRequestError(e);
                    }
                });
    }

    public List<SOUserAccount> getAccounts() {
        return accounts;
    }

    public void showFriendPicker() {
        // The typed text goes straight to shareDevice as the friend's user id.
        activity.showInputDialog("", activity.getString(R.string.LIST_Type_Device_share), null, this::onFriendSelected);
    }
}
