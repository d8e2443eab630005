/*
 * Stand-in for uCrop's com.yalantis.ucrop.UCropActivity (the library is not served here). It has
 * no crop UI: it centre-crops the source image to the asked aspect ratio, scales it down to the
 * maximum result size, writes it to the destination Uri and returns RESULT_OK with the output
 * (UCrop.RESULT_ERROR with the error when the image cannot be read or written).
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap = crop(read(source), intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            write(bitmap, destination, intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap read(Uri source) throws IOException {
        if (source == null) throw new IOException("no input uri");
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("cannot decode " + source);
            return bitmap;
        }
    }

    /** Largest centred rectangle of ratio x:y (the whole image when no ratio is given), scaled to fit maxW x maxH. */
    static Bitmap crop(Bitmap src, float x, float y, int maxW, int maxH) {
        int w = src.getWidth(), h = src.getHeight();
        int cw = w, ch = h;
        if (x > 0 && y > 0) {
            if (w * y > h * x) {
                cw = Math.max(1, Math.round(h * x / y));
            } else {
                ch = Math.max(1, Math.round(w * y / x));
            }
        }
        Bitmap out = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        float scale = 1f;
        if (maxW > 0 && cw > maxW) scale = Math.min(scale, maxW / (float) cw);
        if (maxH > 0 && ch > maxH) scale = Math.min(scale, maxH / (float) ch);
        if (scale < 1f) {
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(cw * scale)), Math.max(1, Math.round(ch * scale)), true);
        }
        return out;
    }

    private void write(Bitmap bitmap, Uri destination, int quality) throws IOException {
        if (destination == null) throw new IOException("no output uri");
        String path = String.valueOf(destination.getLastPathSegment()).toLowerCase();
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            if (out == null || !bitmap.compress(format, quality, out)) {
                throw new IOException("cannot write " + destination);
            }
        }
    }
}
