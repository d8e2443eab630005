/*
 * Carries the settings for writing one bitmap: target width and height, compression format and
 * quality, directory and file name, plus an ImageMetadata callback. All values are set once in the
 * constructor and afterwards only read back through getters.
 */
package bitmap;

import android.graphics.Bitmap;

public class ImageSaveOptions {
    private int width, height;
    private Bitmap.CompressFormat format;
    private int quality;
    private String directory;
    private String fileName;
    private ImageMetadata callback;

    /**
     * No checks are made, so nulls or out-of-range numbers are stored exactly as given.
     */
    public ImageSaveOptions(int width, int height, Bitmap.CompressFormat format, int quality, String directory, String fileName, ImageMetadata callback) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.directory = directory;
        this.fileName = fileName;
        this.callback = callback;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }

    public ImageMetadata getCallback() {
        return callback;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
