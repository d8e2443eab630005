/*
 * Bitmap helpers for the app's images: plain colour fills, scaling, resource loading,
 * rounded-corner copies, subsampled decoding from a content URI and a saturation boost for camera
 * colours. Every method is static and keeps no state; the URI decoder reads the stream twice, once
 * for the bounds and once for the pixels.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import util.ColorUtils;

public class BitmapUtil {

    /**
     * A width x height ARGB bitmap filled with color; transparent gives a clear bitmap.
     */
    public static Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A filtered copy at exactly width x height (rounded, at least 1 pixel); the aspect ratio is
     * not kept.
     */
    public static Bitmap scale(Bitmap bitmap, float width, float height) {
        // Rounding turns 99.6 into 100 and raises 0.3 to 1, since a scaled bitmap cannot have a
        // zero side.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), true);
    }

    /**
     * The drawable resource as a bitmap: a bitmap resource is decoded, any other drawable is drawn
     * at its intrinsic size. Null when the resource gives neither.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        // Decoding gives null for non-bitmap resources such as vectors or shapes, which then take
        // the drawable path.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a plain colour, report -1 and give null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A copy with its corners cut round to radius pixels; outside the corners is transparent.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP tiling over a rectangle the same size as the source draws each source pixel once,
        // with the round rectangle's anti-aliased edge acting as the mask.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Decodes the image at uri, subsampled by a power of two so that it stays at least
     * width x height where the source allows (a 4000 x 3000 photo asked for 100 x 100 is read at
     * 1/16, 250 x 187). Throws FileNotFoundException when the uri cannot be opened; null when it is
     * no image.
     */
    public static Bitmap e(Context context, Uri uri, float width, float height) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the dimensions; a fresh stream is opened for each pass because
        // the first one is consumed and closed.
        decodeStream(context, uri, bounds);
        int sampleSize = 1;
        // If the bounds could not be read, the sample size stays 1 and the second decode returns
        // null.
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            // Halving continues only while both sides stay at least the requested size, using
            // integer division: 640 x 480 asked for 300 x 300 stays at 1, since 480 / 2 = 240.
            while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decodeStream(context, uri, options);
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // A content resolver can return null instead of throwing; that case is reported as
        // FileNotFoundException naming the URI.
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Close failures are ignored so they cannot hide the decoded bitmap or an earlier
            // exception.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Camera pixels come out washed out: saturation above 0.2 is stretched from 0.2..1 onto
     * 0.5..1, greyer pixels and alpha are kept, so 0 (nothing read) stays 0.
     */
    public static int correctColor(int pixel) {
        float[] hsv = new float[3];
        Color.colorToHSV(pixel, hsv);
        // The test is strict, so a saturation of exactly 0.2 is left unchanged; hue and value are
        // never touched.
        if (hsv[1] > 0.2f) {
            hsv[1] = ColorUtils.mapRange(0.2f, 1f, 0.5f, 1f, hsv[1]);
        }
        // Alpha is passed separately because the HSV array carries none.
        return Color.HSVToColor(Color.alpha(pixel), hsv);
    }
}
