/*
 * Serves Flutter's OTA channel for BLE devices. getDevicesFirmwareInfo returns, as JSON, the
 * firmware fields of each app device backed by a ZGHBDevice. getEnableOTADevices first builds,
 * once, a set of firmware images from the ota asset folder, keyed by chip, product and flag parsed
 * from each file name. It then lists online devices whose matching image has a higher version.
 * startOTA loads the chosen image's bytes on an IO thread, from the file system or the assets, and
 * hands them to the BLE worker, relaying progress, completion and failure to Flutter through the
 * callback created in onAttachedToEngine.
 */
package com.welrerio.wifi.flutter.plugin.ble_app;

import android.content.res.AssetManager;
import android.util.Log;

import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.handler.zghb.OTACallback;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.flutter.bean.ble.BleDataSource;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.OTAMessages;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.OtaChannelSetup;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import json.GsonHelper;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.Single;

public class FlutterOTAPlugin implements FlutterPlugin, OTAMessages.OTAPlugin {

    private static final String TAG = "FlutterOTAPlugin";

    /**
     * Created in onAttachedToEngine; every startOTA report goes through it, so OTA must not start
     * before the engine attaches.
     */
    private OTAMessages.OTACallback callback;

    private static final String OTA_PARENT_DIR = "ota";
    /**
     * Null until the first getEnableOTADevices call fills it from the assets; afterwards it holds
     * at most one file per chipId, productId and firFlag, the one with the highest ver. Membership
     * is by object identity, since OTAFileInfo does not override equals or hashCode.
     */
    Set<OTAFileInfo> otaFileInfos;

    @Override
    public void getDevicesFirmwareInfo(OTAMessages.Result<OTAMessages.DevicesFirmwareInfos> result) {
        // Looks each app device record up as a BLE device, keeps those whose library device is a
        // ZGHBDevice and maps each to its firmware fields by name; blockingGet runs this
        // synchronously on the calling thread, and the list goes back as one JSON string.
        List<Map<String, Object>> devicesInfos = Observable.fromIterable(BleDataSource.getInstance().getFlutterAppData().getDevices())
                .map(flutterDevice -> BleDataSource.getInstance().getBleDevice(flutterDevice.getMac()))
                .filter(bleDevice -> bleDevice.getLibDevice() != null && bleDevice.getLibDevice() instanceof ZGHBDevice)
                .map(bleDevice -> {
                    ZGHBDevice hbDevice = (ZGHBDevice) bleDevice.getLibDevice();
                    Map<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("mac", hbDevice.getMacAddress());
                    jsonMap.put("firmwareVer", hbDevice.getFirmwareVer());
                    jsonMap.put("checkKeyFlag", hbDevice.getCheckKeyFlag());
                    jsonMap.put("firmwareFlag", hbDevice.getFirmwareFlag());
                    jsonMap.put("productId", hbDevice.getProductId());
                    jsonMap.put("manufacturer", hbDevice.getManufacturer());
                    return jsonMap;
                }).toList().blockingGet();
        OTAMessages.DevicesFirmwareInfos devicesFirmwareInfos = new OTAMessages.DevicesFirmwareInfos();
        devicesFirmwareInfos.setDeviceFirmwareInfosJson(GsonHelper.getInstance().toJson(devicesInfos));
        result.success(devicesFirmwareInfos);
    }

    @Override
    public void startOTA(OTAMessages.OTAParams otaParams) {
        // The path is either absolute or relative to the assets, as produced by
        // checkInitOtaFileList, for example ota/1A_0034_05_01.bin.
        final String mac = otaParams.getMac();
        final String otaFilePath = otaParams.getOTAFilePath();
        Observable.just(otaFilePath).map(path -> {
                    InputStream inputStream;
                    // A leading slash selects the file system; any other path is opened from the
                    // assets.
                    if (otaFilePath.startsWith("/")) {
                        inputStream = new FileInputStream(otaFilePath);
                    } else {
                        inputStream = App.getInstance().getAssets().open(path);
                    }
                    // The buffer is sized from available(), and the loop reads until the stream
                    // reports end of data.
                    byte[] bytes = new byte[inputStream.available()];
                    while (inputStream.read(bytes) != -1) {
                    }
                    return bytes;
                }).subscribeOn(Schedulers.io())
                .subscribe(bytes -> {
                    // With subscribeOn and no observeOn, this runs on the IO thread, so the
                    // worker's startOTA is called there; the stream emits once, so OTA starts once
                    // per call.
                    BleDataSource.getInstance().getBleWorker().startOTA(mac, bytes, new OTACallback() {
                        @Override
                        public void onProgress(int percent) {
                            // Progress is posted to the main thread before it reaches Flutter.
                            App.getMainHandler().post(() -> {
                                OTAMessages.OTACallbackParams params = new OTAMessages.OTACallbackParams();
                                params.setMac(mac);
                                params.setProgress((long) percent);
                                callback.onProgress(params, o -> {
                                });
                            });
                        }

                        @Override
                        public void onComplete() {
                            // Completion and worker failures are sent on whatever thread the
                            // worker calls back on, not posted like progress.
                            OTAMessages.OTACallbackParams params = new OTAMessages.OTACallbackParams();
                            params.setMac(mac);
                            callback.onComplete(params, o -> {
                            });
                        }

                        @Override
                        public void onFailed(RuntimeException e) {
                            OTAMessages.OTACallbackParams params = new OTAMessages.OTACallbackParams();
                            params.setMac(mac);
                            params.setMsg(e.getMessage());
                            callback.onFailed(params, o -> {
                            });
                        }


                    });
                }, throwable -> {
                    // Reached when opening or reading the file fails; reported as onFailed with
                    // the exception message, posted to the main thread.
                    App.getMainHandler().post(() -> {
                        OTAMessages.OTACallbackParams params = new OTAMessages.OTACallbackParams();
                        params.setMac(mac);
                        params.setMsg(throwable.getMessage());
                        callback.onFailed(params, o -> {
                        });
                    });
                });


    }

    @Override
    public void getEnableOTADevices(OTAMessages.Result<OTAMessages.GetOTADeviceResult> result) {
        // Builds the file set on the first call only; later calls reuse it, so asset changes made
        // after that are not seen.
        checkInitOtaFileList();

        Observable.fromIterable(BleDataSource.getInstance().getFlutterAppData().getDevices())
                .map(flutterDevice -> BleDataSource.getInstance().getBleDevice(flutterDevice.getMac()))
                .filter(bleDevice -> {
                    // Passes only ZGHBDevice entries that are CONNECTED or ONLINE and have bit 0
                    // of checkKeyFlag set; a flag of 0x03 passes and 0x02 does not.
                    if (bleDevice.getLibDevice() == null || !(bleDevice.getLibDevice() instanceof ZGHBDevice)) {
                        return false;
                    } else {
                        boolean isOnline = bleDevice.getLibDevice().isStatus() == Status.CONNECTED || bleDevice.getLibDevice().isStatus() == Status.ONLINE;
                        boolean hasCheckKey = (((ZGHBDevice) bleDevice.getLibDevice()).getCheckKeyFlag() & 0x01) == 0x01;
                        return isOnline && hasCheckKey;
                    }
                })
                .map(bleDevice -> {
                    // Offers the first file whose chip, productId and firFlag match and whose ver
                    // is higher than the device's; files with equal or older versions are skipped.
                    for (OTAFileInfo otaFileInfo : otaFileInfos) {
                        ZGHBDevice hbDevice = (ZGHBDevice) bleDevice.getLibDevice();
                        // Masking with 0xff compares only the low 8 bits of the manufacturer
                        // against the chipId parsed from the file name.
                        boolean match = (hbDevice.getManufacturer() & 0xff) == otaFileInfo.chipId && hbDevice.getProductId() == otaFileInfo.productId && hbDevice.getFirmwareFlag() == otaFileInfo.firFlag;
                        if (match && hbDevice.getFirmwareVer() < otaFileInfo.ver) {
                            // Both strings list chip, product, version and flag in hex;
                            // manufacturer 0x1A, productId 0x34, firmware 5 and flag 1 give
                            // 1A.0034.05.01.
                            String oldVer = String.format("%02X", hbDevice.getManufacturer() & 0xff)
                                    + "." +
                                    String.format("%04X", hbDevice.getProductId())
                                    + "." +
                                    String.format("%02X", hbDevice.getFirmwareVer())
                                    + "." +
                                    String.format("%02X", hbDevice.getFirmwareFlag());

                            String newVer = String.format("%02X", otaFileInfo.chipId)
                                    + "." +
                                    String.format("%04X", otaFileInfo.productId)
                                    + "." +
                                    String.format("%02X", otaFileInfo.ver)
                                    + "." +
                                    String.format("%02X", otaFileInfo.firFlag);

                            return new OTADeviceJsonBean(bleDevice.getLibDevice().getMacAddress(), otaFileInfo.path, oldVer, newVer);
                        }
                    }
                    // A device with no suitable file gets a bean with a null path, which the next
                    // filter removes, so the result holds only upgradable devices, each as JSON.
                    return new OTADeviceJsonBean(bleDevice.getLibDevice().getMacAddress(), null, null, null);
                })
                .filter(bean -> bean.filePath != null)
                .map(bean -> GsonHelper.getInstance().toJson(bean))
                .toList()
                .flatMap(jsonList -> {
                    OTAMessages.GetOTADeviceResult otaDeviceResult = new OTAMessages.GetOTADeviceResult();
                    otaDeviceResult.setDevices(new java.util.ArrayList<>(jsonList));
                    return Single.just(otaDeviceResult);
                })
                .subscribe(oTADeviceResult -> {
                    result.success(oTADeviceResult);
                });

    }

    /**
     * synchronized so concurrent first calls build the set once. A file whose name fails to parse
     * is skipped; an IOException from listing stops the walk, and since the set is already
     * non-null it is not rebuilt later.
     */
    private synchronized void checkInitOtaFileList() {
        if (otaFileInfos != null) return;
        otaFileInfos = new HashSet<>();

        AssetManager assetManager = App.getInstance().getAssets();
        try {
            for (String fileName : assetManager.list(OTA_PARENT_DIR)) {
                // Joining "ota" with the name gives the asset-relative path, e.g.
                // ota/1A_0034_05_01.bin, which startOTA later opens from the assets.
                File file = new File(OTA_PARENT_DIR, fileName);
                OTAFileInfo parserOTAResult = parserOTAFile(file.getPath());
                Log.i(TAG, "parserOtaFileResult: " + parserOTAResult);
                if (parserOTAResult != null) {
                    List<OTAFileInfo> list = new ArrayList<>();
                    list.add(parserOTAResult);
                    // Gathers stored entries with the same chip, product and flag, keeps the one
                    // with the highest ver and removes the rest; a stored ver 3 and a new ver 5
                    // leave only ver 5. On a tie Collections.max keeps the first in the list, the
                    // newly parsed file.
                    for (OTAFileInfo otaFileInfo : otaFileInfos) {
                        boolean match = otaFileInfo.productId == parserOTAResult.productId && otaFileInfo.chipId == parserOTAResult.chipId && otaFileInfo.firFlag == parserOTAResult.firFlag;
                        if (match) {
                            list.add(otaFileInfo);
                        }
                    }
                    OTAFileInfo max = Collections.max(list, (o1, o2) -> o1.ver - o2.ver);
                    for (OTAFileInfo otaFileInfo : list) {
                        if (otaFileInfo != max) {
                            otaFileInfos.remove(otaFileInfo);
                        }
                    }
                    otaFileInfos.add(max);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The callback is set before the channel handlers are registered, so it exists by the time
        // any handler runs.
        callback = new OTAMessages.OTACallback(binding.getBinaryMessenger());
        OtaChannelSetup.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    }


    /**
     * Reads the firmware identity from the file name: the part before the first dot is split on
     * underscores into four hex fields, so 1A_0034_05_01.bin gives chipId 26, productId 52, ver 5
     * and firFlag 1. Fewer than four fields or a non-hex field makes it return null; extra fields
     * are ignored, and a name without a dot is used whole.
     */
    static OTAFileInfo parserOTAFile(String filePath) {
        try {
            File file = new File(filePath);
            String fileName = file.getName();
            if (fileName.split("\\.").length > 1) {
                fileName = fileName.split("\\.")[0];//get File name before suffix
            }
            //  chipId  productId verName firFlag
            String[] fileNameSplits = fileName.split("_");
            int chipId = Integer.parseInt(fileNameSplits[0], 16);
            int productId = Integer.parseInt(fileNameSplits[1], 16);
            int ver = Integer.parseInt(fileNameSplits[2], 16);
            int firFlag = Integer.parseInt(fileNameSplits[3], 16);
            return new OTAFileInfo(chipId, productId, ver, firFlag, filePath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.toString());
            return null;
        }
    }

    /**
     * One firmware image described by its file name, with path kept for startOTA.
     */
    static class OTAFileInfo {
        final int chipId;
        final int productId;
        final int ver;
        final int firFlag;
        final String path;

        public OTAFileInfo(int chipId, int productId, int ver, int firFlag, String path) {
            this.chipId = chipId;
            this.productId = productId;
            this.ver = ver;
            this.firFlag = firFlag;
            this.path = path;
        }

        @Override
        public String toString() {
            return "OTAFileInfo{" +
                    "chipId=" + chipId +
                    ", productId=" + productId +
                    ", ver=" + ver +
                    ", firFlag=" + firFlag +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    /**
     * Serialized by Gson under its field names, one per upgradable device; the version fields hold
     * the dotted hex strings built in getEnableOTADevices.
     */
    static class OTADeviceJsonBean {
        final String mac;
        final String filePath;
        final String oldFirVer;
        final String newFirVer;


        public OTADeviceJsonBean(String mac, String filePath, String oldFirVer, String newFirVer) {
            this.mac = mac;
            this.filePath = filePath;
            this.oldFirVer = oldFirVer;
            this.newFirVer = newFirVer;
        }
    }


}
