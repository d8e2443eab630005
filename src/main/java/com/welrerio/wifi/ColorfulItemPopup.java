/*
 * Action sheet for one saved static colorful entry, which either deletes it or opens the settings
 * activity to edit it, depending on the chosen item.
 */
package com.welrerio.wifi;

import android.content.Context;

import app.popup.ActionSheetPopup;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.colorful.StaticColorful;

class ColorfulItemPopup extends ActionSheetPopup {
    final StaticColorful colorful;
    final StaticColorfulFragment fragment;

    ColorfulItemPopup(StaticColorfulFragment fragment, Context context, StaticColorful colorful) {
        super(context);
        this.colorful = colorful;
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        // Value 1 is the delete item added by showColorfulPopup; every other value, including 0,
        // edits.
        if (item.value == 1) {
            fragment.viewModel.removeColorful(colorful.getId());
        } else {
            ActivityStaticColorfulSetting.startEdit(fragment, fragment.getFirstDeviceType(), colorful, fragment.createArguments());
        }
    }
}
