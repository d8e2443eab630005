/*
 * Callback fired with the new rectangle when a region changes.
 */
package d9;

import android.graphics.RectF;

public interface RegionListener {
    void onRegionChanged(RectF rectF);
}
