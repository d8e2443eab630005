/*
 * Immutable holder of three EXIF numbers, stored exactly as passed. Nothing here checks that the
 * degrees and translation agree with the orientation, so whoever builds it must keep them
 * consistent.
 */
package bitmap;

/** The EXIF orientation of an image, and the rotation and mirroring it stands for. */
public class ImageMetadata {
    private final int exifOrientation;
    private final int exifDegrees;
    private final int exifTranslation;

    public ImageMetadata(int exifOrientation, int exifDegrees, int exifTranslation) {
        this.exifOrientation = exifOrientation;
        this.exifDegrees = exifDegrees;
        this.exifTranslation = exifTranslation;
    }

    public int getExifOrientation() {
        return exifOrientation;
    }

    public int getExifDegrees() {
        return exifDegrees;
    }

    public int getExifTranslation() {
        return exifTranslation;
    }
}
