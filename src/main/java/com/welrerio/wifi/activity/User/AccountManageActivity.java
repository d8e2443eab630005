/*
 * Shows the logged-in account's user name and server, and routes the user to change the password,
 * change the server, delete the account or log out. Logging out, a confirmed password change and a
 * saved server change all end the local session through createLogoutObservable, which wipes the
 * stored login, the token, the CustomModeRepository data and the connection's user id on an I/O
 * thread. The child screens are started for a result under three request codes. onActivityResult
 * uses that code together with RESULT_OK to pick the follow-up step. The activity then finishes
 * with RESULT_OK, or with result code 1 after a server change, so its caller can tell the two
 * apart.
 */
package com.welrerio.wifi.activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.christmas.CustomModeRepository;
import callback.RequestErrorCallback;
import app.scene.WebServiceClient;
import app.util.AppPrefs;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class AccountManageActivity extends ActivityBase {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.tv_region)
    TextView tv_region;
    /**
     * Set by loadAccountInfo. Its userUniID and serverCode are read later by the logout and
     * server-change paths, which only run if a stored login existed at creation.
     */
    private LoginResponse loginResponse;
    @BindView(R.id.ll_region)
    LinearLayout ll_region;
    /**
     * Request codes for the three child screens. They must stay distinct because onActivityResult
     * tells the results apart only by this value. Each is also put into the started Intent under
     * the extra "key".
     */
    private final int changePasswordRequestCode = 1111;
    private final int changeServerRequestCode = 2222;
    private final int cancelAccountRequestCode = 3333;

    /**
     * Runs from onCreate after binding, so the text views exist. With no stored login the screen
     * closes at once; otherwise it shows the user name and server name.
     */
    public void loadAccountInfo() {
        this.loginResponse = AppPrefs.getInstance().getLoginResponse();
        if (this.loginResponse == null) {
            // With no session there is nothing to clear; an empty user id would delete the scenes
            // and groups made while logged out.
            finish();
        } else {
            tv_username.setText(this.loginResponse.userName);
            tv_region.setText(this.loginResponse.serverName);
        }
    }

    private void initViews() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password was changed on the server, so the local session is cleared too, with the
        // loading dialog covering the background work. On error only the dialog is dismissed and
        // the screen stays open.
        if (requestCode == changePasswordRequestCode && resultCode == RESULT_OK) {
            showLoading();
            createLogoutObservable(loginResponse.userUniID).subscribe(isLoggedIn -> {
                AccountManageActivity.this.finishWithPasswordChanged(isLoggedIn);
            }, error -> {
                error.printStackTrace();
                dismissLoading();
            });
        } else if (requestCode == changeServerRequestCode && resultCode == RESULT_OK) {
            // RegionActivity returns its choice as a serialized Nation under "nation". The server
            // is switched only when one was picked and its serverCode differs, ignoring case, from
            // the current one: picking "eu" while on "EU" does nothing.
            final Nation newNation = (Nation) data.getSerializableExtra("nation");
            if ((newNation != null) && !newNation.serverCode.equalsIgnoreCase(loginResponse.serverCode)) {
                switchServer(newNation);
            }
        } else if (requestCode == cancelAccountRequestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage_actitvity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // The up arrow closes the screen without setting a result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));

        initViews();
        loadAccountInfo();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick(R.id.layout_logout)
    void showLogoutDialog() {
        AccountManageActivity activity = AccountManageActivity.this;
        // The dialog has an empty title, and onLogoutConfirmed acts only when the callback passes
        // true.
        activity.showYesNoDialog("", getString(R.string.login_status_Logout), isLogout -> onLogoutConfirmed(isLogout));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void finishWithPasswordChanged(Boolean isLogout) {
        dismissLoading();
        setResult(RESULT_OK);
        finish();
    }

    private void finishAfterLogout(Boolean clearSuccess) {
        dismissLoading();
        setResult(RESULT_OK);
        finish();
    }

    private void onLogoutConfirmed(boolean isLogout) {
        if (isLogout) {
            // On success the screen closes with RESULT_OK. An error is only printed, and the
            // screen stays open.
            createLogoutObservable(loginResponse.userUniID)
                    .subscribe(clearSuccess -> finishAfterLogout(clearSuccess),
                            error -> error.printStackTrace());
        }
    }

    /**
     * The new server is saved remotely first, and the local session is cleared only after that
     * succeeds (see onServerChangeSaved). A request error closes the loading dialog and shows the
     * error.
     */
    private void switchServer(Nation nation) {
        showLoading();
        WebServiceClient.changeServer(nation.serverCode).subscribe(result -> AccountManageActivity.this.onServerChangeSaved(result),
                new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException requestErrorException) {
                        AccountManageActivity.this.dismissLoading();
                        AccountManageActivity.this.showRequestError(requestErrorException);
                    }
                });
    }

    private void onServerChangeSaved(Boolean saveSuccess) {
        dismissLoading();
        // If the server returns false, the session is kept and a save-failed message is shown. If
        // it returns true, the app logs out locally and finishes with code 1.
        if (saveSuccess) {
            createLogoutObservable(loginResponse.userUniID).subscribe(logoutSuccess -> finishWithServerChanged(logoutSuccess), error -> error.printStackTrace());
            return;
        }
        showMessageDialog("", getString(R.string.time_Save_failed_Try));
    }

    // Clears the stored session in the background and emits true on the main thread.
    public static Observable<Boolean> createLogoutObservable(String userUniId) {
        // The map step comes after observeOn, so alwaysTrue and the subscriber both run on the
        // main thread. Whatever clearLoginState emits reaches the subscriber as true.
        return Observable.create(e -> clearLoginState(userUniId, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(ignored -> alwaysTrue(ignored));
    }

    /**
     * Runs on the I/O scheduler thread. The user id has to come from the caller, because the
     * stored login is already null by the time deleteGroupAndScenes runs.
     */
    private static void clearLoginState(String userUniId, ObservableEmitter emitter) {
        AppPrefs.getInstance().saveLoginResponse(null);
        AppPrefs.getInstance().saveAuthToken("");
        CustomModeRepository.disableAllDevices();
        CustomModeRepository.deleteGroupAndScenes(userUniId);
        ConnectionManager.getCurrent().setUserUniId("");
        // its observers (the main list) update views: on the main thread, ahead of the emitted result
        App.getHandler().post(() -> ConnectionManager.getCurrent().setState(0));
        App.getInstance().restoreServerUrls();
        // This is the single emission, and the subscriber turns it into the finish step.
        emitter.onNext(true);
    }

    /**
     * Maps any emitted value to true, so subscribers always receive true.
     */
    private static Boolean alwaysTrue(Object ignored) {
        return true;
    }

    @OnClick(R.id.layout_change_password)
    void changePassword() {
        Intent intent = new Intent(this.context, ChangePasswordActivity.class);
        intent.putExtra("key", changePasswordRequestCode);
        startActivityForResult(intent, changePasswordRequestCode);
    }

    @OnClick(R.id.ll_region)
    void changeServer() {
        Intent intent = new Intent(this.context, RegionActivity.class);
        intent.putExtra("key", changeServerRequestCode);
        startActivityForResult(intent, changeServerRequestCode);
    }

    private void finishWithServerChanged(Boolean isLogout) {
        dismissLoading();
        // Result code 1 is RESULT_FIRST_USER, which differs from RESULT_OK (-1), so the caller can
        // tell a server change from the other exits.
        setResult(1);
        finish();
    }

    @OnClick(R.id.layout_delete_account)
    void deleteAccount() {
        // Deleting is a two-step flow. This dialog asks for confirmation, then CancelUserActivity
        // collects the verification code, and its RESULT_OK comes back through onActivityResult.
        this.showCustomYesNoDialog("",
                this.getString(R.string.CancelAccount_Note),
                this.getString(R.string.CancelAccount),
                this.getString(R.string.str_cancel),
                new ActivityBase.BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            Intent intent = new Intent(AccountManageActivity.this.context, CancelUserActivity.class);
                            AccountManageActivity.this.startActivityForResult(intent, cancelAccountRequestCode);
                        }
                    }
                });


    }
}
