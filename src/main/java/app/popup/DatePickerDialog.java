/*
 * Full-screen popup that lets the user pick a date no earlier than today. Confirm closes it and
 * passes year, month and day to the subclass's onDateSet, while cancel only closes it. The
 * PopupWindow is created only in show2, so dismiss does nothing before the popup has been shown.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.liteWRX.wifi.R;

import java.util.Calendar;

public abstract class DatePickerDialog extends BasePopup {
    private PopupWindow popupWindow;
    private DatePicker datePicker;

    public DatePickerDialog(Context context) {
        super(context);
        inflateContent(R.layout.pop_picker_date);
        initViews();
    }

    private void initViews() {
        datePicker = (DatePicker) getContentView().findViewById(R.id.pop_picker_time_DatePicker);
        // The minimum is taken from the clock at construction time, so days before that moment
        // cannot be selected in the picker.
        datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());
        getContentView().findViewById(R.id.pop_picker_time_btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // DatePicker months are zero-based, so onDateSet receives 0 for January and 11 for
                // December. The popup is dismissed before the callback runs.
                onDateSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
        getContentView().findViewById(R.id.pop_picker_time_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public abstract void onDateSet(int year, int month, int day);

    @Override
    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void show2(View parent) {
        // A new window is built on every show2 call. The final true makes it focusable, so it
        // takes touch and key input while shown.
        popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 实例化一个ColorDrawable颜色为半透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));

        // 设置pop窗口之外可点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
