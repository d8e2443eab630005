/*
 * Action sheet for one custom symphony scene, where value 0 asks for confirmation before deleting
 * and value 1 opens the fragment's editor on that scene.
 */
package com.welrerio.wifi;

import android.content.Context;

import java.util.regex.Matcher;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;

import app.popup.ActionSheetPopup;
import app.scene2.Scene;

class SymphonyItemMenu extends ActionSheetPopup {
    final SymphonyModeFragment fragment;
    final Scene mode;

    SymphonyItemMenu(SymphonyModeFragment fragment, Context context, Scene mode) {
        super(context);
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        switch (item.value) {
            case 0:
                // The {ModeName} placeholder in the note is replaced by the scene name, and
                // quoteReplacement keeps any $ or backslash in the name literal.
                fragment.getTabActivity().showYesNoDialog("", fragment.getString(R.string.symphony_DeleteNote).replaceAll("[{]ModeName[}]", Matcher.quoteReplacement(mode.getName())), new SymphonyDeleteCallback(this));
                break;
            case 1:
                fragment.openCustomEditor(mode);
                break;
        }
    }
}
