package com.welrerio.wifi.UserControl;

import android.content.Context;

import app.popup.TimePickerDialog;

/**
 * Hour/minute picker popup: the shared time picker under the names the cycle timer screen calls.
 * Subclasses receive the picked time through onConfirm.
 */
public abstract class TimePickerPopup extends TimePickerDialog {

    public TimePickerPopup(Context context) {
        super(context);
    }

    public abstract void onConfirm(int hour, int minute);

    @Override
    public void onTimeSet(int hour, int minute) {
        onConfirm(hour, minute);
    }

    public void setSelectedTime(int hour, int minute) {
        setTime(hour, minute);
    }
}
