/*
 * Builds a color palette from a Bitmap. The image is first downscaled to a pixel budget, its
 * pixels are read into an int array, and the array goes to MedianCutQuantizer with scale 8. The
 * result is averaged colors, the most populated bin first. A temporary scaled copy is recycled
 * before returning, and the bitmap passed in is kept.
 */
package app.palette;

import android.graphics.Bitmap;

public class BitmapPaletteExtractor {

    private final Bitmap bitmap;
    /**
     * Budget of 12544 pixels. maxDimension is -1, which disables it, and it is only consulted when
     * maxPixels is not positive.
     */
    private int maxPixels = 256*49;
    private int maxDimension = -1;

    public BitmapPaletteExtractor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("Bitmap is not valid");
        }
        this.bitmap = bitmap;
    }

    private int[] toPixelArray(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One packed ARGB int per pixel, read row by row with the stride equal to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }


    // Downscales so the pixel count (or else the longer side) stays within the limit
    private Bitmap scaleBitmap(Bitmap bitmap) {
        double scaleRatio = -1;
        if (this.maxPixels > 0) {
            int dimensions = bitmap.getWidth() * bitmap.getHeight();
            if (dimensions > this.maxPixels) {
                // The square root spreads the area reduction over both sides. For example, 200x200
                // is 40000 pixels, above 12544; the ratio is sqrt(0.3136), which is 0.56, giving
                // 112x112, exactly 12544 pixels.
                scaleRatio = Math.sqrt(this.maxPixels / (double) dimensions);
            }
        } else if (this.maxDimension > 0) {
            int maxDim = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (maxDim > this.maxDimension) {
                scaleRatio = this.maxDimension / (double) maxDim;
            }
        }

        // A ratio still at -1 means the image is within the limit, and the same bitmap is returned
        // unscaled.
        if (scaleRatio <= 0) {
            return bitmap;
        }

        // Rounding up keeps each side at least 1 pixel. Passing false disables filtering, so
        // pixels are sampled without blending, which keeps the original colors intact.
        return Bitmap.createScaledBitmap(bitmap,
                (int) Math.ceil(bitmap.getWidth() * scaleRatio),
                (int) Math.ceil(bitmap.getHeight() * scaleRatio),
                false);
    }

  public int[] extractPalette() {
        // The constructor already rejects null, so this branch is not reached in practice.
        if (bitmap == null) {
           throw new AssertionError();
        } else {
            Bitmap scaledBitmap = scaleBitmap(bitmap);
            int[] pixels = toPixelArray(scaledBitmap);
            MedianCutQuantizer extractor = new MedianCutQuantizer(8);
            int[] result = extractor.quantize(pixels);
            if (scaledBitmap != bitmap) {
                // If we have a different Bitmap, recycle it
                scaledBitmap.recycle();
            }
            return result;
        }
    }
}
