/*
 * Action-sheet popup for the mode picker that turns a picked row into a StaticColorfulMode and
 * sets it on the owning activity's view model.
 */
package com.welrerio.wifi;

import android.content.Context;

import app.popup.ActionSheetPopup;

import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.colorful.StaticColorfulMode;

class ModePicker extends ActionSheetPopup {

    /**
     * Kept to reach its view model when a row is picked.
     */
    final ActivityStaticColorfulSetting activity;

    ModePicker(ActivityStaticColorfulSetting activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        activity.viewModel.setMode(StaticColorfulMode.values()[position]);
    }
}
