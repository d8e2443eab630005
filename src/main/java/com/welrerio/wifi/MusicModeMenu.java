/*
 * A mode menu that sets the view model's mode to the chosen row position, which showModeMenu makes
 * equal to modes 0–3.
 */
package com.welrerio.wifi;

import android.content.Context;

import com.welrerio.wifi.Model.ListValueItem;

import app.popup.ActionSheetPopup;

class MusicModeMenu extends ActionSheetPopup {
    final FragmentNewMic fragment;

    MusicModeMenu(FragmentNewMic fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        this.fragment.viewModel.setMode(position);
    }
}
