package com.jaygoo.widget;

/**
 * Stand-in for jaygoo RangeSeekBar's {@code com.jaygoo.widget.OnRangeChangedListener} (library
 * not served): told of value changes (isFromUser false when set in code) and of the start and end
 * of a drag.
 */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
