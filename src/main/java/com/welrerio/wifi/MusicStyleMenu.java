/*
 * Action sheet that turns the style menu's positions 0, 1 and 2 into CLASSICAL, DEFAULT and ROCK
 * and passes the enum name to the fragment's view model; other positions are ignored.
 */
package com.welrerio.wifi;

import android.content.Context;

import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.MusicStyle;

import app.popup.ActionSheetPopup;

class MusicStyleMenu extends ActionSheetPopup {

	final FragmentMusic2 fragment;

	MusicStyleMenu(FragmentMusic2 fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(int position, ListValueItem value) {
		switch (position) {
		case 0:
			this.fragment.musicViewModel.setMusicStyle(MusicStyle.CLASSICAL.name());
			break;
		case 1:
			this.fragment.musicViewModel.setMusicStyle(MusicStyle.DEFAULT.name());
			break;
		case 2:
			this.fragment.musicViewModel.setMusicStyle(MusicStyle.ROCK.name());
			break;
		}
	}
}
