/*
 * Sends a bitmap to the controller row by row from its own thread. start launches upload, which
 * looks up the device's client and scales the bitmap to at most 300 pixels wide, keeping the
 * aspect ratio. For each row it builds a frame with buildRowFrame, sends it and posts progress.
 * The cancelled flag and the callback are shared with that thread. Every report goes through post,
 * which drops it once the upload is cancelled or when no callback is set.
 */
package upload;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import app.device.query.CommandBuilder;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.LedCommandRequest;
import com.welrerio.wifi.COMM.LedControllerClient;
import com.welrerio.wifi.Device.BaseDeviceInfo;

/**
 * Stores a picture as scene {@code index} on an addressable controller over its LAN connection.
 * The picture goes out one row per frame: 0x55, scene index, row number and row count (two bytes
 * each, high first), the scene's 10-byte md5 tag, the pixel count (two bytes), the row's RGB
 * bytes, then the checksum. Runs on its own thread; the callback is called on the main thread.
 */
public class SceneUploader {
    private static final int MAX_PIXELS = 300;
    private final Bitmap bitmap;
    private final int index;
    private final byte[] md5;
    private final BaseDeviceInfo device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private Callback callback;

    public SceneUploader(Bitmap bitmap, int index, byte[] md5, BaseDeviceInfo device) {
        this.bitmap = bitmap;
        this.index = index;
        this.md5 = md5;
        this.device = device;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void start() {
        new Thread(this::upload, "SceneUploader").start();
    }

    private void upload() {
        // A null bitmap is reported as an error, the same way as a missing client, without looking
        // up a client.
        LedControllerClient client = this.bitmap == null ? null : ConnectionManager.getCurrent().getClient(this.device);
        if (client == null) {
            post(() -> this.callback.onError(this.index));
            return;
        }
        LedCommandRequest request = new LedCommandRequest(client.getIp(), client);
        int width = Math.min(MAX_PIXELS, this.bitmap.getWidth());
        // The height scales by the same factor as the width: a 600x400 picture becomes 300 wide
        // and 200 rows. At least one row is kept for very flat pictures.
        int rows = Math.max(1, Math.round(this.bitmap.getHeight() * width / (float) this.bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(this.bitmap, width, rows, true);
        int[] pixels = new int[width];
        try {
            for (int row = 0; row < rows; row++) {
                // Checked once per row, so cancel takes effect before the next row is sent.
                // Nothing is reported, because post drops everything once the upload is cancelled.
                if (this.cancelled) {
                    return;
                }
                scaled.getPixels(pixels, 0, width, 0, row, width, 1);
                request.sendData(buildRowFrame(row, rows, pixels));
                // An integer percent after each sent row. With 200 rows, the first row reports 0
                // and the last reports 100.
                int progress = (row + 1) * 100 / rows;
                post(() -> this.callback.onProgress(progress));
            }
            post(() -> this.callback.onSuccess());
        } catch (Exception e) {
            // Any exception while sending ends the loop, so the remaining rows are not sent.
            post(() -> this.callback.onError(this.index));
        }
    }

    private byte[] buildRowFrame(int row, int rows, int[] pixels) {
        // 18 header bytes, three bytes per pixel and one checksum byte; 300 pixels give 919 bytes.
        byte[] frame = new byte[19 + pixels.length * 3];
        int p = 0;
        frame[p++] = 0x55;
        // Only the low 8 bits of the index are sent, while the row number and row count keep 16
        // bits each.
        frame[p++] = (byte) this.index;
        frame[p++] = (byte) (row >> 8);
        frame[p++] = (byte) row;
        frame[p++] = (byte) (rows >> 8);
        frame[p++] = (byte) rows;
        for (int i = 0; i < 10; i++) {
            // A tag shorter than 10 bytes is padded with zeros, and a longer one is cut to 10.
            frame[p++] = i < this.md5.length ? this.md5[i] : 0;
        }
        frame[p++] = (byte) (pixels.length >> 8);
        frame[p++] = (byte) pixels.length;
        for (int color : pixels) {
            // Alpha is dropped; only the RGB channels are sent.
            frame[p++] = (byte) Color.red(color);
            frame[p++] = (byte) Color.green(color);
            frame[p++] = (byte) Color.blue(color);
        }
        // p now equals frame.length - 1, so the checksum fills the final byte.
        frame[p] = CommandBuilder.sumChecksum(frame, p);
        return frame;
    }

    private void post(Runnable action) {
        if (this.callback != null && !this.cancelled) {
            this.mainHandler.post(action);
        }
    }

    public interface Callback {
        void onSuccess();

        void onError(int index);

        void onProgress(int percent);
    }
}
