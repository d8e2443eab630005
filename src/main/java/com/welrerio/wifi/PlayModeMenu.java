/*
 * Action sheet that passes the selected position straight to the fragment's view model as the play
 * mode, so menu item order must match mode values 0 to 3.
 */
package com.welrerio.wifi;

import android.content.Context;

import com.welrerio.wifi.Model.ListValueItem;

import app.popup.ActionSheetPopup;

class PlayModeMenu extends ActionSheetPopup {

	final FragmentMusic2 fragment;

	PlayModeMenu(FragmentMusic2 fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(int position, ListValueItem value) {
		this.fragment.musicViewModel.setPlayMode(position);
	}
}
