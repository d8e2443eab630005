package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for CameraX's {@code androidx.camera.view.PreviewView} (androidx.camera:camera-view,
 * served only from Google Maven). Like the real view it is a FrameLayout that shows the camera
 * preview; here {@code camera.ImageAnalyzer} puts the preview surface into it.
 */
public class PreviewView extends FrameLayout {

    /**
     * Unlike CameraX's PreviewView, this stub has no getSurfaceProvider, so it never shows a
     * camera image.
     */
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
