/*
 * Callback for a finished bitmap load, or for the exception that stopped it.
 */
package d9;

import android.graphics.Bitmap;

import bitmap.ImageMetadata;

public interface BitmapLoadListener {
		void onLoaded(Bitmap b, ImageMetadata metadata, String originalPath, String lastIoPath);

		void onError(Exception ex);
	}
