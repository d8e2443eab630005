/*
 * Manual test screen for two scan modes of BleScanManager. The first button pair starts and stops
 * a whitelist scan over all stored device ids, and the listener set in onCreate logs each hit. The
 * second pair starts and stops the add-page scan, whose device list is logged whenever a
 * DeviceSizeEvent arrives. The activity only receives those events between onStart and onStop, and
 * each button press also updates a status label.
 */
package com.welrerio.wifi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrerio.wifi.LwlEventBus.Subscribe;
import com.example.blelibrary.scan.LEDNetWFDevice;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.LwlEventBus.ThreadMode;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.Model.WifiInfo;

import app.christmas.DeviceStore;

import java.util.ArrayList;

import device.discovery.BleScanManager;
import app.core.EventBus;

public class TestDeviceScanActivity extends AppCompatActivity {

    private Button onOneButton;
    private Button offOneButton;
    private Button onTwoButton;
    private Button offTwoButton;

    private TextView controlStatusText;
    private TextView newStatusText;

    private void onControlOnClick(View v) {
        BleScanManager.getInstance().startWhitelistScan(8, DeviceStore.getAllDeviceIds());
        // The label shows the last button pressed; it does not read the scanner's actual state.
        controlStatusText.setText("Control:on");
    }

    private void onControlOffClick(View v) {
        BleScanManager.getInstance().stopWhitelistScan();
        controlStatusText.setText("Control:off");
    }

    private void onNewOnClick(View v) {
        BleScanManager.getInstance().startAddPageScan();
        newStatusText.setText("New:on");
    }

    private void onNewOffClick(View v) {
        BleScanManager.getInstance().stopAddPageScan();
        newStatusText.setText("New:off");
    }

    private static void logControlScanDevice(LEDNetWFDevice device) {
        Log.i("TestDeviceScan", "ControlScan:" + device.getName());
    }

    @Subscribe(thread = ThreadMode.MAIN_THREAD)
    public void newDeviceSize(EventBus.DeviceSizeEvent event) {
        ArrayList<WifiInfo> list = BleScanManager.getInstance().getAddPageDevices();
        StringBuilder sb = new StringBuilder();
        for (WifiInfo info : list) {
            sb.append(info instanceof BleWifiInfo ? ((BleWifiInfo) info).getDeviceName() : info.getSsid()).append("|");
        }
        Log.i("TestDeviceScan", "NewScan:" + sb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_device_scan);

        onOneButton = (Button) findViewById(R.id.on1);
        offOneButton = (Button) findViewById(R.id.off1);
        onTwoButton = (Button) findViewById(R.id.on2);
        offTwoButton = (Button) findViewById(R.id.off2);

        controlStatusText = (TextView) findViewById(R.id.tv1);
        newStatusText = (TextView) findViewById(R.id.tv2);

        onOneButton.setOnClickListener(v -> onControlOnClick(v));
        offOneButton.setOnClickListener(v -> onControlOffClick(v));

        onTwoButton.setOnClickListener(v -> onNewOnClick(v));
        offTwoButton.setOnClickListener(v -> onNewOffClick(v));

        // The listener is set on the shared manager instance, and each whitelist hit logs the
        // device name.
        BleScanManager.getInstance().setWhitelistListener(device -> logControlScanDevice(device));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // activity is started.
        EventBus.register(this);
    }

    @Override
    protected void onStop() {
        EventBus.unregister(this);
        super.onStop();
    }
}
