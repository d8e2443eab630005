/*
 * Callback for a loaded image's size, file size and origin, or its error.
 */
package d9;

import android.net.Uri;

public interface ImageLoadListener {
    void onImageSize(Uri uri, int width, int height, int filesize, int origin);

    void onError(Throwable error);
}
