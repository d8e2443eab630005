/*
 * Shows the add-device help text with its {SSID_Prefix} placeholder filled in, and a button that
 * opens the system Wi-Fi settings.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;

/**
 * Help for adding a device when the phone cannot reach it: the steps to try, and a way to the
 * Wi-Fi settings to join the device's access point.
 */
public class ActivityHowToSolveAdd extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_solve_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_help);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView stepsView = (TextView) findViewById(R.id.a_howtosolve_tvSteps);
        // The bracket classes in the pattern match literal braces, so every {SSID_Prefix} in the
        // text becomes LEDnet; a text without the placeholder is shown unchanged.
        stepsView.setText(getString(R.string.howtosolve_add_steps).replaceAll("[{]SSID_Prefix[}]", "LEDnet"));
        Button wifiButton = (Button) findViewById(R.id.a_howtosolve_btnWifiSetting);
        // The settings screen is opened by its system action string, and no result is expected
        // back.
        wifiButton.setOnClickListener(view -> startActivity(new Intent("android.settings.WIFI_SETTINGS")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
