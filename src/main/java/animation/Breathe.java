/*
 * Pulses the whole strip in the fore color up and down through eight brightness levels, one step
 * every 120 ms. index and direction form a ping-pong counter, and reset returns it to the dimmest
 * step.
 */
package animation;

import util.ColorUtils;

public class Breathe extends StripAnimation {

    @Override
    public int getType() {
        return 7;
    }

    float[] brightnessSteps = {
            0.250f, 0.355f, 0.460f, 0.565f, 0.670f, 0.775f, 0.880f, 1.000f,
    };

    private Integer[] pixels = new Integer[16];
    private int index = 0;
    private int direction = 1;

    @Override
    public Runnable createStep() {
        return this::advance;
    }

    private void advance() {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = ColorUtils.applyBrightness(foreColor, brightnessSteps[index]);
        }

        // Direction flips after the increment, so index runs 0,1,...,7,6,...,1,0,1. Each end is
        // shown once, and one full breath takes 14 frames, 1680 ms.
        index += direction;
        if (index == brightnessSteps.length - 1) direction = -1;
        if (index == 0) direction = 1;

        pushPixels(pixels);
        scheduleNext(120);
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
    public void reset() {
        stop();
        index = 0;
        direction = 1;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFFFF7F00;
        }
        pushPixels(pixels);
    }
}
