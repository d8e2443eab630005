/*
 * Shows the ten scene slots stored on an LED controller and lets the user select, save or delete a
 * slot, while streaming a live preview image to the device as color frames. The slot list comes
 * through a web service when the device is remote-only, or over a direct socket otherwise; it is
 * parsed into SceneItem entries, and each stored slot's thumbnail loads on a background task. A
 * HandlerThread runs PixelScanner, which reads one row of the preview bitmap per pass, hands it to
 * sendColorFrame and reposts itself until the fragment is hidden or releaseWorker removes it.
 * deviceClient is created lazily by the send methods and closed by releaseWorker, so saving and
 * deleting stop streaming first, and a successful local scene command stops it afterwards. Once
 * onViewCreated has run, setUserVisibleHint drives the refresh chain: refreshSpeed, then
 * requestSceneList, then parseSceneList.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.COMM.LedCommandRequest;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.NewSymphony.ScenesEditActivity;
import com.welrerio.wifi.activity.NewSymphony.view.CircleRouteView;
import com.welrerio.wifi.activity.NewSymphony.view.ColorBar;

import async.AsyncTaskRunner;
import callback.RequestErrorCallback;
import util.ColorUtils;
import util.HexUtils;
import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;
import result.Result2;
import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import app.scene.WebServiceClient;
import upload.SceneUploader;
import app.util.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SceneModeFragment extends BaseFragment {
    @BindView(R.id.cb)
    ColorBar cb;
    @BindView(R.id.crv)
    CircleRouteView crv;
    @BindView(R.id.sb_light)
    SeekBar sb_light;
    @BindView(R.id.tv_unable)
    TextView tv_unAble;
    @BindView(R.id.iv1)
    ImageView iv1;
    @BindView(R.id.iv2)
    ImageView iv2;
    @BindView(R.id.iv3)
    ImageView iv3;
    @BindView(R.id.iv4)
    ImageView iv4;
    @BindView(R.id.iv5)
    ImageView iv5;
    @BindView(R.id.iv6)
    ImageView iv6;
    @BindView(R.id.iv7)
    ImageView iv7;
    @BindView(R.id.iv8)
    ImageView iv8;
    @BindView(R.id.iv9)
    ImageView iv9;
    @BindView(R.id.iv10)
    ImageView iv10;
    @BindView(R.id.sb_speed)
    SeekBar sb_speed;
    /**
     * The worker thread and its handler exist together: startWorker creates both only when the
     * thread is absent, releaseWorker quits and nulls both, and PixelScanner is only ever posted
     * to this handler.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    private File picturesDir;
    /**
     * A single scanner instance is reused, so removeCallbacks(pixelScanner) removes every pending
     * post before a new one is queued.
     */
    private PixelScanner pixelScanner = new PixelScanner();
    private Unbinder unbinder;
    /**
     * Set at the end of onViewCreated; until then setUserVisibleHint does not call refreshSpeed,
     * because device is still unset.
     */
    private boolean initialized;
    /**
     * Rows advanced per PixelScanner pass, computed once in onViewCreated from speed; with the
     * default speed 300 it is (300-300)/50+2 = 2, and a speed of 150 would give 150/30+2 = 7.
     */
    private int scrollStep;
    private BaseDeviceInfo device;
    /**
     * Lazily created by sendColorFrame, sendDeleteScene or sendLocalCommand from the connection
     * manager's client for this device, and closed and cleared by releaseWorker.
     */
    private LedCommandRequest deviceClient;
    /**
     * Request code passed by add() and matched in onActivityResult.
     */
    private final int requestCode = 11111;
    /**
     * True while sendColorFrame builds and sends a frame; a frame requested meanwhile is dropped
     * rather than queued.
     */
    private AtomicBoolean sending = new AtomicBoolean(false);
    /**
     * Keyed 0 to 9, one entry per slot view, filled in onCreateView before any click or list parse
     * can read it.
     */
    private SparseArray<SceneItem> sceneItems;
    /**
     * Id of the scene last returned by the editor; saving needs it, and deleting reuses it to
     * restart the preview.
     */
    private String currentMd5;
    /**
     * Read from the device by refreshSpeed; sendColorFrame uses it as the number of RGB points per
     * frame and also writes it into the frame.
     */
    private float speed = 300;
    /**
     * Immutable ARGB_8888 copy of the route view's bitmap, taken in onBitmapChanged; PixelScanner
     * reads it and uploadScene saves it.
     */
    private Bitmap previewBitmap = null;
    /**
     * Slot bitmap currently shown by the route view; onSceneBitmapLoaded does not recycle this
     * one.
     */
    private Bitmap routeBitmap = null;
    /**
     * Scanner cursor: scanRow is the next row to read, and scanPixels holds one row, sized by the
     * preview width the first time the scanner runs.
     */
    private int scanRow = 0;
    private int[] scanPixels = null;
    /**
     * Mirrors setUserVisibleHint; PixelScanner stops reposting itself once it is false.
     */
    private boolean visible = false;
    /**
     * Set by PixelScanner when it streams a frame and cleared by releaseWorker; while it is set,
     * releasing a seek bar does not send a scene command.
     */
    private boolean frameActive = false;
    /**
     * Placeholder drawables, indexed by SceneItem.index, shown while a thumbnail loads or when
     * loading fails.
     */
    private int[] sceneThumbResIds = {
            R.drawable.scene1, R.drawable.scene2, R.drawable.scene3,
            R.drawable.scene4, R.drawable.scene5, R.drawable.scene6,
            R.drawable.scene7, R.drawable.scene8, R.drawable.scene9,
            R.drawable.scene10
    };

    /**
     * Runs on the subscriber side of the thumbnail task started in parseSceneList. The view gets a
     * 500×500 scaled copy, while item.bitmap keeps the full bitmap for the route view. Without a
     * bitmap the slot keeps its placeholder. data[2] is the device's current slot; when it matches
     * this item, the route view switches to the newly loaded bitmap, where until then it may have
     * shown only the slot number.
     */
    private void onSceneBitmapLoaded(SceneItem item, byte[] data, Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null) {
            item.imageView.setImageBitmap(scaleBitmap(bitmap));
            Bitmap old = item.bitmap;
            if (old != null && old != routeBitmap) {
                // The previous bitmap of this slot is recycled once the new one replaces it, unless
                // the route view was given it, so repeated reloads don't pile up bitmaps.
                old.recycle();
            }
            item.bitmap = bitmap;
        } else {
            item.imageView.setImageResource(sceneThumbResIds[item.index]);
        }
        int index = data[2] & 0xFF;
        if (index == item.index) {
            showSceneThumbnail(index);
        }
    }

    /**
     * Any load failure just restores the slot's placeholder; item.bitmap is left as it was.
     */
    private void onSceneBitmapError(SceneItem item, Throwable e) {
        item.imageView.setImageResource(sceneThumbResIds[item.index]);
    }

    /**
     * Tapping a stored slot selects it on the device and shows its image; tapping an empty slot
     * offers to save the current scene there.
     */
    private void onSceneClick(int index) {
        if (sceneItems.get(index).hasScene) {
            sendSceneCommand(index);
            showSceneThumbnail(index);
        } else {
            promptSaveScene(index);
        }
    }

    /**
     * Long press acts only on stored slots; empty ones ignore it.
     */
    private void onSceneLongClick(int index) {
        if (sceneItems.get(index).hasScene) {
            confirmDeleteScene(index);
        }
    }

    /**
     * Fetches the slot table. For a remote-only device a lock command built with true goes through
     * WebServiceClient and the reply arrives as a hex string; otherwise queryLocalDevice runs on a
     * background task and returns raw bytes. Both paths end in parseSceneList. On failure either
     * path clears the loading indicator and asks whether to retry; a yes calls this method again,
     * so retries repeat until the user declines.
     */
    private void requestSceneList() {
        getBaseActivity().showLoading();
        Observable observable;
        Consumer consumer;
        RequestErrorCallback errorCallback;
        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            byte[] data = CommandBuilder.buildLockCommand(true);
            observable = WebServiceClient.sendRequestCommand(device.getMacAddress(), data, 116);
            consumer = (Consumer<String>) s -> this.onRemoteSceneLoaded(s);
            errorCallback = new RequestErrorCallback() {
                private void retry(boolean confirmed) {
                    if (confirmed) {
                        requestSceneList();
                    }
                }

                @Override
                public void onError(RequestErrorException e1) {
                    Log.e("return", "remote time out");
                    ActivityBase base = SceneModeFragment.this.getBaseActivity();
                    if (base != null) {
                        base.dismissLoading();
                        base.showConfirmDialog("", getString(R.string.java_Do_you_want_try_again), confirmed -> retry(confirmed));
                    }
                }
            };
        } else {
            observable = AsyncTaskRunner.run(Observable.create(emitter -> this.queryLocalDevice(emitter)));
            consumer = (Consumer<Object>) o -> this.onLocalSceneLoaded(o);
            errorCallback = new RequestErrorCallback() {
                private void retry(boolean confirmed) {
                    if (confirmed) {
                        requestSceneList();
                    }
                }

                @Override
                public void onError(RequestErrorException e1) {
                    Log.e("return", "remote time out");
                    getBaseActivity().hideLoading();
                    getBaseActivity().showConfirmDialog("", getString(R.string.java_Do_you_want_try_again), confirmed -> retry(confirmed));
                }
            };
        }
        observable.subscribe(consumer, errorCallback);
    }

    /**
     * Deleting is refused for remote-only devices; locally it asks for confirmation, and
     * onDeleteConfirmed does the work.
     */
    private void confirmDeleteScene(int index) {
        if (device.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
            getBaseActivity().showToast(R.string.str_remote_delete);
        } else {
            getBaseActivity().showConfirmDialog("", getString(R.string.str_delete_scene), confirmed -> this.onDeleteConfirmed(index, confirmed));
        }
    }

    /**
     * Index -1 puts 0xFF in the slot byte. Brightness and speed come from the two seek bars'
     * current progress, each reduced to the first byte HexUtils.intToBytes returns. Remote-only
     * devices get the command as a one-item hex batch through the web service, with a loading
     * indicator; otherwise sendLocalCommand sends it on a background task, and onLocalSent then
     * stops frame streaming.
     */
    private void sendSceneCommand(int index) {
        // 0x57 command: scene index (-1 keeps the current one), speed, brightness, checksum
        byte[] data = new byte[5];
        byte[] indexBytes = HexUtils.intToBytes(index);
        byte[] lightBytes = HexUtils.intToBytes(sb_light.getProgress());
        byte[] speedBytes = HexUtils.intToBytes(sb_speed.getProgress());
        data[0] = 87;
        byte[] out = data;
        if (index == -1) {
            out[1] = -1;
        } else {
            out[1] = indexBytes[0];
        }
        out[2] = speedBytes[0];
        out[3] = lightBytes[0];
        // The checksum goes last, so it is computed only after bytes 0 to 3 are filled.
        out[4] = CommandBuilder.sumChecksum(out, 4);
        Observable observable;
        Consumer consumer;
        RequestErrorCallback errorCallback;
        if (device.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
            getBaseActivity().showLoadingMessage(getString(R.string.txt_Loading));
            ArrayList<SODataCommandItem> list = new ArrayList<>();
            SODataCommandItem item = new SODataCommandItem();
            item.macAddress = device.getMacAddress();
            item.hexData = HexUtils.bytesToHex(out);
            list.add(item);
            observable = WebServiceClient.sendCommandBatch(list);
            consumer = (Consumer<Boolean>) b1 -> this.onRemoteSent(b1);
            errorCallback = new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException e1) {
                    getBaseActivity().hideLoading();
                }
            };
        } else {
            observable = AsyncTaskRunner.run(Observable.create(emitter -> this.sendLocalCommand(out, emitter)));
            consumer = (Consumer<Object>) o -> this.onLocalSent(o);
            // A local send error is ignored here; no loading indicator was shown on this path.
            errorCallback = new RequestErrorCallback() {
                @Override
                public void onError(RequestErrorException e1) {
                }
            };
        }
        observable.subscribe(consumer, errorCallback);
    }

    /**
     * Called on the worker thread from PixelScanner, so the send blocks only that thread. The
     * frame length is 3·speed+6. For speed 300 that is 906 bytes: three header bytes, 300 RGB
     * triples at offsets 3 to 902, two speed bytes at 903 and 904, and the checksum at 905.
     */
    private void sendColorFrame(int[] colors) {
        int i4;
        if (colors == null) {
            return;
        }
        // While a frame is in progress, the new row is discarded.
        if (sending.get()) {
            return;
        }
        sending.set(true);
        // 0x53 frame: header and length, one RGB triple per point, point count, checksum
        int length = (int) (speed * 3.0f) + 6;
        byte[] lengthBytes = HexUtils.intToBytes(length);
        byte[] speedBytes = HexUtils.intToBytes((int) speed);
        byte[] frame = new byte[length];
        frame[0] = 83;
        frame[1] = lengthBytes[1];
        frame[2] = lengthBytes[0];
        int pos = 3;
        // The row of colors is resampled to exactly speed points, where point k takes
        // colors[(int)(k·step)]. With a 500-pixel row and speed 300, step is about 1.667 and point
        // 299 reads index 498; the clamp below only catches float rounding past the last index.
        float step = colors.length / speed;
        int row = 0;
        while (true) {
            float fRow = (float) row;
            if (fRow < speed) {
                int colorIndex = (int) (fRow * step);
                if (colorIndex > colors.length - 1) {
                    colorIndex = colors.length - 1;
                }
                int color = colors[colorIndex];
                int p1 = pos + 1;
                // Each point goes through normalizeColor before its red, green and blue bytes are
                // stored, so the frame carries the adjusted color rather than the raw pixel.
                frame[pos] = (byte) Color.red(normalizeColor(color));
                int p2 = p1 + 1;
                frame[p1] = (byte) Color.green(normalizeColor(color));
                frame[p2] = (byte) Color.blue(normalizeColor(color));
                row++;
                pos = p2 + 1;
            } else {
                // sb_light is a bound view, so it is null once the view is unbound; the frame is
                // then abandoned before anything is sent.
                if (sb_light == null) {
                    return;
                }
                i4 = pos + 1;
                frame[pos] = speedBytes[1];
                frame[i4] = speedBytes[0];
                frame[i4 + 1] = CommandBuilder.sumChecksum(frame, length - 1);
                try {
                    // The client is made from the connection manager's current client for this
                    // device and kept for later frames; if none exists, the frame is silently
                    // dropped.
                    if (deviceClient == null) {
                        LedControllerClient client = ConnectionManager.getCurrent().getClient(device);
                        if (client != null) {
                            deviceClient = new LedCommandRequest(client.getIp(), client);
                        }
                    }
                    LedCommandRequest sc = deviceClient;
                    if (sc != null) {
                        sc.sendData(frame);
                    }
                    // The flag is cleared after both success and failure, so the next scanner pass
                    // can send again.
                    sending.set(false);
                    return;
                } catch (Exception e) {
                    Log.e("return", "time out");
                    sending.set(false);
                    return;
                }
            }
        }
    }

    /**
     * Resolves a scene id to a bitmap: four fixed ids map to bundled drawables, and any other id
     * is loaded from the pictures directory by AppPrefs. A null result leaves the view unchanged.
     * workerHandler must exist, which is why callers run startWorker first. The scanner is posted
     * 200 ms after the route view receives the bitmap; previewBitmap itself is updated only
     * through the route view's onBitmapChanged callback.
     */
    private void showSceneImage(String md5) {
        Bitmap bitmap;
        switch (md5) {
            case "012abcdef1":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap1);
                break;
            case "012abcdef2":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap2);
                break;
            case "012abcdef3":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap3);
                break;
            case "012abcdef4":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap4);
                break;
            default:
                bitmap = AppPrefs.getInstance().loadBitmap(md5, picturesDir);
                break;
        }
        if (bitmap != null) {
            cb.setVisibility(View.VISIBLE);
            crv.stopAnimation();
            crv.setBitmap(bitmap);
            crv.startAnimation();
            workerHandler.removeCallbacks(pixelScanner);
            workerHandler.postDelayed(pixelScanner, 200L);
        }
    }

    /**
     * Byte 2 is the currently selected slot, and ten 10-byte ids follow from offset 15, slot i at
     * 15+10i. Slot 9 therefore ends at offset 114, so a reply shorter than 115 bytes throws. An id
     * of ten 0xFF bytes marks an empty slot. A stored slot shows its placeholder and loads its
     * real thumbnail in the background; an empty one shows the recording image.
     */
    private void parseSceneList(byte[] data) {
        byte countByte = data[2];
        // Only values 0 to 9 name a slot; any other value leaves the route view as it is.
        if (countByte >= 0 && countByte <= 9) {
            showSceneThumbnail(countByte);
        }
        for (int i = 0; i < 10; i++) {
            byte[] md5Bytes = new byte[10];
            System.arraycopy(data, (i * 10) + 15, md5Bytes, 0, 10);
            SceneItem item = sceneItems.get(i);
            item.hasScene = containsData(md5Bytes);
            // The ten bytes become the item's id using the platform default charset; the same id
            // later selects the bundled or stored bitmap.
            item.md5 = new String(md5Bytes);
            if (item.hasScene) {
                item.imageView.setImageResource(sceneThumbResIds[item.index]);
                AsyncTaskRunner.run(Observable.create(emitter -> this.loadSceneThumbnail(item, emitter)))
                        .subscribe(obj -> this.onSceneBitmapLoaded(item, data, obj), e -> this.onSceneBitmapError(item, e));
            } else {
                item.imageView.setImageResource(R.drawable.recording);
            }
        }
    }

    /**
     * Saves previewBitmap into the given slot with SceneUploader, tracking progress in a
     * horizontal, non-cancelable ProgressDialog whose negative button cancels the upload. Success
     * reloads the slot list and selects the new slot on the device. Failure shows an alert whose
     * callback calls confirmDeleteScene for the slot index the uploader reports.
     */
    private void uploadScene(int index, String md5) {
        SceneUploader uploader = new SceneUploader(previewBitmap, index, md5.getBytes(), device);
        ProgressDialog progressDialog = new ProgressDialog(this.getContext());
        progressDialog.setProgressStyle(1);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setButton(-2, this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                progressDialog.dismiss();
                uploader.cancel();
            }
        });
        progressDialog.show();
        uploader.setCallback(new SceneUploader.Callback() {
            private void confirmDelete(int sceneIndex, boolean confirmed) {
                confirmDeleteScene(sceneIndex);
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                requestSceneList();
                sendSceneCommand(index);
            }

            @Override
            public void onError(final int sceneIndex) {
                progressDialog.dismiss();
                uploader.cancel();
                getBaseActivity().showAlertDialog("", SceneModeFragment.this.getString(R.string.str_save_error), confirmed -> this.confirmDelete(sceneIndex, confirmed));
            }

            @Override
            public void onProgress(int x) {
                progressDialog.setProgress(x);
            }
        });
        uploader.start();
    }

    /**
     * Returns true as soon as one byte differs from 0xFF, so only a block made entirely of 0xFF
     * bytes, or an empty array, counts as empty.
     */
    private boolean containsData(byte[] data) {
        for (byte b1 : data) {
            if (b1 != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remote-only devices and a missing currentMd5 both end in a toast; only a local device with
     * an edited scene gets the Yes/No dialog, and Yes leads to onConfirmSave.
     */
    private void promptSaveScene(int index) {
        ActivityBase base;
        int messageRes;
        if (device.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
            base = this.getBaseActivity();
            messageRes = R.string.str_remote_save;
        } else {
            if (!TextUtils.isEmpty(currentMd5)) {
                new AlertDialog.Builder(this.getContext()).setMessage(R.string.str_save_scene).setCancelable(false).setPositiveButton(getString(R.string.str_Yes), (di, i4) -> this.onConfirmSave(index, di, i4)).setNegativeButton(getString(R.string.str_No), (di, i3) -> ignoreDialogClick(di, i3)).show();
                return;
            }
            base = this.getBaseActivity();
            messageRes = R.string.str_no_scene;
        }
        base.showToastRes(messageRes);
    }

    /**
     * Stops live streaming: pending scanner runs are removed, the thread quits, frameActive is
     * cleared so the seek bars send commands again, and the shared client is closed. Each step
     * checks for null, so a repeated call does nothing more.
     */
    private void releaseWorker() {
        Handler handler = this.workerHandler;
        if (handler != null) {
            handler.removeCallbacks(this.pixelScanner);
            this.workerHandler = null;
        }
        HandlerThread thread = this.workerThread;
        if (thread != null) {
            thread.quit();
            this.workerThread = null;
        }
        frameActive = false;
        LedCommandRequest sc = this.deviceClient;
        if (sc != null) {
            sc.close();
        }
        this.deviceClient = null;
    }

    /**
     * Adjusts a pixel in HSV space. Saturation above 0.2 goes through ColorUtils.mapRange with the
     * ranges 0.2–1.0 and 0.5–1.0 and is snapped to 1.0 at 0.95 or more. A value below 0.2 becomes
     * 0, so dim pixels turn black. Hue is kept.
     */
    private int normalizeColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (hsv[1] > 0.2) {
            hsv[1] = ColorUtils.mapRange(0.2f, 1.0f, 0.5f, 1.0f, hsv[1]);
            if (hsv[1] >= 0.95) {
                hsv[1] = 1.0f;
            }
        }
        if (hsv[2] < 0.2) {
            hsv[2] = 0.0f;
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Shows a slot in the route view. If the slot has a loaded bitmap, that bitmap is shown and
     * recorded as routeBitmap so a later reload does not recycle it; otherwise the slot number
     * (index+1) is shown with the color bar hidden. The animation is stopped first and restarted
     * in both cases.
     */
    private void showSceneThumbnail(int index) {
        crv.stopAnimation();
        Bitmap bitmap = sceneItems.get(index).bitmap;
        if (bitmap != null) {
            cb.setVisibility(View.VISIBLE);
            routeBitmap = bitmap;
            crv.setBitmap(bitmap);
            crv.startAnimation();
        } else {
            crv.setShowNumber(index + 1);
            crv.startAnimation();
            cb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the current speed before loading the slot list. Remote-only devices take it from the
     * device object; local ones query the device state with a 2500 ms timeout on a background
     * task, and a failure asks whether to retry with the same device object.
     */
    private void refreshSpeed(Ctrl_Mini_RGB_Symphony_new_0xa2 symphony) {
        if (device.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
            speed = symphony.getSpeed();
            requestSceneList();
        } else {
            getBaseActivity().showLoading();
            AsyncTaskRunner.run(Observable.create(this::emitDeviceSpeed)).subscribe(this::onSpeedLoaded, new RequestErrorCallback() {
                private void retry(Ctrl_Mini_RGB_Symphony_new_0xa2 symphonyNew, boolean confirmed) {
                    if (confirmed) {
                        refreshSpeed(symphonyNew);
                    }
                }

                @Override
                public void onError(RequestErrorException e1) {
                    getBaseActivity().hideLoading();
                    getBaseActivity().showConfirmDialog("", getString(R.string.java_Do_you_want_try_again), confirmed -> retry(symphony, confirmed));
                }
            });
        }
    }

    /**
     * Scales each axis independently to 500 pixels, so the aspect ratio is not kept: a 1000×250
     * bitmap uses factors 0.5 and 2.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(500.0f / width, 500.0f / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Does nothing while a thread exists; after releaseWorker it creates a fresh thread and
     * handler.
     */
    private void startWorker() {
        if (workerThread != null) {
            return;
        }
        workerThread = new HandlerThread("Bitmap Thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Streaming stops before the upload starts, and the upload uses currentMd5, which
     * promptSaveScene has checked is not empty.
     */
    private void onConfirmSave(int index, DialogInterface di, int which) {
        releaseWorker();
        uploadScene(index, currentMd5);
    }

    private static void ignoreDialogClick(DialogInterface di, int index) {
    }

    /**
     * Runs on the background task and emits the Result2 that onSpeedLoaded unpacks.
     */
    private void emitDeviceSpeed(ObservableEmitter emitter) {
        emitter.onNext(DeviceQueries.getDeviceStateByAddress(device.getAddress(), 2500));
    }

    /**
     * The two DeviceState fields are combined by HexUtils.bytesToInt into the speed value;
     * scrollStep is not recomputed here.
     */
    private void onSpeedLoaded(Object o) {
        Result2 result = (Result2) o;
        byte[] bytes = new byte[]{((DeviceState) result.getData()).coolWhite, ((DeviceState) result.getData()).brightness};
        speed = HexUtils.bytesToInt(bytes);
        requestSceneList();
    }

    /**
     * Does nothing; it is set as tv_unAble's listener so the view takes the taps.
     */
    private static void onUnableClick(View view) {
    }

    private void onRemoteSceneLoaded(String s) {
        getBaseActivity().hideLoading();
        parseSceneList(HexUtils.hexToBytes(s));
    }

    /**
     * Opens a direct connection to port 5577 with a 3000 ms timeout; a failed connect emits an
     * error, so requestSceneList's retry dialog appears. The lock command built with false is then
     * sent and the reply bytes are emitted, and the connection is closed in finally whatever
     * happens.
     */
    private void queryLocalDevice(ObservableEmitter emitter) {
        LedCommandRequest sc = new LedCommandRequest(device.getAddress());
        if (!sc.connectWithTimeout(5577, 3000)) {
            emitter.onError(new Exception());
            return;
        }
        try {
            emitter.onNext(sc.sendAndReceive(CommandBuilder.buildLockCommand(false), 3000, 116));
        } catch (Exception e1) {
            emitter.onError(e1);
        } finally {
            sc.close();
        }
    }

    private void onLocalSceneLoaded(Object o) {
        getBaseActivity().hideLoading();
        parseSceneList((byte[]) o);
    }

    /**
     * Builds the 15-byte delete command and sends it on the shared client, creating that client
     * first if releaseWorker has cleared it.
     */
    private void sendDeleteScene(int index, ObservableEmitter emitter) throws Exception {
        // 0x56 command: scene index, zero padding, checksum
        byte[] data = new byte[15];
        byte[] indexBytes = HexUtils.intToBytes(index);
        data[0] = 86;
        data[1] = indexBytes[0];
        for (int i2 = 2; i2 < 14; i2++) {
            data[i2] = 0;
        }
        data[14] = CommandBuilder.sumChecksum(data, 14);
        if (deviceClient == null) {
            LedControllerClient client = ConnectionManager.getCurrent().getClient(device);
            if (client != null) {
                deviceClient = new LedCommandRequest(client.getIp(), client);
            }
        }
        LedCommandRequest sc = deviceClient;
        // If no client can be obtained, an error is emitted so the error handler runs.
        if (sc != null) {
            sc.sendData(data);
            emitter.onNext(Boolean.TRUE);
        } else {
            emitter.onError(new Exception());
        }
    }

    /**
     * Reloads the list so the deleted slot shows as empty.
     */
    private void onDeleteSuccess(Object o) {
        getBaseActivity().hideLoading();
        getBaseActivity().showToast(R.string.delete_successful);
        requestSceneList();
    }

    private void onDeleteError(Throwable e) {
        getBaseActivity().hideLoading();
        getBaseActivity().showToast(R.string.delete_failed);
    }

    /**
     * Nothing happens on cancel. On confirm, streaming stops and the delete runs in the
     * background. If an edited scene is pending, the worker is restarted and its preview is shown
     * again at once, without waiting for the delete result.
     */
    private void onDeleteConfirmed(int index, boolean confirmed) {
        if (confirmed) {
            releaseWorker();
            getBaseActivity().showLoading();
            AsyncTaskRunner.run(Observable.create(emitter -> this.sendDeleteScene(index, emitter)))
                    .subscribe(obj -> this.onDeleteSuccess(obj), e -> this.onDeleteError(e));
            if (currentMd5 != null) {
                startWorker();
                showSceneImage(currentMd5);
            }
        }
    }

    /**
     * The boolean result is not inspected; only the loading indicator is cleared.
     */
    private void onRemoteSent(Boolean b1) {
        getBaseActivity().hideLoading();
    }

    /**
     * Unlike sendDeleteScene, a missing client emits nothing here, so onLocalSent does not run and
     * streaming is left as it was.
     */
    private void sendLocalCommand(byte[] data, ObservableEmitter emitter) throws Exception {
        if (deviceClient == null) {
            LedControllerClient client = ConnectionManager.getCurrent().getClient(device);
            if (client != null) {
                deviceClient = new LedCommandRequest(client.getIp(), client);
            }
        }
        LedCommandRequest sc = deviceClient;
        if (sc != null) {
            sc.send(data);
            emitter.onNext(Boolean.TRUE);
        }
    }

    /**
     * After a local scene command succeeds, live streaming stops and the shared client is closed.
     */
    private void onLocalSent(Object o) {
        releaseWorker();
    }

    /**
     * Uses the same id-to-bitmap rule as showSceneImage, but runs on a background task and emits
     * the bitmap for onSceneBitmapLoaded.
     */
    private void loadSceneThumbnail(SceneItem item, ObservableEmitter emitter) {
        Bitmap bitmap;
        switch (item.md5) {
            case "012abcdef1":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap1);
                break;
            case "012abcdef2":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap2);
                break;
            case "012abcdef3":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap3);
                break;
            case "012abcdef4":
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.symphony_bitmap4);
                break;
            default:
                bitmap = AppPrefs.getInstance().loadBitmap(item.md5, picturesDir);
                break;
        }
        emitter.onNext(bitmap);
    }

    /**
     * Handles results from ScenesEditActivity, which add() starts. RESULT_OK (-1) only reloads the
     * slot list. Result codes 22222 and 33333 both start the worker, preview the returned id and
     * store it in currentMd5; 33333 then also reloads the list, while 22222 returns first. Any
     * other result or request code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != this.requestCode || resultCode != -1) {
            if (requestCode == this.requestCode && resultCode == 22222) {
                String md5 = intent.getStringExtra("md5");
                startWorker();
                showSceneImage(md5);
                currentMd5 = md5;
                return;
            }
            if (requestCode != this.requestCode || resultCode != 33333) {
                return;
            }
            String md5 = intent.getStringExtra("md5");
            startWorker();
            showSceneImage(md5);
            currentMd5 = md5;
        }
        requestSceneList();
    }

    /**
     * Remote-only devices cannot add scenes. Locally, the editor opens with the route view's
     * bitmap width, and its result comes back through onActivityResult.
     */
    @OnClick(R.id.btn_add)
    void add() {
        if (device.getConnectionStatus().equals(BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)) {
            getBaseActivity().showToast(R.string.str_remote_scene);
        } else {
            Intent intent = new Intent(getActivity(), ScenesEditActivity.class);
            intent.putExtra("width", crv.getBitmapW());
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Creates one SceneItem per slot view, pairing iv1..iv10 with indexes 0..9; all start empty,
     * with an empty id, until parseSceneList fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_scene, null);
        unbinder = ButterKnife.bind(this, view);
        sceneItems = new SparseArray<>();
        ImageView[] views = {iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9, iv10};
        for (int i = 0; i < 10; i++) {
            SceneItem item = new SceneItem();
            item.index = i;
            item.hasScene = false;
            item.imageView = views[i];
            item.md5 = "";
            sceneItems.put(i, item);
        }
        return view;
    }

    /**
     * Streaming stops before the views are released and unbound, so no further scanner runs are
     * queued once the bound fields are cleared.
     */
    @Override
    public void onDestroyView() {
        releaseWorker();
        crv.stopAnimation();
        cb.release();
        crv.release();
        LedCommandRequest sc = deviceClient;
        if (sc != null) {
            sc.close();
        }
        deviceClient = null;
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Click handlers map each slot view to its zero-based index; iv10 is slot 9.
     */
    @OnClick(R.id.iv1)
    void iv1() {
        onSceneClick(0);
    }

    @OnClick(R.id.iv10)
    void iv10() {
        onSceneClick(9);
    }

    @OnClick(R.id.iv2)
    void iv2() {
        onSceneClick(1);
    }

    @OnClick(R.id.iv3)
    void iv3() {
        onSceneClick(2);
    }

    @OnClick(R.id.iv4)
    void iv4() {
        onSceneClick(3);
    }

    @OnClick(R.id.iv5)
    void iv5() {
        onSceneClick(4);
    }

    @OnClick(R.id.iv6)
    void iv6() {
        onSceneClick(5);
    }

    @OnClick(R.id.iv7)
    void iv7() {
        onSceneClick(6);
    }

    @OnClick(R.id.iv8)
    void iv8() {
        onSceneClick(7);
    }

    @OnClick(R.id.iv9)
    void iv9() {
        onSceneClick(8);
    }

    /**
     * When the fragment becomes visible and a preview exists, the route animation and the scanner
     * restart at once; once onViewCreated has run, the speed and slot list are also refreshed.
     * When it is hidden, the animation and scanner stop. The null checks cover calls made before
     * the view exists or after it is destroyed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        visible = isVisible;
        if (isVisible) {
            if (previewBitmap != null) {
                CircleRouteView crv2 = crv;
                if (crv2 != null) {
                    crv2.startAnimation();
                }
                if (workerHandler != null) {
                    workerHandler.removeCallbacks(pixelScanner);
                    workerHandler.post(pixelScanner);
                }
            }
            if (initialized) {
                refreshSpeed((Ctrl_Mini_RGB_Symphony_new_0xa2) device);
            }
        } else {
            CircleRouteView crv2 = crv;
            if (crv2 != null) {
                crv2.stopAnimation();
            }
            if (workerHandler != null) {
                workerHandler.removeCallbacks(pixelScanner);
            }
        }
    }

    /**
     * Long-click handlers return true to consume the event, so the matching click handler does not
     * also fire.
     */
    @OnLongClick(R.id.iv1)
    boolean liv1() {
        onSceneLongClick(0);
        return true;
    }

    @OnLongClick(R.id.iv10)
    boolean liv10() {
        onSceneLongClick(9);
        return true;
    }

    @OnLongClick(R.id.iv2)
    boolean liv2() {
        onSceneLongClick(1);
        return true;
    }

    @OnLongClick(R.id.iv3)
    boolean liv3() {
        onSceneLongClick(2);
        return true;
    }

    @OnLongClick(R.id.iv4)
    boolean liv4() {
        onSceneLongClick(3);
        return true;
    }

    @OnLongClick(R.id.iv5)
    boolean liv5() {
        onSceneLongClick(4);
        return true;
    }

    @OnLongClick(R.id.iv6)
    boolean liv6() {
        onSceneLongClick(5);
        return true;
    }

    @OnLongClick(R.id.iv7)
    boolean liv7() {
        onSceneLongClick(6);
        return true;
    }

    @OnLongClick(R.id.iv8)
    boolean liv8() {
        onSceneLongClick(7);
        return true;
    }

    @OnLongClick(R.id.iv9)
    boolean liv9() {
        onSceneLongClick(8);
        return true;
    }

    /**
     * The first of the activity's devices is the one controlled; with two or more devices,
     * tv_unAble is shown and takes the taps. scrollStep is fixed here from the current speed. The
     * worker is started, and the route view callback feeds the color bar and keeps previewBitmap
     * up to date.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        device = (BaseDeviceInfo) getBaseActivity().getDevices().get(0);
        if (getBaseActivity().getDevices().size() >= 2) {
            tv_unAble.setVisibility(View.VISIBLE);
            tv_unAble.setOnClickListener(view1 -> onUnableClick(view1));
        }
        float f1 = speed;
        scrollStep = (int) ((300.0f - f1) / (f1 > 180.0f ? 50.0f : 30.0f) + 2.0f);
        startWorker();
        crv.setOnBitmapChangeListener(new CircleRouteView.OnBitmapChangeListener() {
            @Override
            public void onPixelsReady(int[] pixels) {
                cb.setPixels(pixels);
            }

            @Override
            public void onBitmapChanged(Bitmap bitmap) {
                previewBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        });
        picturesDir = getBaseActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        sb_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // Releasing either seek bar resends the current slot (index -1) with the new
            // brightness and speed, but only while no live frames are being streamed.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (!frameActive) {
                    sendSceneCommand(-1);
                }
            }
        });
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (!frameActive) {
                    sendSceneCommand(-1);
                }
            }
        });
        initialized = true;
    }

    /**
     * One slot's state. The view and index are set once in onCreateView; the other fields are
     * refreshed by each parseSceneList and thumbnail load.
     */
    class SceneItem {
        public int index;
        public ImageView imageView;
        public String md5;
        public Bitmap bitmap;
        public boolean hasScene = false;
    }

    /** Reads the preview bitmap row by row and streams each row to the device. */
    private class PixelScanner implements Runnable {
        private PixelScanner() {
        }

        @Override
        public void run() {
            // If the fragment is hidden or there is no preview, the method returns without
            // reposting, which ends the loop until setUserVisibleHint or showSceneImage posts it
            // again.
            if (!visible) {
                return;
            }
            if (previewBitmap == null) {
                return;
            }
            // The buffer is sized once from the first preview's width and reused for every row.
            if (scanPixels == null) {
                scanPixels = new int[previewBitmap.getWidth()];
            }
            try {
                previewBitmap.getPixels(scanPixels, 0, previewBitmap.getWidth(), 0, scanRow, previewBitmap.getWidth(), 1);
                // With scrollStep 2 on a 500-row preview, rows 0, 2, …, 498 are read, and the
                // cursor then wraps to 0.
                scanRow += scrollStep;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scanRow >= previewBitmap.getHeight()) {
                scanRow = 0;
            }
            // Each pass sends one frame synchronously and then reposts itself, so the pace is set
            // by how long sending takes.
            frameActive = true;
            sendColorFrame(scanPixels);
            if (workerHandler != null) {
                workerHandler.post(pixelScanner);
            }
        }
    }
}
