/*
 * Scans a QR code with the camera and, when the text parses as a JSON device description, saves
 * that device to DeviceStore and closes. The camera starts in onStart once the camera feature
 * exists and permission is held, or later from the permission result, and it stops in onStop. Each
 * decoded result takes one of four paths. A known MAC or unparseable text leads back to scanning.
 * A full device list shows a message. Anything else becomes a new stored device.
 */
package com.welrerio.wifi;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;

import json.GsonHelper;

import scan.ScanResult2;

import app.christmas.DeviceStore;

public class ActivityQRCodeScan extends ActivityOtherBase
        implements QRCodeView.Delegate {
    private static final String LOG_TAG;
    /**
     * Holds the torch state here, and the toggle flips on this flag. It starts false.
     */
    private boolean flashOn;
    private ZXingView scanView;

    static {
        LOG_TAG = "com.welrerio.wifi.ActivityQRCodeScan";
    }

    public ActivityQRCodeScan() {
        this.flashOn = false;
    }

    private boolean hasCameraFeature() {
        return getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    private boolean checkCameraPermission() {
        // Returns true without asking below API level 23; from 23 on a missing camera
        // permission triggers a request with code 1000 and returns false, and scanning then starts
        // from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1000);
            return false;
        }
        return true;
    }

    /**
     * Does nothing until onCreate has bound the scan view.
     */
    private void onFlashToggle(View view) {
        if (scanView != null) {
            if (!flashOn) {
                scanView.openFlashlight();
                flashOn = true;
            } else {
                scanView.closeFlashlight();
                flashOn = false;
            }
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Resumes decoding on the camera that is already open. The camera is not reopened.
     */
    private void restartScanning(boolean skipped) {
        scanView.startSpot();
    }

    /**
     * Opens the camera, then begins decoding. It runs from onStart, or from the permission result
     * once the camera permission is granted.
     */
    private void startScanning() {
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    private void vibrate2() {
        ((Vibrator) getSystemService("vibrator")).vibrate(200L);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        try {
            // A parse failure or a missing field throws into the catch below. The catch logs and
            // resumes spotting, and the screen stays open.
            ScanResult2 result1 = GsonHelper.getInstance().fromJson(result, ScanResult2.class);
            vibrate2();
            // A device with the same MAC is already stored. Once the dialog is answered, scanning
            // resumes.
            if (DeviceStore.getDeviceInfo(result1.getMac(), App.getInstance()) != null) {
                showConfirmDialog("", getString(R.string.device_exist), skipped -> restartScanning(skipped));
            } else if (DeviceStore.getAllDeviceInfos().size() >= 6) {
                showMessageDialog(getString(R.string.str_ble_device_limit), getString(R.string.str_ble_device_limit_note));
            } else {
                // Builds the device from the scanned type, MAC, LED version and module name. It
                // then saves the device and closes the screen.
                BaseDeviceInfo deviceInfo = DeviceUiFactory.createDevice(result1.getDeviceType(), null);
                deviceInfo.setMacAddressValue(result1.getMac());
                deviceInfo.setLedVersion(result1.getLedVersion());
                deviceInfo.setModuleTypeByName(result1.getModuleName());
                deviceInfo.setAlias("");
                deviceInfo.getDeviceInfo().setState(2);
                DeviceStore.saveDeviceInfoMode2(deviceInfo, this, true);
                finish();
                Log.i(LOG_TAG, " result " + result);
            }
        } catch (Throwable e) {
            Log.i(LOG_TAG, "qr code incorrectly.");
            scanView.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean flag) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scan);
        ImageView flashView = (ImageView) findViewById(R.id.iv_flash);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        scanView = (ZXingView) findViewById(R.id.zxingview);
        scanView.setDelegate(this);
        flashView.setOnClickListener(view -> onFlashToggle(view));
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera starts only for request code 1000, the one checkCameraPermission uses, with
        // the first result granted. A denial only logs, and the preview stays idle.
        if ((requestCode == 1000) && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        } else {
            Log.i(LOG_TAG, " denied permission. ");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasCameraFeature() && checkCameraPermission()) {
            startScanning();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with startScanning in onStart, so coming back to the screen reopens the camera.
        scanView.stopCamera();
    }
}
