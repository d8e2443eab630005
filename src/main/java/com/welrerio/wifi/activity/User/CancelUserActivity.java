/*
 * Lets the user delete their account by entering a verification code. A button requests the code
 * and then locks itself behind a 60-second countdown driven by a main-thread Handler. Once the
 * split input is fully filled, the cancel request is sent, the local session is wiped on a worker
 * thread, and a confirmation dialog ends the screen with RESULT_OK. remainingSeconds and handler
 * are shared by the click handler, the countdown steps and onDestroy, which stops the countdown by
 * clearing the handler.
 */
package com.welrerio.wifi.activity.User;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.al.open.SplitEditTextView;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.christmas.CustomModeRepository;
import callback.RequestErrorCallback;
import app.scene.WebServiceClient;
import app.util.AppPrefs;
import com.al.open.OnInputListener;

public class CancelUserActivity extends ActivityBase {
    private static final String TAG = CancelUserActivity.class.getSimpleName();
    @BindView(R.id.btn_getVerificationCode)
    public Button btn_getVerificationCode;
    @BindView(R.id.tv_getVerificationCodeTips)
    public TextView tv_getVerificationCodeTips;
    @BindView(R.id.set_verificationCode)
    public SplitEditTextView set_verificationCode;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Created on the main thread, so posted ticks run there and can update the button. It is
     * replaced in onCreate and set to null in onDestroy, and startCountdown treats null as a stop
     * signal.
     */
    private Handler handler = new Handler();
    private final int countdownSeconds = 60;
    /**
     * Seconds left before the code button is enabled again. It counts down from 60 to 0 and is
     * then reset.
     */
    private int remainingSeconds = countdownSeconds;

    private void initHandler() {
        handler = new Handler();
    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
        // The tip puts the stored login's userName where the string contains {email}, so this step
        // needs a stored login.
        tv_getVerificationCodeTips.setText(this.getString(R.string.CancelAccountVC_Note).replace("{email}",loginResponse.userName));
        this.set_verificationCode.setOnInputListener(new OnInputListener() {

            @Override()
            public void onInputFinished(String code) {
                Log.i(TAG, "onInputFinished: " + code);
                showLoading();
                WebServiceClient.cancelUser(code)
                        .subscribe(result -> runClearInBackground(loginResponse,result),
                                new RequestErrorCallback() {
                                    @Override
                                    public void onError(RequestErrorException requestErrorException) {
                                        dismissLoading();
                                        Log.e(TAG, "cancelUser: " + requestErrorException.getMessage());
                                        showMessageDialog("", requestErrorException.getMessage());
                                    }
                                });
            }

            // Reaching this success callback starts the local wipe on a new thread, which keeps
            // the storage work off the main thread.
            private void runClearInBackground(LoginResponse response, Boolean result) {
                new Thread(() -> clearAccountData(response)).start();
            }

            // Follows the same steps as AccountManageActivity.clearLoginState, except that
            // setState(0) runs here on this worker thread. The user id comes from response because
            // the stored login is cleared first. Only the final dialog goes back to the UI thread.
            private void clearAccountData(LoginResponse response) {
                AppPrefs.getInstance().saveLoginResponse(null);
                AppPrefs.getInstance().saveAuthToken("");
                CustomModeRepository.disableAllDevices();
                CustomModeRepository.deleteGroupAndScenes(response.userUniID);
                ConnectionManager.getCurrent().setUserUniId("");
                ConnectionManager.getCurrent().setState(0);
                App.getInstance().restoreServerUrls();
                runOnUiThread(() -> showCancelAlert());
            }

            private void showCancelAlert() {
                dismissLoading();
                showConfirmDialog("", getString(R.string.CancelAccount_Alert_Note),(isConfirm)->finishAfterCancel(isConfirm));
            }

            // RESULT_OK tells AccountManageActivity, which is waiting on its delete request code,
            // to close as well.
            private void finishAfterCancel(boolean isConfirm) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * One countdown step, run a second after the previous one. For example, 60 becomes 59, the
     * label shows 59, and the next step is scheduled.
     */
    private void tickCountdown() {
        remainingSeconds--;
        updateVerifyButton(false, remainingSeconds);
        startCountdown();
    }

    private void onBackClicked(View view) {
        finish();
    }


    /**
     * The countdown starts whether the server returned true or false. Only a request error leaves
     * the button enabled.
     */
    private void onVerifyCodeSent(Boolean requestSuccess) {
        dismissLoading();
        Log.i(TAG, "getVerifyCode: " + (requestSuccess ? "true" : "false"));
        updateVerifyButton(false, remainingSeconds);
        startCountdown();
    }

    /**
     * When detectedError is true, the button is enabled again with its normal background and
     * label. When it is false, the button is disabled and the seconds replace the label's %d, so
     * 45 shows in place of %d.
     */
    private void updateVerifyButton(boolean detectedError, int intfValue) {
        if (detectedError) {
            this.btn_getVerificationCode.setClickable(true);
            this.btn_getVerificationCode.setBackgroundResource(R.drawable.sel_layout_layout_translucent_theme_custom1);
            this.btn_getVerificationCode.setText(this.getString(R.string.CancelAccount_Button));
            return;
        }
        this.btn_getVerificationCode.setClickable(false);
        this.btn_getVerificationCode.setBackgroundColor(this.getColor(R.color.layout_translucent_bg_pressed_true1));
        this.btn_getVerificationCode.setText(this.getString(R.string.CancelAccount_Button2).replace("%d", intfValue + ""));
    }

    /**
     * Schedules the next tick while seconds remain. When tickCountdown has brought
     * remainingSeconds to 0, this branch resets it to 60 and enables the button, so the next
     * request starts a fresh minute. A null handler means onDestroy has run, and no tick is
     * posted.
     */
    public void startCountdown() {
        if (this.handler == null) {
            return;
        }
        if (remainingSeconds > 0) {
            this.handler.postDelayed(() -> tickCountdown(), 1000);
            return;
        }
        this.remainingSeconds = 60;
        this.updateVerifyButton(true, remainingSeconds);
    }

    @OnClick(R.id.btn_getVerificationCode)
    public void onBtnGetVerifyCodeClicked(View view) {
        showLoading();
        // The code is requested for the stored login's userName, the same value shown in the tip.
        WebServiceClient.verifyCode(AppPrefs.getInstance().getLoginResponse().userName)
                .subscribe(result -> onVerifyCodeSent(result), new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException error) {
                        dismissLoading();
                        Log.e(TAG, "getVerifyCode: " + error.getMessage());
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_user);
        ButterKnife.bind(this);
        initHandler();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so it cannot touch views after destruction. Setting the handler
        // to null also stops a tick that is already running from scheduling another.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }
}
