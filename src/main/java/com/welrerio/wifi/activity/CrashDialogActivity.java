package com.welrerio.wifi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;

/**
 * Shows the stack trace of an uncaught exception, which CrashHandler passes in; closing the dialog
 * closes the screen.
 */
public class CrashDialogActivity extends Activity {
    private static final String EXTRA_CRASH_INFO = "CrashInfo";

    public static void show(String crashInfo) {
        Intent intent = new Intent(App.getInstance(), CrashDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CRASH_INFO, crashInfo);
        App.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getIntent().getStringExtra(EXTRA_CRASH_INFO))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .show();
    }
}
