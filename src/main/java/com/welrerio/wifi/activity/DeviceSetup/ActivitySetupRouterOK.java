/*
 * Final setup screen, where the user names the newly added device in a field prefilled with its
 * current name. Finish falls back to that name when the field is empty. In local-only mode the
 * name is saved locally right away. Otherwise the rename goes to the web service and is saved
 * locally only after it succeeds, while RenameErrorCallback handles failure. Every exit opens the
 * liteWRX action intent with ACTION_WIFI_CHANGE and finishes this screen.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;

import app.scene.WebServiceClient;
import app.util.AppPrefs;
import app.christmas.DeviceStore;
import app.core.ActionIntentFactory;

public class ActivitySetupRouterOK extends ActivityBase {

    private EditText nameEdit;
    BaseDeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_router_ok);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_setup_ok);
        setSupportActionBar(toolbar);

        this.deviceInfo = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back key down is always consumed. Only a confirmed cancel dialog leaves through
        // onConfirmCancel.
        if ((paramInt == 4) && (paramKeyEvent.getAction() == 0)) {
            showYesNoDialog("", getString(R.string.setup_connect_cancel), this::onConfirmCancel);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        Button finishButton = (Button) findViewById(R.id.a_setup_ok_btnFinish);
        this.nameEdit = (EditText) findViewById(R.id.a_setup_ok_etName);
        this.nameEdit.setText(this.deviceInfo.getName());
        finishButton.setOnClickListener((View view) -> onFinishClick(view));
    }

    /**
     * Package-private so RenameErrorCallback can leave the same way after a failed rename.
     */
    final void returnToWifiSettings() {
        Intent wifiChangeIntent = ActionIntentFactory.intentFor(this, "liteWRX");
        wifiChangeIntent.setAction("ACTION_WIFI_CHANGE");
        startActivity(wifiChangeIntent);
        ActivitySetupRouterOK.this.finish();
    }

    /**
     * Reaching this callback means the request succeeded; the Boolean result is not read. It saves
     * locally the same name that was sent to the service.
     */
    private void onRenameResult(SODeviceNameInfo nameInfo, Boolean _nothing) {
        dismissLoading();

        DeviceStore.updateDeviceName(deviceInfo, nameInfo.deviceName, this.context, null);
        returnToWifiSettings();
    }

    private void onFinishClick(View arg) {
        String enteredText = this.nameEdit.getText().toString();
        // An empty field keeps the current name, so clearing the field and tapping Finish saves
        // getName() unchanged.
        if (TextUtils.isEmpty(enteredText)) {
            enteredText = this.deviceInfo.getName();
        }
        SODeviceNameInfo info = new SODeviceNameInfo();
        info.macAddress = this.deviceInfo.getMacAddress();
        info.deviceName = enteredText;
        // Local-only mode skips the web service and saves the name on the device immediately.
        if (AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false)) {
            DeviceStore.updateDeviceName(deviceInfo, info.deviceName, this.context, null);
            returnToWifiSettings();
        } else {
            showLoading();
            WebServiceClient.updateDeviceName(info)
                    .subscribe(
                            result -> onRenameResult(info, result),
                            new RenameErrorCallback(this));
        }
    }

    private void onConfirmCancel(boolean ok) {
        if (ok) {
            Intent wifiChange = ActionIntentFactory.intentFor(this, "liteWRX");
            wifiChange.setAction("ACTION_WIFI_CHANGE");
            startActivity(wifiChange);
            finish();
        }
    }
}
