/*
 * Reads the AP configuration of the first module ConnectionManager reports and displays it. The
 * user can then rename the AP, change its security, restart the device or reset it to factory
 * defaults. Every network step runs in an AsyncTask addressed by the device's IP, with a loading
 * indicator shown before the task and dismissed in onPostExecute. The loaded StaConfig in
 * apSettings is the shared state: the change popup is filled from it, and a successful change
 * edits it in place rather than reading it again. Restart and factory reset both end in an 18-step
 * progress dialog that closes the activity when its ProgressTask completes.
 */
package com.welrerio.wifi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import device.config.ModuleAtCommands;

import app.popup.ApWifiInfoPopup;

import progress.ProgressTask;

import result.Result2;

import java.util.ArrayList;

/**
 * Shows and edits the AP settings (SSID, security) of the first connected
 * device module, and offers factory reset.
 */
public class ActivitySettingAp extends ActivityBase
        implements View.OnClickListener {

    /**
     * First module from ConnectionManager, fixed in onCreate. Every request goes to its IP
     * address.
     */
    BaseDeviceInfo device;
    /**
     * Last loaded or edited AP config. It is null until loadApSettings succeeds, and
     * changeApSettings writes into it, so a change depends on an earlier successful load.
     */
    ModuleAtCommands.StaConfig apSettings;

    private View rootView;
    private TextView ssidView, macView, ipView, securityView;

    /**
     * Fills the four labels. An apEncryption of NONE, in any letter case, shows the none string;
     * any other value shows apKey.
     */
    private void showApInfo(ModuleAtCommands.StaConfig config) {
        ipView.setText("IP: " + this.device.getIpAddress());
        macView.setText("MAC: " + this.device.getMacAddress() + ", v" + this.device.getLedVersion());
        ssidView.setText("SSID: " + config.apSsid);
        if (config.apEncryption.equalsIgnoreCase("NONE")) {
            securityView.setText(getString(R.string.setup_input_password) + ": " + getString(R.string.srt_none));
        } else {
            securityView.setText(getString(R.string.setup_input_password) + ": " + config.apKey);
        }
    }

    /**
     * LPB100 or RDA modules are read with the legacy command, and others with readStaConfig and
     * false. On failure the user can retry, which runs this method again, or decline, which closes
     * the screen.
     */
    private void loadApSettings() {
        this.showLoadingWithMessage(getString(R.string.txt_Loading));

        (new AsyncTask<String, Void, Result2<ModuleAtCommands.StaConfig>>() {
            @Override
            protected Result2<ModuleAtCommands.StaConfig> doInBackground(String... addresses) {
                String addr = addresses[0];
                if (ActivitySettingAp.this.device.IsLpb100OrRdaModule()) {
                    return ModuleAtCommands.readStaConfig_legacy(addr);
                }
                return ModuleAtCommands.readStaConfig(addr, false);
            }

            @Override
            protected void onPostExecute(Result2<ModuleAtCommands.StaConfig> result) {
                ActivitySettingAp.this.dismissLoading();
                if (result.getCode() == 0) {
                    ActivitySettingAp.this.apSettings = result.getData();
                    ActivitySettingAp.this.showApInfo(ActivitySettingAp.this.apSettings);
                } else {
                    ActivitySettingAp.this.showYesNoDialog(
                            ActivitySettingAp.this.getString(R.string.java_Cannot_load_settings),
                            ActivitySettingAp.this.getString(R.string.java_Do_you_want_try_again),
                            new ActivityBase.BooleanCallback() {
                                @Override
                                public void onResult(boolean confirmed) {
                                    if (confirmed) ActivitySettingAp.this.loadApSettings();
                                    else ActivitySettingAp.this.finish();
                                }
                            });
                }
            }
        }).execute(this.device.getIpAddress());
    }

    /**
     * Sends the reload command. Success starts the reset progress dialog, and failure only shows a
     * toast, so the screen stays open.
     */
    private void loadFactoryDefault() {
        this.showLoadingWithMessage(getString(R.string.txt_Loading));

        (new AsyncTask<String, Void, Result2<Boolean>>() {
            @Override
            protected Result2<Boolean> doInBackground(String... addresses) {
                return ModuleAtCommands.reloadModule(addresses[0]);
            }

            @Override
            protected void onPostExecute(Result2<Boolean> result) {
                ActivitySettingAp.this.dismissLoading();
                if (result.getCode() == 0) {
                    ActivitySettingAp.this.resetDeviceProgress();
                } else {
                    Toast.makeText(ActivitySettingAp.this.context,
                            R.string.java_SetDef_failed_try_again, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }).execute(this.device.getIpAddress());
    }

    /**
     * Same flow as loadFactoryDefault but sends the reset command. It is reached only through
     * confirmRestart, after a successful AP change.
     */
    private void restartDevice() {
        this.showLoadingWithMessage(getString(R.string.txt_Loading));

        (new AsyncTask<String, Void, Result2<Boolean>>() {
            @Override
            protected Result2<Boolean> doInBackground(String... addresses) {
                return ModuleAtCommands.resetModule(addresses[0]);
            }

            @Override
            protected void onPostExecute(Result2<Boolean> result) {
                ActivitySettingAp.this.dismissLoading();
                if (result.getCode() == 0) {
                    ActivitySettingAp.this.resetDeviceProgress();
                } else {
                    Toast.makeText(ActivitySettingAp.this.context,
                            ActivitySettingAp.this.getString(R.string.java_Restart_failed_try_again),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(this.device.getIpAddress());
    }

    /**
     * A dialog the user cannot cancel, with a maximum of 18. Each progress value is multiplied by
     * 18 and truncated, so 0.5 gives 9 and 0.99 gives 17. When the task completes, the dialog is
     * dismissed and the activity finishes.
     */
    private void resetDeviceProgress() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(getString(R.string.java_reseting_wait));
        dialog.setIndeterminate(false);
        dialog.setMax(18);
        dialog.setCancelable(false);
        dialog.show();

        ProgressTask task = new ProgressTask();
        task.setListener(new ProgressTask.ProgressListener() {
            @Override
            public void onComplete(ProgressTask task) {
                dialog.dismiss();
                ActivitySettingAp.this.finish();
            }

            @Override
            public void onProgress(ProgressTask task, double progress) {
                dialog.setProgress((int) (progress * 18));
            }
        });
        task.start();
    }

    private void confirmRestart(String message) {
        this.showYesNoDialog(getString(R.string.java_Confirm_restart_device), message,
                new ActivityBase.BooleanCallback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) ActivitySettingAp.this.restartDevice();
                    }
                });
    }

    private void bindViews() {
        this.rootView = findViewById(R.id.root_layout);
        this.ssidView = (TextView) findViewById(R.id.a_setting_ap_tvSSID);
        this.macView = (TextView) findViewById(R.id.a_setting_ap_tvMAC);
        this.ipView = (TextView) findViewById(R.id.a_setting_ap_tvIP);
        this.securityView = (TextView) findViewById(R.id.a_setting_ap_tvSecurity);

        findViewById(R.id.a_setting_ap_btnLoadDefault).setOnClickListener(this);
        findViewById(R.id.a_setting_ap_btnAPChange).setOnClickListener(this);
    }

    private void openApChangeDialog() {
        // The popup is filled from apSettings, and its submit goes straight to changeApSettings
        // with the new suffix, encryption choice and password.
        ApWifiInfoPopup popup = new ApWifiInfoPopup(this.context) {
            @Override
            public void submit(String newSsid, boolean encryption, String password) {
                ActivitySettingAp.this.changeApSettings(newSsid, encryption, password);
            }
        };
        popup.populate(this.apSettings);
        popup.show2(this.rootView);
    }

    /**
     * The SSID sent is the fixed LEDnet prefix followed by the given suffix, so a suffix of Room1
     * becomes LEDnetRoom1.
     */
    public void changeApSettings(String ssidSuffix, boolean encrypted, String password) {
        this.showLoadingWithMessage(getString(R.string.txt_Loading));

        (new AsyncTask<String, Void, Result2<Boolean>>() {
            @Override
            protected Result2<Boolean> doInBackground(String... addresses) {
                return ModuleAtCommands.setStaWifi(addresses[0], "LEDnet" + ssidSuffix, encrypted, password);
            }

            @Override
            protected void onPostExecute(Result2<Boolean> result) {
                ActivitySettingAp.this.dismissLoading();
                // On success the cached config is updated to match what was sent. With no
                // encryption it becomes OPEN with an empty encryption string; otherwise it becomes
                // WPA2PSK with AES, and either way the new key is stored. The labels are refreshed
                // and the user is asked to restart the device.
                if (result.getCode() == 0) {
                    ActivitySettingAp.this.apSettings.apSsid = "LEDnet" + ssidSuffix;
                    if (!encrypted) {
                        ActivitySettingAp.this.apSettings.apAuthMode = "OPEN";
                        ActivitySettingAp.this.apSettings.apEncryption = "";
                    } else {
                        ActivitySettingAp.this.apSettings.apAuthMode = "WPA2PSK";
                        ActivitySettingAp.this.apSettings.apEncryption = "AES";
                    }
                    ActivitySettingAp.this.apSettings.apKey = password;
                    ActivitySettingAp.this.showApInfo(ActivitySettingAp.this.apSettings);
                    ActivitySettingAp.this.confirmRestart(
                            ActivitySettingAp.this.getString(R.string.java_ModifySuccessfuly_Restarted));
                } else {
                    Toast.makeText(ActivitySettingAp.this.context,
                            R.string.java_not_save_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(this.device.getIpAddress());
    }

    @Override
    public void onClick(View view) {
        // Both buttons are registered in bindViews. Factory reset asks for confirmation first,
        // while the AP change button opens the popup directly.
        switch (view.getId()) {
            case R.id.a_setting_ap_btnAPChange:
                this.openApChangeDialog();
                break;
            case R.id.a_setting_ap_btnLoadDefault:
                this.showYesNoDialog("", getString(R.string.java_Confirm_to_load_factory),
                        new ActivityBase.BooleanCallback() {
                            @Override
                            public void onResult(boolean confirmed) {
                                if (confirmed) ActivitySettingAp.this.loadFactoryDefault();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ap);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.bindViews();

        ConnectionManager cm = ConnectionManager.getCurrent();
        ArrayList<BaseDeviceInfo> modules = cm.getAllDeviceModules();
        // The assignment sits inside the test. No modules, or a null first entry, shows a toast
        // and finishes before any request is scheduled.
        if (modules.size() <= 0 || (this.device = modules.get(0)) == null) {
            this.showToastRes(R.string.LIST_no_device);
            this.finish();
            return;
        }

        // Loading is deferred by 200 ms on the main handler rather than run inside onCreate.
        App.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivitySettingAp.this.loadApSettings();
            }
        }, 200L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button closes the screen.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
