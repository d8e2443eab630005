/*
 * Drives a firmware upgrade of one Wi-Fi module from the phone and shows its progress. onCreate
 * reads the login, device and module detail, then requestCheckCode fetches a check code from the
 * web service. sendUpgradeCommand builds an AT+UPURL command, and performOtaTransfer sends it on
 * an io thread, then polls AT+LVER until the reported version equals the new one or the progress
 * bar reaches timeoutSeconds. Success or failure comes back on the main thread. If the upgrade
 * changed the module id, the remote connection is reopened through fetchRemoteInfo,
 * openRemoteFunction, waitForReset and openRemoteAuthorize before success is shown.
 */
package com.welrerio.wifi.activity.DeviceInfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityOtherBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOOTACheckCode;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.scene.WebServiceClient;
import app.util.AppPrefs;
import app.util.ZLog;
import app.christmas.DeviceStore;
import callback.RequestErrorCallback;
import device.config.DeviceRequester;
import device.config.ModuleAtCommands;
import logging.DebugLogger;
import result.Result2;
import progress.ProgressTask;

import java.util.TimeZone;

/**
 * The progress bar is both the on-screen countdown and the transfer loop's clock. Its max is
 * timeoutSeconds, and progressRunnable adds one per second, so the io thread stops polling once
 * getProgress reaches that max.
 */
public class OTAActivity extends ActivityOtherBase {
    private LoginResponse loginResponse;
    private SOOTACheckCode otaCheckCode;
    private String moduleId;
    private BaseDeviceInfo deviceInfo;
    private ModuleDetailInfo moduleDetail;
    @BindView(R.id.pb)
    NumberProgressBar pb;
    @BindView(R.id.sv_fail)
    ScrollView sv_fail;
    @BindView(R.id.tv_error_code)
    TextView tv_error_code;
    @BindView(R.id.tv_fail_more)
    TextView tv_fail_more;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Default used when the intent carries no "TimeOut" extra, in seconds; it also becomes the
     * progress bar max.
     */
    private int timeoutSeconds = 120;
    private Handler handler = new Handler(Looper.getMainLooper());
    private io.reactivex.disposables.Disposable otaDisposable;
    /**
     * Last failure code passed to showFailure. retry() only re-requests the check code when it is
     * -1; any other code closes the screen.
     */
    int errorCode = 0;
    private Runnable progressRunnable = () -> advanceProgress();
    int retryCount = 0;

    /**
     * Reads the module's TCP status on a background thread after an upgrade that changed the
     * module id. The call used depends on the module family: LPB100/RDA or AK modules use
     * checkSocketConnected. hasModuleCapability picks the MAC-returning variant of each call. A
     * non-zero result code ends the remote steps through reportRemoteFailure.
     */
    private void fetchRemoteInfo() {
        new AsyncTask<String, Void, Result2<ModuleAtCommands.TcpStatus>>() {
            @Override
            protected Result2<ModuleAtCommands.TcpStatus> doInBackground(String... strings) {
                String str = strings[0];
                if (!deviceInfo.isLpb100OrRdaModule() && !deviceInfo.isAkModule()) {
                    if (deviceInfo.hasModuleCapability()) {
                        return ModuleAtCommands.getTcpStatusWithMac(str);
                    } else {
                        return ModuleAtCommands.getTcpStatus(str);
                    }
                } else if (deviceInfo.hasModuleCapability()) {
                    return ModuleAtCommands.checkSocketConnectedWithMac(str, deviceInfo.getProtocolConfig(), deviceInfo.getServerEndpoint(), deviceInfo.getModuleType().needsCmdMode());
                } else {
                    return ModuleAtCommands.checkSocketConnected(str, deviceInfo.getProtocolConfig(), deviceInfo.getServerEndpoint(), deviceInfo.getModuleType().needsCmdMode());
                }
            }

            @Override
            protected void onPostExecute(Result2<ModuleAtCommands.TcpStatus> result2) {
                if (result2.getCode() == 0) {
                    openRemoteFunction(result2.getData());
                    return;
                }
                reportRemoteFailure("get remoteInfo error");
            }
        }.execute(new String[]{deviceInfo.getIpAddress()});
    }

    /**
     * Each tick reposts itself from advanceProgress, so one call starts a once-per-second chain.
     * It stops when progress reaches timeoutSeconds or when progressRunnable is removed.
     */
    private void scheduleProgressTick() {
        handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Every exit path calls finish(), and onCreate checks isFinishing() afterwards, so
     * requestCheckCode never runs without a login, module detail and a device matched by the
     * "macAddress" extra.
     */
    private void initFromIntent() {
        loginResponse = AppPrefs.getInstance().getLoginResponse();
        if (loginResponse == null) {
            finish();
            return;
        }
        ModuleDetailInfo moduleDetailInfo = (ModuleDetailInfo) getIntent().getSerializableExtra("ModuleDetailInfo");
        moduleDetail = moduleDetailInfo;
        BaseDeviceInfo findDeviceInfoByMacAddress = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(getIntent().getStringExtra("macAddress"));
        deviceInfo = findDeviceInfoByMacAddress;
        if (findDeviceInfoByMacAddress == null || moduleDetailInfo == null) {
            finish();
            return;
        }
        moduleId = findDeviceInfoByMacAddress.getModuleType().moduleId;
        int intExtra = getIntent().getIntExtra("TimeOut", 120);
        timeoutSeconds = intExtra;
        if (deviceInfo == null) {
            finish();
            return;
        }
        pb.setMax(intExtra);
    }

    /**
     * All three fields are needed later: the new version for the AT command and the completion
     * check, the check code for the command, and the new module id for onOtaComplete. If any of
     * them is empty, the transfer is not started.
     */
    private void onCheckCodeReceived(SOOTACheckCode sOOTACheckCode) {
        dismissLoading();
        if (TextUtils.isEmpty(sOOTACheckCode.firmwareVerStr_New) ||
                TextUtils.isEmpty(sOOTACheckCode.checkCode) ||
                TextUtils.isEmpty(sOOTACheckCode.moduleID_New)) {
            showFailure(-1, "check code error");
        } else {
            otaCheckCode = sOOTACheckCode;
            sendUpgradeCommand();
        }
    }

    private void advanceProgress() {
        pb.setProgress(pb.getProgress() + 1);
        if (pb.getProgress() < timeoutSeconds) {
            scheduleProgressTick();
        }
    }

    private void onBackConfirmed(boolean bool) {
        if (bool) {
            super.onBackPressed();
        }
    }

    private void onExitConfirmed(boolean bool) {
        if (bool) {
            finish();
        }
    }

    /**
     * -1 is Activity.RESULT_OK. It is set whatever the dialog answer is, because this dialog only
     * follows a successful upgrade.
     */
    private void onSuccessDismissed(boolean bool) {
        setResult(-1);
        finish();
    }

    /**
     * Final step of the remote path. It tells the server that the socket was reset, reloads the
     * remote device list and then shows success.
     */
    private void onRemoteOpened(Boolean bool) {
        dismissLoading();
        WebServiceClient.notifyResetSocketSuccess(otaCheckCode.uniID);
        ConnectionManager.getCurrent().reLoadRemoteDeciceList();
        showSuccess();
    }

    /**
     * Carries one of the screen's numeric failure codes to onOtaError. They are -2 for timeout, -3
     * when the UDP requester cannot open, and -5 when the upgrade command gets no "+ok=" reply.
     */
    private class OtaException extends Throwable {
        int code;
        String message;

        public OtaException(int i, String str) {
            this.code = i;
            this.message = str;
        }
    }

    /**
     * Runs on an io thread inside Observable.create and blocks. The emitter ends with onComplete
     * when the version matches, or with tryOnError and an OtaException. When the subscription is
     * disposed it returns quietly instead.
     */
    private void performOtaTransfer(String command, io.reactivex.ObservableEmitter emitter) throws Exception {
        DeviceRequester requester = new DeviceRequester(deviceInfo.getIpAddress());
        if (!requester.start()) {
            emitter.tryOnError(new OtaException(-3, "open udp error"));
            return;
        }
        if (deviceInfo.getModuleType().needsCmdMode()) {
            ModuleAtCommands.enterCmdMode(requester, deviceInfo.getIpAddress());
        }
        String requestedValue = "";
        boolean akModule = deviceInfo.getModuleType().moduleId.equals("AK001-ZJ2145");
        // For this module id, any non-null reply is rewritten to "+ok=" so it passes the check
        // below. Other modules get up to three attempts, and the loop stops at the first non-null
        // reply.
        if (akModule) {
            try {
                requestedValue = requester.request(command);
                if (requestedValue != null) {
                    requestedValue = "+ok=";
                }
            } catch (Exception e) {
            }
        } else {
            for (int i = 0; i < 3; i++) {
                try {
                    requestedValue = requester.request(command);
                    if (requestedValue != null) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        // A null reply or one not starting with "+ok=" fails with -5, and the UDP receiver is
        // stopped first.
        if (requestedValue == null || !requestedValue.startsWith("+ok=")) {
            try {
                requester.stopReceiving();
            } catch (Exception e) {
            }
            emitter.tryOnError(new OtaException(-5, "ota at no response"));
            return;
        }
        ZLog.logVerbose("Ota", "resp = " + requestedValue);
        scheduleProgressTick();
        // The first wait is 15 s and later waits are 10 s. With the default 120 s timeout, AT+LVER
        // is polled at about 15, 25, 35 … seconds until the bar reaches 120.
        long sleepMs = 15000;
        while (!emitter.isDisposed()) {
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException interrupted) {
                handler.removeCallbacks(progressRunnable);
                try {
                    requester.stopReceiving();
                } catch (Exception exception) {
                }
                return;
            }
            if (pb.getProgress() >= timeoutSeconds) {
                break;
            }
            String lverResponse = null;
            try {
                lverResponse = requester.requestWithTimeout("AT+LVER\r", 3000);
            } catch (Exception exception) {
            }
            // Replies shorter than five characters, or requests that threw, count as "not yet
            // upgraded" and polling goes on.
            if (lverResponse != null && lverResponse.length() >= 5) {
                // The offset comes from requestedValue, not lverResponse. With "+ok=" at index 0
                // it gives substring(4), so "+ok=1.2.3" yields "1.2.3". The match is an exact
                // comparison with the new version string.
                String currentVer = lverResponse.substring(requestedValue.indexOf("+ok=") + 4);
                ZLog.logDebug("getModuleDeviceInfo:Current = " + lverResponse + ",New = " + otaCheckCode.firmwareVerStr_New);
                if (otaCheckCode.firmwareVerStr_New.equals(currentVer)) {
                    emitter.onComplete();
                    try {
                        requester.stopReceiving();
                    } catch (Exception exception) {
                    }
                    return;
                }
            }
            sleepMs = 10000;
        }
        try {
            requester.stopReceiving();
        } catch (Exception exception) {
        }
        emitter.tryOnError(new OtaException(-2, "ota timeout"));
    }

    /**
     * Any throwable that is not an OtaException, such as an exception from the requester, is shown
     * as -3 "phone error".
     */
    private void onOtaError(Throwable throwable) {
        handler.removeCallbacks(progressRunnable);
        if (throwable instanceof OtaException) {
            OtaException e = (OtaException) throwable;
            showFailure(e.code, e.message);
        } else {
            showFailure(-3, "phone error");
        }
    }

    /**
     * If the module id is the same (ignoring case), the upgrade is finished. Otherwise the device
     * takes the new module type, and the remote socket and server binding are rebuilt before
     * success is shown.
     */
    private void onOtaComplete() {
        WebServiceClient.notifyUpgradeSuccess(otaCheckCode.uniID);
        if (moduleId.equalsIgnoreCase(otaCheckCode.moduleID_New)) {
            showSuccess();
        } else {
            deviceInfo.setModuleTypeByName(otaCheckCode.moduleID_New);
            fetchRemoteInfo();
        }
    }

    /**
     * Resets the bar and hides the failure panel so a retry starts clean. A null observable and a
     * request error both end as code -1, which lets the retry button try again.
     */
    private void requestCheckCode(ModuleDetailInfo moduleDetailInfo) {
        pb.setProgress(0);
        sv_fail.setVisibility(View.GONE);
        io.reactivex.Observable<SOOTACheckCode> observable = WebServiceClient.genCheckCode(moduleDetailInfo);
        if (observable != null) {
            observable.subscribe(sOOTACheckCode -> onCheckCodeReceived(sOOTACheckCode), new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException requestErrorException) {
                    dismissLoading();
                    showFailure(-1, "check code error, " + requestErrorException.getLocalizedMessage());
                }
            });
        } else {
            dismissLoading();
            showFailure(-1, "check code error");
        }
    }

    /**
     * The error is reported to the server only once a check code exists, because the report needs
     * its uniID. The "{%@}" placeholder in the title string is replaced with the code, e.g. "-2".
     */
    private void showFailure(int i, String str) {
        errorCode = i;
        handler.removeCallbacks(progressRunnable);
        if (otaCheckCode != null) {
            WebServiceClient.reportError(otaCheckCode.uniID, i + "," + str);
        }
        DebugLogger.log("onFail", "code = " + i + ",note = " + str);
        sv_fail.setVisibility(View.VISIBLE);
        tv_error_code.setText(getString(R.string.ota_error_title).replace("{%@}", i + "") + "\n" + str);
        tv_fail_more.setText(getString(R.string.ota_error_1).replace("{%Mac}", deviceInfo.getMacAddress()));
    }

    /**
     * Stores the new firmware version with the device. It also fills the bar to its max, so any
     * loop still polling would see the timeout condition.
     */
    private void showSuccess() {
        deviceInfo.setFirmwareVer(otaCheckCode.firmwareVerStr_New);
        DeviceStore.saveDeviceInfo(deviceInfo, this, true);
        handler.removeCallbacks(progressRunnable);
        pb.setProgress(timeoutSeconds);
        showConfirmDialog("", getString(R.string.ota_success), bool -> onSuccessDismissed(bool));
    }

    /**
     * Only reached after the firmware upgrade has completed. It reports code -4 to the server but
     * still ends in showSuccess, so a remote-setup failure does not turn the upgrade into a
     * failure.
     */
    private void reportRemoteFailure(String errorMessage) {
        handler.removeCallbacks(progressRunnable);
        WebServiceClient.reportError(otaCheckCode.uniID, "-4," + errorMessage);
        showSuccess();
    }

    /**
     * Enables the remote TCP socket, using the same module-family split as fetchRemoteInfo. Only a
     * zero code with a true result goes on to waitForReset.
     */
    private void openRemoteFunction(ModuleAtCommands.TcpStatus tcpStatus) {
        new AsyncTask<String, Void, Result2<Boolean>>() {
            @Override
            protected Result2<Boolean> doInBackground(String... strings) {
                String str = strings[0];
                if (!deviceInfo.isLpb100OrRdaModule() && !deviceInfo.isAkModule()) {
                    return ModuleAtCommands.enableRemoteTcp(str, deviceInfo.getProtocolConfig());
                }
                return ModuleAtCommands.setSocketB(str, deviceInfo.getProtocolConfig(), deviceInfo.getModuleType().needsCmdMode());
            }

            @Override
            protected void onPostExecute(Result2<Boolean> booleanResult2) {
                if (booleanResult2.getCode() != 0 || !booleanResult2.getData().booleanValue()) {
                    reportRemoteFailure("OpenRemoteFunctionAndReset error");
                } else {
                    waitForReset(tcpStatus);
                }
                super.onPostExecute(booleanResult2);
            }
        }.execute(new String[]{deviceInfo.getIpAddress()});
    }

    /**
     * Waits 20 s with ProgressTask to let the module reset before asking the server to authorize
     * it.
     */
    private void waitForReset(ModuleAtCommands.TcpStatus tcpStatus) {
        ZLog.logDebug("openRemoteStep2WaitingToReset");
        ProgressTask progressTask = new ProgressTask();
        progressTask.setListener(new ProgressTask.ProgressListener() {
            @Override
            public void onComplete(ProgressTask progressTask) {
                if (isFinishing()) {
                    reportRemoteFailure("openRemoteStep2WaitingToReset error");
                }
                openRemoteAuthorize(false, tcpStatus);
            }

            @Override
            public void onProgress(ProgressTask progressTask, double d) {
            }
        });
        progressTask.start(20000);
    }

    /**
     * The first call (z false) resets retryCount and shows the loading message. Error 40001
     * retries while retryCount < 2, so the server gets three attempts at most: counts 0, 1 and 2.
     * Any other error goes to reportRemoteFailure.
     */
    private void openRemoteAuthorize(boolean z, ModuleAtCommands.TcpStatus tcpStatus) {
        if (z) {
            retryCount++;
        } else {
            retryCount = 0;
            showLoadingWithMessage(getString(R.string.remote_GettingAuth));
        }
        SOModuleItem sOModuleItem = new SOModuleItem();
        sOModuleItem.deviceType = deviceInfo.getDeviceType();
        sOModuleItem.ledVersionNum = deviceInfo.getLedVersion();
        sOModuleItem.moduleID = deviceInfo.getModuleType().moduleId;
        sOModuleItem.macAddress = deviceInfo.getMacAddress();
        sOModuleItem.deviceName = deviceInfo.getDeviceNameValue();
        TimeZone timeZone = TimeZone.getDefault();
        sOModuleItem.timeZoneID = timeZone.getID();
        // TimeZone returns milliseconds and the server gets seconds, e.g. UTC+8 gives rawOffset
        // 28800.
        sOModuleItem.dstOffset = timeZone.getDSTSavings() / 1000;
        sOModuleItem.rawOffset = timeZone.getRawOffset() / 1000;
        WebServiceClient.bindModule(sOModuleItem, tcpStatus != null ? tcpStatus.mac : "", "OpenRemote").subscribe(bool -> onRemoteOpened(bool), new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException requestErrorException) {
                if (requestErrorException.getCode() == 40001 && retryCount < 2) {
                    openRemoteAuthorize(true, tcpStatus);
                } else {
                    dismissLoading();
                    reportRemoteFailure("openRemoteStep3SaveAuthorizationDeviceAnsy error");
                }
            }
        });
    }

    private void sendUpgradeCommand() {
        // Builds "AT+UPURL=<webPathOta>?version=<new>&old=<current>&type=<HH>,<checkCode>\r\n".
        // The device type is two upper-case hex digits, e.g. 10 becomes "0A".
        String str2 = "AT+UPURL=" + loginResponse.webPathOta + ("?version=" + otaCheckCode.firmwareVerStr_New + "&old=" + moduleDetail.firmwareVer + "&type=" + String.format("%02X", new Object[]{Integer.valueOf(deviceInfo.getDeviceType())}) + "," + otaCheckCode.checkCode) + "\r\n";
        // The transfer runs on Schedulers.io and its callbacks come back on the main thread, so
        // the failure and success handlers can touch views. The disposable is kept so onDestroy
        // can cancel it.
        otaDisposable = io.reactivex.Observable.create(emitter -> performOtaTransfer(str2, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(obj -> ignoreResult(obj), throwable -> onOtaError(throwable), () -> onOtaComplete());
    }

    private static void ignoreResult(Object obj) {
    }

    /**
     * Disposing interrupts the transfer thread's sleep, and removing the runnable stops the
     * once-per-second ticks after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (otaDisposable != null) {
            otaDisposable.dispose();
        }
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    /**
     * Back only leaves after the user confirms in the yes/no dialog. The toolbar's navigation
     * button does the same through onExitConfirmed.
     */
    @Override
    public void onBackPressed() {
        showYesNoDialog("", getString(R.string.setup_connect_cancel), bool -> onBackConfirmed(bool));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ota);
        getWindow().addFlags(128);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> showYesNoDialog("", getString(R.string.setup_connect_cancel), bool -> onExitConfirmed(bool)));
        initFromIntent();
        if (isFinishing()) {
            return;
        }
        requestCheckCode(moduleDetail);
    }

    @OnClick({R.id.btn_retry})
    void retry() {
        if (errorCode == -1) {
            requestCheckCode(moduleDetail);
        } else {
            finish();
        }
    }
}
