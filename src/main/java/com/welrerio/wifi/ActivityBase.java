/*
 * Gives each screen a shared toolkit: sending device command packages both over the local
 * connection and as one batch to the web service, modal dialogs that report choices through small
 * callback interfaces, a single tracked loading dialog, toasts, snackbars, and theme and
 * background setup. The command methods skip items whose command bytes are null. Local items go to
 * the connection manager one device at a time. Remote items become records of MAC address and hex
 * payload, posted together. Most UI helpers first check isActivityGone so nothing is shown on a
 * finishing or destroyed activity. onCreate must run before showToast and showToastRes, because it
 * sets the context field they use.
 */
package com.welrerio.wifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.User.LoginActivity;

import app.popup.LoadingDialog;
import app.scene.ApiResult;
import app.scene.WebServiceClient;
import app.util.AppPrefs;

import util.HexUtils;

import callback.RequestErrorCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class declares no abstract methods, so being abstract only stops it from being created
 * directly; screens extend it to inherit the helpers and the theme choice made in onCreate.
 */
public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Holds the activity itself once onCreate has run and is null before that; showToast and
     * showToastRes read it.
     */
    public Context context;
    /**
     * At most one loading dialog is tracked at a time: showLoading and showLoadingWithMessage
     * replace it, and dismissLoading closes it and clears the reference.
     */
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog = null;

    /**
     * Turns a package into server records in item order, skipping items without command bytes. For
     * example, a package of three items where one has null bytes yields two records, each holding
     * the device's MAC address and its bytes as hex text. An empty package yields an empty list.
     */
    private ArrayList<SODataCommandItem> buildCommandItems(CommandPackage commandPackage) {
        ArrayList<SODataCommandItem> list = new ArrayList<>();
        Iterator<CommandPackage.CommandItem> devItem = commandPackage.getDeviceCommandItems().iterator();
        while (true) {
            CommandPackage.CommandItem item;
            // The inner loop steps past items with null bytes, and the method's only exit is the
            // return once the iterator runs out.
            do {
                if (!devItem.hasNext()) {
                    return list;
                }
                item = devItem.next();
            } while (item.commandBytes == null);
            SODataCommandItem x = new SODataCommandItem();
            x.macAddress = item.device.getMacAddress();
            x.hexData = HexUtils.bytesToHex(item.commandBytes);
            list.add(x);
        }
    }

    /**
     * Used by showThreeChoiceDialog: onPositive answers the first button text, onNegative the
     * second and onNeutral the third.
     */
    public interface ThreeChoiceCallback {
        void onNeutral();

        void onPositive();

        void onNegative();
    }

    /**
     * True once finish() has been called or the activity is destroyed, so late work such as a
     * finished background task does not touch a dead window.
     */
    public boolean isActivityGone() {
        return isDestroyed() || isFinishing();
    }

    /**
     * cmd is sent over the local connection and commandPackageX to the server, so both must be
     * non-null. The server records are built on the calling thread before the task starts. In the
     * background, local sends run first in item order, then the blocking batch call, then a pause.
     * finishCallback runs afterwards whatever the server returned.
     */
    public void sendCommandsAsync(final CommandPackage cmd, final CommandPackage commandPackageX, final DoneCallback finishCallback) {
        final ArrayList<SODataCommandItem> fcmd1 = buildCommandItems(commandPackageX);
        AsyncTask<Void, Void, ApiResult<String>> task = new AsyncTask<Void, Void, ApiResult<String>>() {
            @Override
            protected ApiResult<String> doInBackground(Void... params) {
                Iterator<CommandPackage.CommandItem> it = cmd.getDeviceCommandItems().iterator();
                while (it.hasNext()) {
                    CommandPackage.CommandItem cmdItem = it.next();
                    // Items without bytes are skipped here, matching the filter used for the
                    // server records.
                    if (cmdItem.commandBytes != null) {
                        ConnectionManager.getCurrent().sendDataByDevice(cmdItem.device, cmdItem.commandBytes);
                    }
                }
                // The batch call is made even when fcmd1 is empty.
                ApiResult<String> rst = WebServiceClient.sendCommandBatchSync(fcmd1);
                // Wait longer when commands were also sent to the server
                long sleep = 1000;
                // For example, one remote record makes the pause 2000 ms, and none leaves it at
                // 1000 ms.
                if (fcmd1.size() > 0) {
                    sleep = 2000;
                }
                // An interrupt only ends the pause early; the batch result is still returned.
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                }
                return rst;
            }

            @Override
            protected void onPostExecute(ApiResult<String> s) {
                // onPostExecute runs on the main thread, so the callback may touch views; a null
                // callback is allowed.
                if (finishCallback != null) {
                    finishCallback.onDone();
                }
                super.onPostExecute(s);
            }
        };
        // Runs on AsyncTask's default executor, so the work is queued behind other AsyncTasks that
        // use it.
        task.execute(new Void[0]);
    }

    /**
     * List form of sendCommandsAsync with no pause after sending. Remote records from all packages
     * are joined in list order. Local items are collected with their null-byte entries and
     * filtered in the background.
     */
    public void sendCommandListsAsync(final List<CommandPackage> cmds, final List<CommandPackage> commandPackagesX, final DoneCallback finishCallback) {
        // When both lists are empty the callback fires at once and no task starts. If only one
        // list is empty the task still runs. For example, an empty cmds list with one remote
        // package sends just the server batch.
        if (cmds.size() == 0 && commandPackagesX.size() == 0) {
            if (finishCallback != null) {
                finishCallback.onDone();
            }
            return;
        }
        List<SODataCommandItem> ci = new ArrayList<>();
        for (CommandPackage commandPackage : commandPackagesX) {
            ci.addAll(buildCommandItems(commandPackage));
        }
        final List<SODataCommandItem> fcmd2 = ci;
        List<CommandPackage.CommandItem> ci1 = new ArrayList<>();
        for (CommandPackage commandPackage2 : cmds) {
            // Items with null bytes are kept here and skipped by the background loop.
            ci1.addAll(commandPackage2.getDeviceCommandItems());
        }
        final List<CommandPackage.CommandItem> fcmd1 = ci1;
        AsyncTask<Void, Void, ApiResult<String>> task = new AsyncTask<Void, Void, ApiResult<String>>() {
            @Override
            protected ApiResult<String> doInBackground(Void... params) {
                Iterator<CommandPackage.CommandItem> it = fcmd1.iterator();
                while (it.hasNext()) {
                    CommandPackage.CommandItem cmdItem = it.next();
                    if (cmdItem.commandBytes != null) {
                        ConnectionManager.getCurrent().sendDataByDevice(cmdItem.device, cmdItem.commandBytes);
                    }
                }
                // The result reaches onPostExecute, which only calls the callback and super.
                return WebServiceClient.sendCommandBatchSync(fcmd2);
            }

            @Override
            protected void onPostExecute(ApiResult<String> s) {
                if (finishCallback != null) {
                    finishCallback.onDone();
                }
                super.onPostExecute(s);
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * Sends only the server batch, without blocking. The success and error handlers both call
     * finishCallback, so the caller learns that the request ended either way. The result itself is
     * not passed on.
     */
    public void sendCommandsWithCallback(CommandPackage cmd, final DoneCallback finishCallback) {
        WebServiceClient.sendCommandBatch(buildCommandItems(cmd)).subscribe(result -> {
            if (finishCallback != null) {
                finishCallback.onDone();
            }
        }, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException e) {
                if (finishCallback != null) {
                    finishCallback.onDone();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of the three buttons, and
     * callback must be non-null by the time a button is pressed.
     */
    public void showThreeChoiceDialog(String title, String message, String btnText1, String btnText2, String btnText3, final ThreeChoiceCallback callback) {
        if (!isActivityGone()) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onPositive();
                }
            }).setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onNegative();
                }
            }).setNeutralButton(btnText3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onNeutral();
                }
            }).show();
        }
    }

    /**
     * The spannable message keeps its styling. The dialog has one OK button that just closes it.
     */
    public void showSpannableDialog(String titleString, SpannableString spannable) {
        if (!isActivityGone()) {
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(spannable).setCancelable(false).setPositiveButton("OK", null).show();
        }
    }

    public void showMessageDialog(String titleString, String messageString) {
        if (!isActivityGone()) {
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setCancelable(false).setPositiveButton("OK", null).show();
        }
    }

    /**
     * The only button reports true, and because the dialog cannot be cancelled, callback only ever
     * receives true.
     */
    public void showConfirmDialog(String titleString, String messageString, final BooleanCallback callback) {
        if (!isActivityGone()) {
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(true);
                }
            }).show();
        }
    }

    /**
     * The caller decides whether the back key can close the dialog; no callback is involved either
     * way.
     */
    public void showCancelableDialog(String titleString, String messageString, boolean isCancel) {
        if (!isActivityGone()) {
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setCancelable(isCancel).setPositiveButton("OK", null).show();
        }
    }

    /**
     * With a non-empty default the text starts masked and the hide icon shows. With an empty
     * default it starts in plain text and the show icon shows. Tapping the visible icon swaps both
     * icons and the masking. Confirm hands back the text; cancel or dismissal delivers nothing.
     */
    public void showPasswordDialog(String titleString, String messageString, String defaultPassword, final StringCallback ok) {
        if (!isActivityGone()) {
            View view = View.inflate(this, R.layout.dialog_input_password, null);
            final EditText password = (EditText) view.findViewById(R.id.et_wifi_psd);
            password.setText(defaultPassword);
            final ImageView hide = (ImageView) view.findViewById(R.id.iv_hide);
            final ImageView show = (ImageView) view.findViewById(R.id.iv_show);
            hide.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ActivityBase.showPasswordText(hide, show, password, view);
                }
            });
            show.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ActivityBase.hidePasswordText(hide, show, password, view);
                }
            });
            // Visibility 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the two icons
            // shows.
            if (!TextUtils.isEmpty(defaultPassword)) {
                hide.setVisibility(0);
                show.setVisibility(8);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                hide.setVisibility(8);
                show.setVisibility(0);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // The text is passed back untrimmed, unlike showTextInputDialog.
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setView(view).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ActivityBase.confirmPassword(password, ok, dialogInterface, i);
                }
            }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ActivityBase.cancelPassword(dialogInterface, i);
                }
            }).show();
        }
    }

    /**
     * The confirmed text is trimmed, so "  home " is delivered as "home". The cancel listener is
     * empty and only closes the dialog.
     */
    public void showTextInputDialog(String titleString, String messageString, String defValue, final StringCallback ok) {
        if (!isActivityGone()) {
            final EditText input = new EditText(this);
            input.setText(defValue);
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setView(input).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ok.onResult(input.getText().toString().trim());
                }
            }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**
     * Labels come from string resources; Yes reports true and No false, and the dialog cannot be
     * cancelled.
     */
    public void showYesNoDialog(String titleString, String messageString, final BooleanCallback onChoose) {
        if (!isActivityGone()) {
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setCancelable(false).setPositiveButton(getString(R.string.str_Yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    onChoose.onResult(true);
                }
            }).setNegativeButton(getString(R.string.str_No), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    onChoose.onResult(false);
                }
            }).show();
        }
    }

    /**
     * Same as showYesNoDialog but with labels supplied by the caller.
     */
    public void showCustomYesNoDialog(String titleString, String messageString, String yes, String no, final BooleanCallback onChoose) {
        if (!isActivityGone()) {
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setCancelable(false).setPositiveButton(yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    onChoose.onResult(true);
                }
            }).setNegativeButton(no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    onChoose.onResult(false);
                }
            }).show();
        }
    }

    /**
     * Any earlier dialog is closed first, so only one is tracked. The dialog cannot be cancelled,
     * so code must close it with dismissLoading.
     */
    public void showLoading() {
        if (!isActivityGone()) {
            dismissLoading();
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setMessage(getString(R.string.txt_Loading));
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        }
    }

    public void showLoadingWithMessage(String message) {
        if (!isActivityGone()) {
            dismissLoading();
            this.loadingDialog = new LoadingDialog(this);
            // A message that matches the default loading text, ignoring case, is shown as an empty
            // string; any other message, including null, is passed through as given.
            if (message == null || !message.equalsIgnoreCase(getString(R.string.txt_Loading))) {
                this.loadingDialog.setMessage(message);
            } else {
                this.loadingDialog.setMessage("");
            }
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        }
    }

    public void showRequestError(final RequestErrorException e) {
        if (!isActivityGone()) {
            // The title is the error_code string with "{%@}" replaced by the code, so code 500
            // puts "500" in its place; the body is the exception's message.
            showConfirmDialog(getString(R.string.error_code).replace("{%@}", "" + e.getCode()), e.getMessage(), new BooleanCallback() {
                @Override
                public final void onResult(boolean z) {
                    ActivityBase.this.onRequestErrorConfirmed(e, z);
                }
            });
        }
    }

    private void onRequestErrorConfirmed(RequestErrorException e, boolean result) {
        // An unauthorized response sends the user back to the login screen
        if (e.getCode() == 401) {
            // The toast repeats the error before the login screen opens; any other code only
            // closes the dialog.
            Intent openLogin = new Intent(getApplicationContext(), LoginActivity.class);
            showToast(e.getMessage());
            startActivity(openLogin);
        }
    }

    /**
     * Input type 2 is the plain number class, so the keyboard offers digits. Values above to are
     * cut down while typing and values below from are raised on confirm. For example, with range 1
     * to 10, typing 25 becomes 10 and confirming 0 delivers 1.
     */
    public void showIntRangeDialog(String titleString, String messageString, int defValue, final int from, final int to, final IntCallback ok) {
        if (!isActivityGone()) {
            final EditText input = new EditText(this);
            input.setInputType(2);
            input.setText("" + defValue);
            input.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Clamp the typed value to the top of the range; a value below from may still grow
                // into the range, so it is raised to from on confirm
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of characters inserted, so only insertions are checked.
                    if (count > 0) {
                        int d = Integer.parseInt(s.toString());
                        if (d > to) {
                            // setText fires the watcher again with to itself, which passes the
                            // check, so the clamp ends after one extra round.
                            input.setText(String.valueOf(to));
                        }
                    }
                }
            });
            new AlertDialog.Builder(this).setTitle(titleString).setMessage(messageString).setView(input).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ActivityBase.confirmIntInput(input, from, ok, dialogInterface, i);
                }
            }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    ActivityBase.cancelIntInput(dialogInterface, i);
                }
            }).show();
        }
    }

    /**
     * Length 0 is Snackbar.LENGTH_LONG.
     */
    public void showSnackbar(View view, int messageId) {
        Snackbar.make(view, messageId, 0).show();
    }

    /**
     * Tapping the action, labelled by actionId, runs listener.
     */
    public void showSnackbarWithAction(View view, int messageId, int actionId, View.OnClickListener listener) {
        if (!isActivityGone()) {
            Snackbar.make(view, messageId, 0).setAction(actionId, listener).show();
        }
    }

    public void showToastRes(int resId) {
        if (!isActivityGone()) {
            // Toast length 0 is Toast.LENGTH_SHORT. The context field must already be set, which
            // happens in onCreate.
            Toast.makeText(this.context, resId, 0).show();
        }
    }

    public void showToast(String text) {
        if (!isActivityGone()) {
            Toast.makeText(this.context, text, 0).show();
        }
    }

    public void showToastText(String text) {
        if (!isActivityGone()) {
            // Uses the activity itself rather than the context field, so it does not depend on
            // onCreate having run.
            Toast.makeText(this, text, 0).show();
        }
    }

    /**
     * Any exception, such as ActivityNotFoundException when no app can handle the URL, is printed
     * and otherwise ignored.
     */
    public void openUrl(String url) {
        if (!isActivityGone()) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // A stored 3 picks the light theme and 2 the dark one; 1, the default, and any other value
        // give the default theme. Subclasses must inflate their views after this call for the
        // theme to apply.
        int theme = AppPrefs.getInstance().getInt("AppTheme", 1);
        setTheme(theme == 3 ? R.style.ThemeLight : theme == 2 ? R.style.ThemeDark : R.style.ThemeDefault);
    }

    /**
     * Repeat calls are harmless, because the reference is null after the first. When the activity
     * is already gone nothing is dismissed and the reference is kept.
     */
    public void dismissLoading() {
        if (!isActivityGone()) {
            Dialog dialog = this.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
                this.loadingDialog = null;
            }
        }
    }

    /**
     * The stored key names a saved bitmap in the app's pictures folder. An empty key, or a failed
     * load, falls back to the bundled background. Alpha comes from preferences on the 0 to 255
     * scale, defaulting to 255, which is fully opaque.
     */
    protected void loadBackground(ImageView bg) {
        String md5 = AppPrefs.getInstance().getString("BACKGROUND_MD5", "");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(md5)) {
            bitmap = AppPrefs.getInstance().loadBitmap(md5, App.getInstance().getPicturesDir());
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_a_main);
        }
        bg.setImageBitmap(bitmap);
        bg.setImageAlpha(AppPrefs.getInstance().getInt("BACKGROUND_ALPHA", 255));
    }

    public interface BooleanCallback {
        void onResult(boolean z);
    }

    /**
     * Signals completion with no result; the command senders accept null in its place.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Receives the value after showIntRangeDialog has applied the range limits.
     */
    public interface IntCallback {
        void onResult(int i);
    }

    public interface StringCallback {
        void onResult(String str);
    }

    /**
     * Called while the text is masked: it swaps the icons and shows the password as plain text.
     */
    private static void showPasswordText(ImageView hide, ImageView show, EditText password, View v) {
        hide.setVisibility(8);
        show.setVisibility(0);
        password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * The reverse of showPasswordText: it brings back the icon shown while masked and masks the
     * text again.
     */
    private static void hidePasswordText(ImageView hide, ImageView show, EditText password, View v) {
        hide.setVisibility(0);
        show.setVisibility(8);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private static void confirmPassword(EditText password, StringCallback ok, DialogInterface dialog, int which) {
        ok.onResult(password.getText().toString());
    }

    private static void cancelPassword(DialogInterface dialog, int which) {
    }

    /**
     * An empty field reaches here unchanged, since the watcher ignores deletions, and changes
     * nothing; a value below from is raised to from.
     */
    private static void confirmIntInput(EditText input, int from, IntCallback ok, DialogInterface dialog, int which) {
        // For example, with from 5 an entry of " 7 " delivers 7 and "3" delivers 5.
        String v = input.getText().toString().trim();
        if (!v.isEmpty()) {
            ok.onResult(Math.max(from, Integer.parseInt(v)));
        }
    }

    private static void cancelIntInput(DialogInterface dialog, int which) {
    }
}
