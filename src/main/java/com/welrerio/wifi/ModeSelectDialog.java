/*
 * Mode picker sheet for MicFragment: the selected row's index, not the item's value, becomes the
 * music mode passed to setMusicMode.
 */
package com.welrerio.wifi;

import android.content.Context;

import com.welrerio.wifi.Model.ListValueItem;

import app.popup.ActionSheetPopup;

class ModeSelectDialog extends ActionSheetPopup {
    final MicFragment outer;

    ModeSelectDialog(MicFragment outerThis, Context context) {
        super(context);
        this.outer = outerThis;
    }

    @Override
    public void onItemSelected(int index, ListValueItem item) {
        outer.setMusicMode(index);
    }
}
