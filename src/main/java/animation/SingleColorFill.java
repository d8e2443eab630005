/*
 * Fills all 16 pixels with dimColor(foreColor) and pushes them. renderFrame never calls
 * scheduleNext. setForeColor requests an immediate frame after each color change.
 */
package animation;

import device.SymphonyControl;

public class SingleColorFill extends StripAnimation {

    private Integer[] pixels = new Integer[16];
    /**
     * Copied from control.isActive() at construction and never updated, so later changes to the
     * control do not show in isEnabled.
     */
    private boolean enabled;

    public SingleColorFill(SymphonyControl control) {
        this.enabled = control.isActive();
    }

    private void renderFrame() {
        int dim = dimColor(foreColor);

        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = dim;
        }

        pushPixels(pixels);
    }

    @Override
    public int getType() {
        return 1;
    }

    // If animation needs a step - give me it here
    @Override
    public Runnable createStep() {
        return this::renderFrame;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public boolean isClamped() {
        return false;
    }

    @Override
    public boolean isEnabled() {return enabled;}

    @Override
    public void reset() {
        stop();
        for (int i = 0; i < pixels.length; i++) {
            // The reset frame is opaque green, not foreColor.
            pixels[i] = 0xFF00FF00;
        }
        pushPixels(pixels);
    }

    // Redraws right away when the color changes
    @Override
    public void setForeColor(int color ) {
        super.setForeColor(color);
        scheduleNext(0);
    }
}
