package com.jaygoo.widget;

/**
 * Stand-in for jaygoo RangeSeekBar's {@code com.jaygoo.widget.SeekBar} (library not served): the
 * state of one thumb of a {@link RangeSeekBar}, its value within the bar's range.
 */
public class SeekBar {
    private float progress;

    public float getProgress() {
        return progress;
    }

    void setProgress(float progress) {
        this.progress = progress;
    }
}
