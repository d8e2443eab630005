/*
 * Action sheet whose result depends on the gradual flag fixed at construction: true opens the
 * create screen directly, and false continues to the fragment's camera-or-album menu.
 */
package com.welrerio.wifi;

import android.content.Context;

import app.popup.ActionSheetPopup;
import com.welrerio.wifi.Model.ListValueItem;

class GradualPickerPopup extends ActionSheetPopup {
    final Boolean gradual;
    final StaticColorfulFragment fragment;

    GradualPickerPopup(StaticColorfulFragment fragment, Context context, Boolean gradual) {
        super(context);
        this.fragment = fragment;
        this.gradual = gradual;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        // Both branches pass true only when the first item, value 0, is chosen.
        if (gradual) {
            ActivityStaticColorfulSetting.startCreate(fragment, fragment.getFirstDeviceType(), item.value == 0, fragment.createArguments());
        } else {
            fragment.showImageSourceMenu(item.value == 0);
        }
    }
}
