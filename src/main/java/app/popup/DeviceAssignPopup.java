/*
 * Popup that lists devices as checkboxes for choosing a group's members. setDevices builds the
 * list adapter, with devices already in the group pre-checked. Confirm closes the popup and hands
 * the adapter's selection to onDevicesAssigned, while cancel or a tap on the content background
 * only closes it. dismiss acts only after show2 has created the window.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

import app.scene2.DeviceGroup;
import app.util.AppPrefs;

public abstract class DeviceAssignPopup extends BasePopup {
    ArrayList<BaseDeviceInfo> devices;
    ListView listView;
    /**
     * Stays null until setDevices runs, and the confirm handler dereferences it, so setDevices has
     * to be called before the popup is shown.
     */
    DeviceAdapter adapter;
    TextView cancelButton;
    TextView confirmButton;
    PopupWindow popupWindow;
    DeviceGroup group;

    public DeviceAssignPopup(Context context) {
        super(context);
        inflateContent(R.layout.pop_group_device_assign);
        initViews();
    }

    private void initViews() {
        cancelButton = (TextView) getContentView().findViewById(R.id.uc_pop_group_device_assign_btnCancel);
        confirmButton = (TextView) getContentView().findViewById(R.id.uc_pop_group_device_assign_btnConfirm);
        listView = (ListView) getContentView().findViewById(R.id.uc_pop_group_device_assign_listView);
        // The content fills the whole window, so a click that reaches the root view without being
        // consumed by a child closes the popup, like a tap on the backdrop.
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The adapter's own selection list is passed, not a copy. It holds the previously
                // grouped devices that stayed checked plus any newly checked ones.
                onDevicesAssigned(adapter.getSelectedDevices());
            }
        });
    }

    public abstract void onDevicesAssigned(ArrayList<BaseDeviceInfo> selectedDevices);

    @Override
    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void show2(View parent) {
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
     * Each call replaces the adapter, so checkbox changes made against an earlier list are lost.
     */
    public void setDevices(ArrayList<BaseDeviceInfo> devices, DeviceGroup group) {
        this.devices = devices;
        this.group = group;
        adapter = new DeviceAdapter(getContext(), this.devices, this.group);
        listView.setAdapter(adapter);
    }

    /**
     * Adapter showing one checkbox row per device. It tracks the checked devices in
     * selectedDevices, which starts from the group's current members.
     */
    static class DeviceAdapter extends BaseAdapter {
        ArrayList<BaseDeviceInfo> allDevices = new ArrayList<>();
        ArrayList<BaseDeviceInfo> selectedDevices = new ArrayList<>();
        LayoutInflater inflater;
        private Context context;

        public DeviceAdapter(Context context, ArrayList<BaseDeviceInfo> devices, DeviceGroup group) {
            this.context = context;
            // The group's devices are copied into a separate list, so toggling rows never changes
            // the group itself. Membership checks rely on BaseDeviceInfo.equals, so a row starts
            // checked only when its device equals one already in the group.
            selectedDevices.addAll(group.getDevices());
            allDevices.addAll(devices);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads the AppTheme preference, which defaults to 1. A value of 2 picks the dark text
         * colour and 3 the light one; any other value, such as 1 or 5, uses the standard colour.
         */
        private void applyTextColor(CheckBox... items) {
            int theme = AppPrefs.getInstance().getInt("AppTheme", 1);
            if (2 == theme) {
                for (CheckBox item : items) {
                    item.setTextColor(context.getResources().getColor(R.color.dark_ContentTextColor1));
                }
            } else if (3 == theme) {
                for (CheckBox item : items) {
                    item.setTextColor(context.getResources().getColor(R.color.light_ContentTextColor1));
                }
            } else {
                for (CheckBox item : items) {
                    item.setTextColor(context.getResources().getColor(R.color.ContentTextColor1));
                }
            }
        }

        public ArrayList<BaseDeviceInfo> getSelectedDevices() {
            return selectedDevices;
        }

        @Override
        public int getCount() {
            return allDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return allDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a reused view still carries the previous row's text, colour
            // and checked state, so every one of these is set again below.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.list_item_group_device_assign, null);
            }

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.list_item_group_dev_assign_checkBox);
            final BaseDeviceInfo device = allDevices.get(position);
            BasePopup.applyCheckBoxStyle(context, checkBox);
            checkBox.setText(device.getName());
            applyTextColor(checkBox);
            if (selectedDevices.contains(device)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The listener is replaced on every bind so it captures the device this row now shows.
            // The contains checks keep the list free of duplicates and skip removing a device that
            // is not in it.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        if (!selectedDevices.contains(device)) selectedDevices.add(device);
                    } else {
                        if (selectedDevices.contains(device)) selectedDevices.remove(device);
                    }
                }
            });
            return convertView;
        }
    }
}
