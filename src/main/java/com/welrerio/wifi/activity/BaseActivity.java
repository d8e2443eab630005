/*
 * Provides a base screen that sets up a presenter, view binding and toolbar in a fixed startup
 * order, and gives subclasses shared helpers. onCreate inflates the subclass layout, binds views,
 * lets the subclass create its presenter and views, and then installs the toolbar with a back
 * arrow that finishes the screen. Rx streams run on the io scheduler, deliver on the main thread
 * and end with the activity lifecycle. Dialog helpers report button choices through
 * BooleanCallback or StringCallback. A request error with code 401 sends the user to
 * LoginActivity. Only one loading dialog at a time is tracked, in loadingDialog.
 */
package com.welrerio.wifi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liteWRX.wifi.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.User.LoginActivity;

import app.popup.LoadingDialog;

import presenter.BasePresenter;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * presenter stays null until something assigns it, for example PresenterInjector; onCreate calls
 * initPresenter before initViews so that step can set it first.
 */
public abstract class BaseActivity<T extends BasePresenter> extends RxAppCompatActivity {
    protected T presenter;
    /**
     * Set to this in onCreate after setContentView, so getContext returns null before onCreate
     * runs.
     */
    private Context context;
    /**
     * Holds the loading dialog now on screen, or null; showLoadingDialog replaces it and
     * dismissLoading clears it.
     */
    private LoadingDialog loadingDialog;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;


    //<editor-fold desc="dialog">
    private static void onInputConfirmed(EditText t, StringCallback callback, DialogInterface dialog, int which) {
        // Trims surrounding whitespace before passing the text on, so input made only of spaces
        // arrives as an empty string.
        callback.onTextEntered(t.getText().toString().trim());
    }

    private static void onInputCancelled(DialogInterface dialog, int which) {
    }

    private static void onCancelClicked(BooleanCallback callback, DialogInterface dialog, int which) {
        callback.onResult(false);
    }

    private static void onConfirmClicked(BooleanCallback callback, DialogInterface dialog, int which) {
        callback.onResult(true);
    }

    /**
     * Does nothing when callback is null; otherwise it always reports true, because the alert has
     * only one button.
     */
    private static void onNegativeClicked(ActivityBase.BooleanCallback callback, DialogInterface dialog, int which) {
        if (callback != null)
            callback.onResult(true);
    }
    //</editor-fold>

    //<editor-fold desc="Common">
    private void handleRequestError(RequestErrorException ex, boolean result) {
        // Only code 401 acts: the server message is toasted and LoginActivity is started; any
        // other code does nothing once the alert closes.
        if (ex.getCode() == 401) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            showToast(ex.getMessage());
            startActivity(i);
        }
    }

    /**
     * Unlike handleRequestError, a 401 never calls the callback; any other code reports true to it
     * when it is non-null.
     */
    private void handleRequestErrorWithCallback(RequestErrorException ex, BooleanCallback callback, boolean result) {
        if (ex.getCode() == 401) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            showToast(ex.getMessage());
            startActivity(i);
        } else if (callback != null)
            callback.onResult(true);
    }

    /**
     * Runs after ButterKnife.bind in onCreate, so toolbar is already filled when it becomes the
     * action bar.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //设置返回按钮
        toolbar.setNavigationOnClickListener(v -> {
            onNavigationClicked(v);
        });
    }

    private void onNavigationClicked(View v) {
        finish();
    }
    //</editor-fold>

    /**
     * 在后台线程订阅，在主线程观察，并绑定到Activity生命周期
     */
    public <E> Observable<E> applySchedulers(Observable<E> observables) {
        return observables.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle());
    }

    /**
     * Only ties the stream to the lifecycle; the caller chooses the threads.
     */
    public <Q> Observable<Q> bindLifecycle(Observable<Q> observable) {
        return observable.compose(bindToLifecycle());
    }

    /**
     * ok becomes the dialog title, and title becomes the label of the only button, falling back to
     * str_OK when null or empty. Because setCancelable is false, back and outside taps cannot
     * close it, so the callback runs only through that button.
     */
    public void showAlertDialog(String ok, String msg, String title, ActivityBase.BooleanCallback callback) {
        if (TextUtils.isEmpty(title))
            title = getString(R.string.str_OK);
        new AlertDialog.Builder(this)
                .setTitle(ok)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(title, (dialog, which) -> {
                    onNegativeClicked(callback, dialog, which);
                })
                .show();
    }

    public void showInputDialog(String titleStr, String messageStr, String initialText, StringCallback callback) {
        // The EditText is built in code and read only when confirm is pressed; cancel passes
        // nothing to the callback.
        EditText editText = new EditText(this);
        editText.setText(initialText);
        new AlertDialog.Builder(this)
                .setTitle(titleStr)
                .setMessage(messageStr)
                .setView(editText)
                .setPositiveButton(R.string.str_confirm, (dialog, which) -> {
                    onInputConfirmed(editText, callback, dialog, which);
                })
                .setNegativeButton(R.string.str_cancel, (dialog, which) -> {
                    onInputCancelled(dialog, which);
                })
                .show();
    }

    /**
     * A null or empty confirm or cancel label defaults to str_Yes or str_No. Confirm reports true
     * and cancel reports false, and nothing else can close the dialog, so the callback gets
     * exactly one result.
     */
    public void showConfirmDialog(String ok, String msg, String confirm, String cancel, BooleanCallback callback) {
        if (TextUtils.isEmpty(confirm))
            confirm = getString(R.string.str_Yes);
        if (TextUtils.isEmpty(cancel))
            cancel = getString(R.string.str_No);
        new AlertDialog.Builder(this)
                .setTitle(ok)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(confirm, (dialog, which) -> {
                    onConfirmClicked(callback, dialog, which);
                })
                .setNegativeButton(cancel, (dialog, which) -> {
                    onCancelClicked(callback, dialog, which);
                })
                .show();
    }

    /***
     * 显示加载对话框
     */
    public void showLoading() {
        showLoadingDialog(R.string.txt_Loading);
    }

    public void showLoadingDialog(int id) {
        // Dismisses any earlier dialog first, so a second call does not leave an untracked dialog
        // on screen.
        dismissLoading();
        loadingDialog = new LoadingDialog(this);
        String string = getString(id);
        loadingDialog.setMessage(string);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void showRequestError(RequestErrorException ex) {
        // String concatenation turns the numeric code into the title; passing null gives the
        // default OK button label.
        showAlertDialog("" + ex.getCode(), ex.getMessage(), null, r -> handleRequestError(ex, r));
    }

    public void showRequestErrorWithCallback(RequestErrorException ex, BooleanCallback callback) {
        showAlertDialog("" + ex.getCode(), ex.getMessage(), null, r -> handleRequestErrorWithCallback(ex, callback, r));
    }

    public void showToastResource(int id) {
        Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return context;
    }

    /***
     * 显示隐藏
     */
    public void setGone(View v) {
        v.setVisibility(View.GONE);
    }

    public void setInVisible(View v) {
        v.setVisibility(View.INVISIBLE);
    }

    public void setVisible(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * When external storage is unavailable it returns null and finishes the activity, so callers
     * must check for null and stop.
     */
    public File getPicturesDir() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            showToast(getString(R.string.scene_no_environment));
            finish();
            return null;
        }
        return dir;
    }

    //#region Abstract
    protected abstract int getLayoutResId();

    protected abstract void initPresenter();

    protected abstract void initViews();

    //#endregion
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    //#region Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which looks views up in the inflated
        // layout; initPresenter runs before initViews so view setup can use presenter.
        setContentView(getLayoutResId());
        this.context = this;
        ButterKnife.bind(this);
        initPresenter();
        initViews();
        initToolbar();
    }
    //#endregion

    public interface BooleanCallback {
        void onResult(boolean value);
    }

    public interface StringCallback {
        void onTextEntered(String value);
    }
}
