/*
 * Checks adding devices by QR code without a camera. qrCode draws a ZXing-encoded QR code into a
 * 240×240 bitmap, scan hands that picture to the scan screen's ZXingView, and the main looper is
 * idled so the decode result is handled before the test checks whether the screen finished, what
 * DeviceStore holds and which dialog appeared. The database is reset only around each test, so
 * within one test every scan adds to the same store.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityQRCodeScan;
import com.welrerio.wifi.Common.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.christmas.DeviceStore;
import app.db.FreshDb;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import scan.ScanResult2;

/** Adding a device by scanning its QR code: a picture of a code the test makes, handed to the QR view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceQrCodeTest {

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        FreshDb.reset();
    }

    @After
    public void tearDown() throws Exception {
        FreshDb.reset(); // later tests open their own application's database
    }

    static Bitmap qrCode(String text) throws Exception {
        // Asks ZXing for a 240×240 matrix, the same size as the bitmap, so each matrix cell maps
        // to one pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            // A set cell becomes a black pixel and an empty cell a white one; m.get takes (column,
            // row), matching setPixel's (x, y).
            for (int x = 0; x < 240; x++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return b;
    }

    /** Scans the code of a device with this MAC on a fresh scan screen. */
    static ActivityQRCodeScan scan(String mac) throws Exception {
        // Clears the dialogs of earlier scans, so getLatestDialog can only return one shown by
        // this scan.
        ShadowAlertDialog.reset();
        ActivityQRCodeScan a = Robolectric.buildActivity(ActivityQRCodeScan.class).setup().get();
        // The QR text is the Gson JSON of a ScanResult2; only the MAC changes between scans.
        String code = new Gson().toJson(new ScanResult2("AK001-ZJ21410", mac, 0x25, 7, "AK001-ZJ21410", 5));
        ((ZXingView) a.findViewById(R.id.zxingview)).decodeQRCode(qrCode(code));
        // Runs the decode callback and whatever it posts, so the screen has accepted or refused
        // the device before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void addDeviceByItsQrCode() throws Exception {
        ActivityQRCodeScan a = scan("020000000051");
        // A finishing screen means the scan was accepted, and the device is now in the store.
        assertTrue(a.isFinishing());
        assertNotNull(DeviceStore.getDeviceInfo("020000000051", App.getInstance()));
        // The store holds only this device, so get(0) is the one just added.
        assertEquals(2, DeviceStore.getAllDeviceInfos().get(0).getSortIndex());
    }

    @Test
    public void knownDevicesAndASeventhAreRefused() throws Exception {
        // Six distinct MACs ending in 61 to 66 are all accepted, filling the store.
        for (int i = 1; i <= 6; i++) assertTrue(scan("02000000006" + i).isFinishing());
        // Scanning a stored MAC leaves the screen open with the device_exist message.
        ActivityQRCodeScan again = scan("020000000061");
        assertFalse(again.isFinishing());
        assertEquals(again.getString(R.string.device_exist), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // A seventh distinct MAC is refused with the limit title and is not stored.
        ActivityQRCodeScan seventh = scan("020000000067");
        assertFalse(seventh.isFinishing());
        assertEquals(seventh.getString(R.string.str_ble_device_limit), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertNull(DeviceStore.getDeviceInfo("020000000067", App.getInstance()));
    }
}
