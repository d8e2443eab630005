/*
 * Screen that shows whether a device's remote TCP link is on and lists the accounts bound to it,
 * and lets the user turn remote access on or off and add or remove bindings. Device-side steps
 * (reading status, enabling or disabling TCP or socket B) run on AsyncTasks through
 * ModuleAtCommands, and server-side steps go through WebServiceClient observables. Opening runs
 * checkRemotePermission, then waitForRemoteReset, then requestOpenRemote, which binds the module
 * on the server. Closing runs closeRemote on the server, then saveRemoteSettings on the device,
 * then waitForRemoteClose, which finishes the screen. Failures while opening go to
 * retryOpenRemote, which may read the device log and report it before showing an error chosen by a
 * retry-type code.
 */
package com.welrerio.wifi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.ui.list.AccountListAdapter;

import com.liteWRX.wifi.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.NetworkDiagnoseForDevice.NetworkDiagnoseActivity;
import com.welrerio.wifi.bug.ConnectRemoteException;

import app.device.query.CommandBuilder;

import app.crash.ConnectErrorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import device.config.ModuleAtCommands;

import async.AsyncTaskRunner;
import json.GsonHelper;
import callback.RequestErrorCallback;

import app.popup.ActionSheetPopup;

import progress.ProgressTask;
import progress.ProgressTask.ProgressListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import app.scene.WebServiceClient;

import result.Result2;
import com.welrerio.wifi.COMM.LedCommandRequest;

import app.util.AppPrefs;
import app.util.ZLog;

public class ActivitySettingRemote extends ActivityBase implements View.OnClickListener {
    /**
     * Status read from the device by loadRemoteSettings. It stays null until the first successful
     * read, and requestOpenRemote and authorRemote send an empty access-point MAC while it is
     * null.
     */
    private ModuleAtCommands.TcpStatus remoteState;
    /**
     * Shared with accountAdapter, so it is changed in place and never reassigned. That way the
     * adapter keeps seeing the same list.
     */
    private List<SOUserAccount> accounts = new ArrayList<>();
    private AccountListAdapter accountAdapter;
    private CheckBox openRemoteCheckBox;
    private TextView remoteStatusView;
    private TextView myAuthInfoView;
    private TextView appearanceView;
    private Button authorButton;
    private ListView accountListView;
    private View rootLayout;
    private BaseDeviceInfo deviceInfo;
    private String deviceMac;
    private String deviceIp;
    private String userId = "";
    /**
     * Counts bind attempts that got error 40001 in the current open flow. A non-retry call to
     * requestOpenRemote resets it to 0.
     */
    int retryCount = 0;
    /**
     * Set just before retryOpenRemote is called with type 3, so that showOpenRemoteError can show
     * its code and message.
     */
    private RequestErrorException lastError;

    /**
     * The checkbox state read here is the state after the click has toggled it. Checked starts the
     * open flow, and unchecked starts the close flow on the server first.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.a_setting_remote_chkOpenRemote) {
            if (this.openRemoteCheckBox.isChecked()) {
                checkRemotePermission();
            } else {
                closeRemote(this.deviceInfo.getMacAddress());
            }
        } else if (v.getId() == R.id.a_setting_remote_btnAuthor) {
            authorRemote();
        }
    }

    /**
     * The screen cannot run without the device passed in the "BaseDeviceInfo" extra. If it is
     * missing, the activity finishes before any view or field that depends on the device is set
     * up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_remote);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(getString(R.string.Setting_RemoteSetting));
        setSupportActionBar(toolbar);
        this.deviceInfo = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");
        if (this.deviceInfo == null) {
            finish();
            return;
        }
        this.deviceMac = this.deviceInfo.getMacAddress();
        this.deviceIp = this.deviceInfo.getIpAddress();
        // Falls back to "" when no account is stored. findBoundAccount and rebindAccount compare
        // against this value.
        this.userId = AppPrefs.getInstance().getString("AccountUserID", "");
        initViews();
        loadRemoteSettings();
    }

    /**
     * Returns true without adding items, so the options menu shows nothing from this screen.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the views and wires listeners. It must run after deviceInfo and userId are set,
     * because it writes both into the title and user-id views.
     */
    private void initViews() {
        this.rootLayout = findViewById(R.id.root_layout);
        TextView tvDeviceTitle = findViewById(R.id.a_setting_remote_tvDeviceTitle);
        this.remoteStatusView = findViewById(R.id.a_setting_remote_tvRemoteStatus);
        this.myAuthInfoView = findViewById(R.id.a_setting_remote_tvMyAuthInfo);
        this.appearanceView = findViewById(R.id.a_setting_remote_tvAppearance);
        TextView myUserIdView = findViewById(R.id.a_setting_remote_tvUserId);
        this.openRemoteCheckBox = findViewById(R.id.a_setting_remote_chkOpenRemote);
        this.authorButton = findViewById(R.id.a_setting_remote_btnAuthor);
        this.accountListView = findViewById(R.id.a_setting_remote_listView);
        Button btnNetworkDiagnose = findViewById(R.id.btn_network_diagnose);
        // The network-diagnose button is hidden here, but it is still given a click handler below.
        btnNetworkDiagnose.setVisibility(View.GONE);
        tvDeviceTitle.setText(this.deviceInfo.getName());
        myUserIdView.setText(this.userId);
        this.accountAdapter = new AccountListAdapter(this, this.accounts);
        this.accountListView.setAdapter(this.accountAdapter);
        this.openRemoteCheckBox.setOnClickListener(this);
        this.authorButton.setOnClickListener(this);
        // The position indexes into accounts, which is the same list the adapter displays.
        this.accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                SOUserAccount account = (SOUserAccount) ActivitySettingRemote.this.accounts.get(position);
                ActivitySettingRemote.this.showAccountMenu(account);
            }
        });
        btnNetworkDiagnose.setOnClickListener(this::openNetworkDiagnose);
    }

    /**
     * Success handler for the account list. A null result keeps the previous accounts but still
     * refreshes the views. refreshRemoteViews reads remoteState, so this path relies on
     * loadRemoteSettings having set it first.
     */
    private void applyAccountList(List<SOUserAccount> value) {
        dismissLoading();
        if (value != null) {
            this.accounts.clear();
            this.accounts.addAll(value);
        }
        refreshRemoteViews();
    }

    private void loadAccountList() {
        showLoadingWithMessage(getString(R.string.txt_Loading));
        WebServiceClient.getBindedUserList(this.deviceMac).subscribe(this::applyAccountList, new RequestErrorCallback() {
            public void onError(RequestErrorException error) {
                ActivitySettingRemote.this.dismissLoading();
                // Any failure to load bindings ends the screen once the user confirms the dialog.
                ActivitySettingRemote.this.showConfirmDialog("" + error.getCode(), error.getMessage(), new BooleanCallback() {
                    public void onResult(boolean result) {
                        ActivitySettingRemote.this.finish();
                    }
                });
            }
        });
    }

    /**
     * Runs on a background thread through AsyncTaskRunner. It connects to the device on port 5577,
     * sends the device-log command, and emits the raw reply as one string. An exception thrown by
     * connect or send reaches the subscriber's error handler.
     */
    private static void requestDeviceLog(String deviceIP, ObservableEmitter<String> emitter) throws Exception {
        LedCommandRequest client = new LedCommandRequest(deviceIP);
        client.connect(5577);
        byte[] response = client.send(CommandBuilder.getDeviceLogCommand());
        client.close();
        emitter.onNext(new String(response));
    }

    /**
     * Reports the device log to the crash service and then shows the same error as the failure
     * path. The log is split into two user-data keys at 150 characters. A 200-character log puts
     * characters 0–149 in "deviceLog" and 150–199 in "deviceLog2", while a 150-character log goes
     * entirely into "deviceLog".
     */
    private void onDeviceLogReceived(int retryType, Object obj) {
        dismissLoading();
        String result = (String) obj;
        Log.e("size", "result = " + result);
        CrashReport.setUserSceneTag(this, 108572);
        int deviceLogSize = result.length();
        if (deviceLogSize > 150) {
            CrashReport.putUserData(this, "deviceLog", result.substring(0, 150));
            CrashReport.putUserData(this, "deviceLog2", result.substring(150, deviceLogSize));
        } else {
            CrashReport.putUserData(this, "deviceLog", result);
        }
        // Copies the device's identifiers and status values into a ConnectErrorInfo. It is then
        // posted as JSON inside a caught ConnectRemoteException.
        ConnectErrorInfo connectErrorInfo = new ConnectErrorInfo();
        connectErrorInfo.successSsid = this.deviceInfo.getMacAddress();
        connectErrorInfo.recentSsid = this.deviceInfo.getModuleType().moduleId;
        connectErrorInfo.recentIp = this.deviceInfo.getLedVersion();
        connectErrorInfo.toSsid = this.deviceInfo.getDeviceType();
        connectErrorInfo.deviceSsid = this.deviceInfo.getIpAddress();
        connectErrorInfo.deviceIp = this.deviceInfo.getLocalStatus().getValue();
        connectErrorInfo.moduleType = this.deviceInfo.getRemoteStatus().getValue();
        CrashReport.postCatchedException(new ConnectRemoteException(GsonHelper.getInstance().toJson(connectErrorInfo)));
        showOpenRemoteError(retryType);
    }

    /**
     * When the log cannot be read, only the user-facing error is shown and nothing is reported.
     */
    private void onDeviceLogFailed(int retryType, Throwable throwable) {
        dismissLoading();
        showOpenRemoteError(retryType);
    }

    /**
     * Passes the device's protocol config, IP and MAC to the diagnose screen as extras.
     */
    private void openNetworkDiagnose(View v) {
        Intent intent = new Intent(this, NetworkDiagnoseActivity.class);
        intent.putExtra("deviceServer", this.deviceInfo.getProtocolConfig());
        intent.putExtra("deviceIp", this.deviceIp);
        intent.putExtra("deviceMac", this.deviceMac);
        startActivity(intent);
    }

    /**
     * The confirmed flag is ignored: closing the dialog always re-reads the device status.
     */
    private void onStateReloadRequested(boolean confirmed) {
        loadRemoteSettings();
    }

    /**
     * Retries the whole server bind with a fresh retry count, but only when the user picks the
     * retry option.
     */
    private void onRetryChoice(boolean confirmed) {
        if (confirmed) {
            requestOpenRemote(false);
        }
    }

    /**
     * After a successful bind, re-reads the device status, which also reloads the accounts. It
     * then refreshes the shared remote device list.
     */
    private void onRemoteOpened(Boolean result) {
        loadRemoteSettings();
        ConnectionManager.getCurrent().reLoadRemoteDeciceList();
    }

    /**
     * Used as the success handler of authorRemote, not of closeRemote.
     */
    private void onRemoteClosed(Boolean result) {
        loadAccountList();
        ConnectionManager.getCurrent().reLoadRemoteDeciceList();
    }

    private void onBindRemoved(Boolean result) {
        dismissLoading();
        loadAccountList();
    }

    private void onBindChanged(Boolean result) {
        dismissLoading();
        loadAccountList();
    }

    /**
     * Success handler of closeRemote. The device's TCP or socket is disabled only after the server
     * has released the controller.
     */
    private void onRemoteSaved(Boolean result) {
        dismissLoading();
        saveRemoteSettings();
    }

    /**
     * Maps the retry type to feedback. Type 1 (the device rejected enabling) shows a toast. Type 2
     * (error 40001 persisted) offers retry or go back. Type 3 (another server error) shows
     * lastError and then reloads the status. Any other value, such as 4 from loadRemoteSettings,
     * shows nothing here.
     */
    private void showOpenRemoteError(int retryType) {
        if (retryType == 1) {
            Toast.makeText(this.context, R.string.java_not_save_try_again, Toast.LENGTH_SHORT).show();
        } else if (retryType == 3) {
            showConfirmDialog("" + this.lastError.getCode(), this.lastError.getMessage(), this::onStateReloadRequested);
        } else if (retryType == 2) {
            showCustomYesNoDialog(getString(R.string.remote_CannotAuth), getString(R.string.remote_CannotAuthDetail), getString(R.string.remote_ReTry), getString(R.string.remote_GoBack), this::onRetryChoice);
        }
    }

    /**
     * Unchecks the box and, if the module supports device logs, fetches the log from the given IP
     * before the error is shown. Otherwise it shows the error straight away. The ip argument is
     * used only for the log request.
     */
    private void retryOpenRemote(String ip, int retryType) {
        this.openRemoteCheckBox.setChecked(false);
        showLoading();
        if (this.deviceInfo.getModuleType().isDeviceLogSupported()) {
            AsyncTaskRunner.run(Observable.<String>create((emitter) -> {
                requestDeviceLog(ip, emitter);
            })).subscribe((result) -> {
                this.onDeviceLogReceived(retryType, result);
            }, (throwable) -> {
                this.onDeviceLogFailed(retryType, throwable);
            });
        } else {
            dismissLoading();
            this.showOpenRemoteError(retryType);
        }
    }

    private void checkRemotePermission() {
        showLoadingWithMessage(getString(R.string.txt_Loading));
        (new AsyncTask<String, Void, Result2<Boolean>>() {
            protected Result2<Boolean> doInBackground(String... params) {
                String ip = params[0];
                // Modules that are neither LPB100/RDA nor AK are switched on with enableRemoteTcp.
                // The others use setSocketB with the module's parameters.
                if (!ActivitySettingRemote.this.deviceInfo.isLpb100OrRdaModule() && !ActivitySettingRemote.this.deviceInfo.isAkModule()) {
                    return ModuleAtCommands.enableRemoteTcp(ip, ActivitySettingRemote.this.deviceInfo.getProtocolConfig());
                }
                return ModuleAtCommands.setSocketB(ip, ActivitySettingRemote.this.deviceInfo.getProtocolConfig(), ActivitySettingRemote.this.deviceInfo.getModuleType().getModuleParam());
            }

            protected void onPostExecute(Result2<Boolean> aBoolean) {
                ActivitySettingRemote.this.dismissLoading();
                // A non-zero code or a false result both count as a device-side failure and go to
                // the type-1 error path. Only a true result continues to the reset wait.
                if (aBoolean.getCode() != 0 || !aBoolean.getData()) {
                    ActivitySettingRemote.this.retryOpenRemote(ActivitySettingRemote.this.deviceIp, 1);
                } else {
                    ActivitySettingRemote.this.waitForRemoteReset();
                }
                super.onPostExecute(aBoolean);
            }
        }).execute(new String[]{this.deviceIp});
    }

    /**
     * Shows a non-cancelable progress bar while the module resets after being enabled. When the
     * ProgressTask completes, it binds on the server.
     */
    private void waitForRemoteReset() {
        ZLog.logDebug("openRemoteStep2WaitingToReset");
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Style 1 is ProgressDialog.STYLE_HORIZONTAL, so the percentage bar below is visible.
        progressDialog.setProgressStyle(1);
        progressDialog.setMessage(getString(R.string.remote_waitingforreset_msg));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ProgressTask progressTask = new ProgressTask();
        progressTask.setListener(new ProgressListener() {
            public void onComplete(ProgressTask task) {
                // Skips the bind if the activity is already finishing, so no request or dialog is
                // started for a closed screen.
                if (!ActivitySettingRemote.this.isFinishing()) {
                    progressDialog.dismiss();
                    ActivitySettingRemote.this.requestOpenRemote(false);
                }
            }

            public void onProgress(ProgressTask task, double percent) {
                // Converts the task's fraction to the 0–100 scale set by setMax. For example,
                // 0.456 becomes 46.
                progressDialog.setProgress((int) Math.round(100.0d * percent));
            }
        });
        progressTask.start(20000);
    }

    /**
     * Binds the module to the current account on the server. Error 40001 is retried without
     * showing a new loader. Starting at 0, the count goes 1 and then 2, so there are at most three
     * attempts before the type-2 error path.
     */
    private void requestOpenRemote(boolean fromRetry) {
        int retryTimes;
        if (fromRetry) {
            retryTimes = this.retryCount + 1;
        } else {
            showLoadingWithMessage(getString(R.string.remote_GettingAuth));
            retryTimes = 0;
        }
        this.retryCount = retryTimes;
        SOModuleItem moduleInfo = new SOModuleItem();
        moduleInfo.deviceType = this.deviceInfo.getDeviceType();
        moduleInfo.ledVersionNum = this.deviceInfo.getLedVersion();
        moduleInfo.moduleID = this.deviceInfo.getModuleType().moduleId;
        moduleInfo.macAddress = this.deviceInfo.getMacAddress();
        moduleInfo.deviceName = this.deviceInfo.getDeviceNameValue();
        // The offsets are sent in seconds. Java's TimeZone gives milliseconds, so a raw offset of
        // 3600000 becomes 3600.
        TimeZone tZColockwiseSync = TimeZone.getDefault();
        moduleInfo.timeZoneID = tZColockwiseSync.getID();
        moduleInfo.dstOffset = tZColockwiseSync.getDSTSavings() / 1000;
        moduleInfo.rawOffset = tZColockwiseSync.getRawOffset() / 1000;
        String currentAP = this.remoteState != null ? this.remoteState.mac : "";
        WebServiceClient.bindModule(moduleInfo, currentAP, "OpenRemote").subscribe(this::onRemoteOpened, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException error) {
                // Retries happen inside the error callback itself, so each attempt replaces the
                // previous subscription's outcome rather than running in parallel.
                if (error.getCode() == 40001) {
                    if (ActivitySettingRemote.this.retryCount < 2) {
                        ActivitySettingRemote.this.requestOpenRemote(true);
                        return;
                    }
                    ActivitySettingRemote.this.dismissLoading();
                    ActivitySettingRemote.this.retryOpenRemote(ActivitySettingRemote.this.deviceIp, 2);
                    return;
                }
                // For any other error code, the error is stored before retryOpenRemote so that the
                // type-3 dialog can show it.
                ActivitySettingRemote.this.dismissLoading();
                ActivitySettingRemote.this.lastError = error;
                ActivitySettingRemote.this.retryOpenRemote(ActivitySettingRemote.this.deviceIp, 3);
            }
        });
    }

    /**
     * Sends the same SOModuleItem as requestOpenRemote. It is used when remote is already on but
     * the current user is not bound, and it has no retry handling for error 40001.
     */
    private void authorRemote() {
        SOModuleItem moduleInfo = new SOModuleItem();
        moduleInfo.deviceType = this.deviceInfo.getDeviceType();
        moduleInfo.ledVersionNum = this.deviceInfo.getLedVersion();
        moduleInfo.moduleID = this.deviceInfo.getModuleType().moduleId;
        moduleInfo.macAddress = this.deviceInfo.getMacAddress();
        moduleInfo.deviceName = this.deviceInfo.getDeviceNameValue();
        TimeZone tZColockwiseSync = TimeZone.getDefault();
        moduleInfo.timeZoneID = tZColockwiseSync.getID();
        moduleInfo.dstOffset = tZColockwiseSync.getDSTSavings() / 1000;
        moduleInfo.rawOffset = tZColockwiseSync.getRawOffset() / 1000;
        showLoadingWithMessage(getString(R.string.txt_Loading));
        String currentAccessPoint = this.remoteState != null ? this.remoteState.mac : "";
        // Authorising binds the current account through the same OpenRemote call as
        // requestOpenRemote. Success reloads the accounts and the remote device list, while an
        // error dismisses the loading indicator and shows the error.
        WebServiceClient.bindModule(moduleInfo, currentAccessPoint, "OpenRemote").subscribe(this::onRemoteClosed, new RequestErrorCallback() {
            public void onError(RequestErrorException error) {
                ActivitySettingRemote.this.dismissLoading();
                ActivitySettingRemote.this.showMessageDialog("" + error.getCode(), error.getMessage());
            }
        });
    }

    /**
     * Removes a binding selected from the list. If the account is the current user's own, it
     * closes the remote controller for the device. Otherwise it removes just that user's binding.
     * account must be non-null because equals is called on it.
     */
    private void rebindAccount(final String account, String deviceMac) {
        showLoadingWithMessage(getString(R.string.txt_Loading));
        if (account.equals(this.userId)) {
            WebServiceClient.closeRemoteController(deviceMac).subscribe(this::onBindRemoved, new RequestErrorCallback() {
                public void onError(RequestErrorException error) {
                    ActivitySettingRemote.this.dismissLoading();
                    ActivitySettingRemote.this.showMessageDialog("" + error.getCode(), error.getMessage());
                }
            });
        } else {
            WebServiceClient.removeBindedUser(deviceMac, account).subscribe(this::onBindChanged, new RequestErrorCallback() {
                public void onError(RequestErrorException error) {
                    ActivitySettingRemote.this.dismissLoading();
                    ActivitySettingRemote.this.showRequestError(error);
                }
            });
        }
    }

    /**
     * The deviceID passed here is the device's MAC address. A server error leaves the checkbox
     * unchecked as the user left it, and the device is not touched.
     */
    private void closeRemote(String deviceID) {
        showLoadingWithMessage(getString(R.string.txt_Loading));
        WebServiceClient.closeRemoteController(deviceID).subscribe(this::onRemoteSaved, new RequestErrorCallback() {
            public void onError(RequestErrorException error) {
                ActivitySettingRemote.this.dismissLoading();
                ActivitySettingRemote.this.showMessageDialog("" + error.getCode(), error.getMessage());
            }
        });
    }

    /**
     * Needs remoteState to be set. The author button visibility is first set from tcpEnabled and
     * then overridden by the binding check. With remote on and the user already bound, the button
     * ends up hidden. With remote on and the user unbound, it is shown.
     */
    private void refreshRemoteViews() {
        String remoteStatus;
        this.openRemoteCheckBox.setChecked(this.remoteState.tcpEnabled);
        if (this.remoteState.tcpEnabled) {
            this.appearanceView.setVisibility(View.VISIBLE);
            this.accountListView.setVisibility(View.VISIBLE);
            this.authorButton.setVisibility(View.VISIBLE);
            if (this.remoteState.tcpKeepAlive) {
                remoteStatus = getString(R.string.ETAcctCell_HasBound_Online);
            } else {
                remoteStatus = getString(R.string.ETAcctCell_HasBound_Offline);
            }
        } else {
            this.appearanceView.setVisibility(View.GONE);
            this.accountListView.setVisibility(View.INVISIBLE);
            this.authorButton.setVisibility(View.GONE);
            remoteStatus = getString(R.string.remote_remotestatus_off);
        }
        this.remoteStatusView.setText(remoteStatus);
        // The current user counts as bound when any listed account's userName equals userId.
        if (this.findBoundAccount(this.userId) != null) {
            this.myAuthInfoView.setText(getString(R.string.ETUserRemete_HasBound));
            this.authorButton.setVisibility(View.GONE);
        } else {
            this.myAuthInfoView.setText(getString(R.string.ETUserRemete_UnBound));
            if (this.remoteState.tcpEnabled) {
                this.authorButton.setVisibility(View.VISIBLE);
            }
        }

        this.accountAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by userName. It returns the first match, or null for an empty list or no
     * match.
     */
    private SOUserAccount findBoundAccount(String userID) {
        for (SOUserAccount account : this.accounts) {
            if (account.userName.equals(userID)) {
                return account;
            }
        }

        return null;
    }

    /**
     * Reads the remote status from the device and then decides whether to load the bindings.
     * Failure offers a reload or closes the screen.
     */
    private void loadRemoteSettings() {
        showLoadingWithMessage(getString(R.string.txt_Loading));
        (new AsyncTask<String, Void, Result2<ModuleAtCommands.TcpStatus>>() {
            protected Result2<ModuleAtCommands.TcpStatus> doInBackground(String... params) {
                String ip = params[0];
                ActivitySettingRemote.this.deviceInfo.getProtocolConfig();
                ActivitySettingRemote.this.deviceInfo.getServerEndpoint();
                // The module family picks between TCP status queries and socket-B checks.
                // hasModuleCapability picks the variant that also returns a MAC, which becomes
                // remoteState.mac.
                if (!ActivitySettingRemote.this.deviceInfo.isLpb100OrRdaModule() && !ActivitySettingRemote.this.deviceInfo.isAkModule()) {
                    return ActivitySettingRemote.this.deviceInfo.hasModuleCapability() ? ModuleAtCommands.getTcpStatusWithMac(ip) : ModuleAtCommands.getTcpStatus(ip);
                }
                return ActivitySettingRemote.this.deviceInfo.hasModuleCapability() ? ModuleAtCommands.checkSocketConnectedWithMac(ip, ActivitySettingRemote.this.deviceInfo.getProtocolConfig(), ActivitySettingRemote.this.deviceInfo.getServerEndpoint(), ActivitySettingRemote.this.deviceInfo.getModuleType().getModuleParam()) : ModuleAtCommands.checkSocketConnected(ip, ActivitySettingRemote.this.deviceInfo.getProtocolConfig(), ActivitySettingRemote.this.deviceInfo.getServerEndpoint(), ActivitySettingRemote.this.deviceInfo.getModuleType().getModuleParam());
            }

            protected void onPostExecute(Result2<ModuleAtCommands.TcpStatus> result) {
                ActivitySettingRemote.this.dismissLoading();
                if (result.getCode() == 0) {
                    ActivitySettingRemote.this.remoteState = result.getData();
                    // When remote is on, the views are refreshed only after the account list
                    // arrives. When it is off, they are refreshed straight away with the existing
                    // list.
                    if (ActivitySettingRemote.this.remoteState.tcpEnabled) {
                        ActivitySettingRemote.this.loadAccountList();
                        // Remote is enabled on the device, but it has no keep-alive and the device
                        // is not listed as remotely online. So the device log is collected with
                        // type 4, which the error mapping leaves without a message.
                        if (!ActivitySettingRemote.this.remoteState.tcpKeepAlive && ActivitySettingRemote.this.deviceInfo.getRemoteStatus() != BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
                            ActivitySettingRemote.this.retryOpenRemote(ActivitySettingRemote.this.deviceIp, 4);
                        }
                    } else {
                        ActivitySettingRemote.this.refreshRemoteViews();
                    }
                } else {
                    // Yes re-runs this same load, and No closes the screen.
                    ActivitySettingRemote.this.showYesNoDialog(ActivitySettingRemote.this.getString(R.string.java_Cannot_load_settings), ActivitySettingRemote.this.getString(R.string.java_Do_you_want_try_again), new BooleanCallback() {
                        public void onResult(boolean yesNo) {
                            if (yesNo) {
                                ActivitySettingRemote.this.loadRemoteSettings();
                            } else {
                                ActivitySettingRemote.this.finish();
                            }

                        }
                    });
                }
            }
        }).execute(new String[]{this.deviceIp});
    }

    /**
     * Disables remote on the device, choosing the call by module family as in
     * checkRemotePermission.
     */
    private void saveRemoteSettings() {
        showLoadingWithMessage(getString(R.string.txt_Loading));
        (new AsyncTask<String, Void, Result2<Boolean>>() {
            protected Result2<Boolean> doInBackground(String... params) {
                String ip = params[0];
                return !ActivitySettingRemote.this.deviceInfo.isLpb100OrRdaModule() && !ActivitySettingRemote.this.deviceInfo.isAkModule() ? ModuleAtCommands.disableTcp(ip) : ModuleAtCommands.disableSocketB(ip);
            }

            protected void onPostExecute(Result2<Boolean> aBoolean) {
                ActivitySettingRemote.this.dismissLoading();
                // A non-zero code and a false result both show the same toast and leave the screen
                // open. Only a true result moves on to waiting and finishing.
                if (aBoolean.getCode() != 0) {
                    Toast.makeText(ActivitySettingRemote.this.context, R.string.java_not_save_try_again, Toast.LENGTH_SHORT).show();
                } else if (aBoolean.getData()) {
                    ActivitySettingRemote.this.waitForRemoteClose();
                } else {
                    Toast.makeText(ActivitySettingRemote.this.context, R.string.java_not_save_try_again, Toast.LENGTH_SHORT).show();
                }

            }
        }).execute(new String[]{this.deviceIp});
    }

    /**
     * Offers a single delete action for the tapped account.
     */
    private void showAccountMenu(final SOUserAccount account) {
        ArrayList<ListValueItem> valueItems = new ArrayList<>();
        valueItems.add(new ListValueItem(1, getString(R.string.ETUserRemete_DeleteBound)));
        ActionSheetPopup popup = new ActionSheetPopup(this.context) {
            public void onItemSelected(int tagId, ListValueItem tagItem) {
                // The selected tag is ignored because there is only one item. The account's
                // bindedUniID is what gets compared with userId in rebindAccount.
                ActivitySettingRemote.this.rebindAccount(account.bindedUniID, ActivitySettingRemote.this.deviceMac);
            }
        };
        popup.setItems(valueItems);
        popup.show2(this.rootLayout);
    }

    /**
     * Marks the device as remotely not found in the shared ConnectionManager before waiting. It
     * relies on that lookup finding the device by its MAC.
     */
    private void waitForRemoteClose() {
        ConnectionManager manager = ConnectionManager.getCurrent();
        BaseDeviceInfo deviceInfo = manager.findDeviceInfoByMacAddress(this.deviceInfo.getMacAddress());
        // The status is changed right away, before the wait, so other screens stop treating the
        // device as remotely reachable.
        deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteNotFound);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(1);
        progressDialog.setMessage(getString(R.string.remote_waitingforreset_msg_colseRemote));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ProgressTask progressTask = new ProgressTask();
        progressTask.setListener(new ProgressListener() {
            public void onComplete(ProgressTask task) {
                // Unlike waitForRemoteReset, completion does not check isFinishing. It always
                // dismisses the dialog and closes the screen.
                progressDialog.dismiss();
                ActivitySettingRemote.this.finish();
            }

            public void onProgress(ProgressTask task, double percent) {
                progressDialog.setProgress((int) Math.round(100.0d * percent));
            }
        });
        progressTask.start(20000);
    }
}
