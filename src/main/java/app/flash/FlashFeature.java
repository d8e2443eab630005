/*
 * Turns the selected FlashMode into camera2 auto-exposure and flash-mode settings on a capture
 * request builder. Nothing is applied when the camera does not report a flash unit. The mode
 * starts as auto and changes only through setMode.
 */
package app.flash;

import android.hardware.camera2.CaptureRequest;

import io.flutter.plugins.camera.features.flash.FlashMode;

import io.flutter.plugins.camera.CameraProperties;

import io.flutter.plugins.camera.features.CameraFeature;

public class FlashFeature extends CameraFeature<FlashMode> {

    private FlashMode mode = FlashMode.auto;

    public FlashFeature(CameraProperties cameraProperties) {
        super(cameraProperties);
    }

    @Override
    public String getDebugName() {
        return "FlashFeature";
    }

    @Override
    public void updateBuilder(CaptureRequest.Builder builder) {
        // Without a flash unit the builder is left untouched, so it keeps whatever settings it
        // already had.
        if (!this.isAvailable()) return;
        switch (mode) {
            case off:
                // For off, auto and always, the AE mode decides whether the flash fires and
                // FLASH_MODE stays OFF. Only torch sets FLASH_MODE to TORCH, together with plain
                // AE.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case auto:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case always:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            case torch:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
        }
    }

    public boolean isAvailable() {
        Boolean support = cameraProperties.getFlashInfoAvailable();
        // A null from getFlashInfoAvailable counts as no flash.
        return support != null && support;
    }

    /**
     * A null mode makes the switch in updateBuilder throw a NullPointerException.
     */
    public void setMode(FlashMode mode) {
        this.mode=mode;
    }

}
