package com.welrerio.wifi.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import aa.RgbcwDevice;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.SymphonyICTypeItem;

import java.io.Serializable;
import java.util.ArrayList;

import app.popup.BasePopup;

/**
 * Popup for a controller's wiring: the wiring type (from the device's IC type list, when it has
 * one) and the colour order (from its wiring items). Subclasses receive both through onConfirm.
 */
public abstract class ucPopupWiringSetting extends BasePopup {
    private final BaseDeviceInfo device;
    private final ArrayList<SymphonyICTypeItem> icTypeItems = new ArrayList<>();
    private final ArrayList<ListItemValue> sortingItems;
    private Spinner icTypeSpinner;
    private Spinner sortingSpinner;
    private PopupWindow popupWindow;

    public ucPopupWiringSetting(Context context, BaseDeviceInfo device) {
        super(context);
        this.device = device;
        inflateContent(R.layout.pop_wiring_setting);
        if (device instanceof RgbcwDevice && ((RgbcwDevice) device).getSymphonyTypes() != null) {
            icTypeItems.addAll(((RgbcwDevice) device).getSymphonyTypes());
        }
        sortingItems = device.getWiringItems();
        initViews();
    }

    private void initViews() {
        icTypeSpinner = (Spinner) getContentView().findViewById(R.id.pop_wiring_setting_spIcType);
        sortingSpinner = (Spinner) getContentView().findViewById(R.id.pop_wiring_setting_spSorting);
        ArrayList<String> icNames = new ArrayList<>();
        int icSelection = 0;
        for (int i = 0; i < icTypeItems.size(); i++) {
            icNames.add(icTypeItems.get(i).getName());
            if (icTypeItems.get(i).type == device.getWiringMode()) {
                icSelection = i;
            }
        }
        icTypeSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, icNames));
        icTypeSpinner.setSelection(icSelection);
        // Devices without an IC type list only choose the colour order.
        icTypeSpinner.setVisibility(icTypeItems.isEmpty() ? View.GONE : View.VISIBLE);

        ArrayList<String> sortNames = new ArrayList<>();
        int sortSelection = 0;
        for (int i = 0; i < sortingItems.size(); i++) {
            sortNames.add(sortingItems.get(i).getName());
            if (sortingItems.get(i).getValue() == device.getSortingType()) {
                sortSelection = i;
            }
        }
        sortingSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, sortNames));
        sortingSpinner.setSelection(sortSelection);

        TextView btnCancel = (TextView) getContentView().findViewById(R.id.pop_wiring_setting_btnCancel);
        TextView btnConfirm = (TextView) getContentView().findViewById(R.id.pop_wiring_setting_btnConfirm);
        btnCancel.setOnClickListener(v -> dismiss());
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            onConfirm(getSelectedIcType(), sortingItems.isEmpty() ? null : sortingItems.get(sortingSpinner.getSelectedItemPosition()));
        });
    }

    /** The chosen IC type; for a device without a list, its current wiring type. */
    private SymphonyICTypeItem getSelectedIcType() {
        if (icTypeItems.isEmpty()) {
            return new SymphonyICTypeItem(device.getWiringMode(), "", 0, 0, 0, 0, 0);
        }
        return icTypeItems.get(icTypeSpinner.getSelectedItemPosition());
    }

    @Override
    public void show2(View view) {
        popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public abstract void onConfirm(SymphonyICTypeItem icTypeItem, ListItemValue listItem);

    /** One colour order of a controller: the code sent to the device and its label. */
    public static class ListItemValue implements Serializable {
        public int value;
        private final String name;

        public ListItemValue(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
