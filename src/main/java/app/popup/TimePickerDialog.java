/*
 * Full-screen popup around a TimePicker. One shared click listener tells confirm from cancel by
 * view id: confirm closes the popup and reports hour and minute to the subclass's onTimeSet, and
 * cancel only closes it. setTime can preset the picker at any point after construction. dismiss
 * has an effect only once show2 has created the window.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.liteWRX.wifi.R;

public abstract class TimePickerDialog extends BasePopup {
    PopupWindow popupWindow;
    private TimePicker timePicker;
    /**
     * Both buttons share this listener, so each click is routed by the clicked view's id, and any
     * other id is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_picker_time_btnConfirm) {
                TimePickerDialog.this.dismiss();
                // getCurrentHour returns 0–23 even when the picker displays 12-hour time, so 2 PM
                // arrives as 14.
                TimePickerDialog.this.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            } else if (v.getId() == R.id.pop_picker_time_btnCancel) {
                TimePickerDialog.this.dismiss();
            }
        }
    };

    public TimePickerDialog(Context context) {
        super(context);
        inflateContent(R.layout.pop_picker_time);
        initViews();
    }

    private void initViews() {
        TextView btnCancel = (TextView) getContentView().findViewById(R.id.pop_picker_time_btnCancel);
        TextView btnConfirm = (TextView) getContentView().findViewById(R.id.pop_picker_time_btnConfirm);
        timePicker = (TimePicker) getContentView().findViewById(R.id.pop_picker_time_TimePicker);
        // The 12- or 24-hour display follows the device setting, read once when the popup is
        // built.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        btnConfirm.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

    }

    public abstract void onTimeSet(int hour, int minute);

    @Override
    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void show2(View parent) {
        // Every show2 builds a fresh full-screen, focusable window over a dark translucent
        // backdrop with alpha 200 of 255, centred on the parent's window.
        popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 实例化一个ColorDrawable颜色为半透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));

        // 设置pop窗口之外可点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * The picker exists from construction onward, so this works before show2. The hour is given in
     * 24-hour form, 0–23.
     */
    public void setTime(int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
}
