/*
 * Shows a one-option action sheet for a user-added scene. When the entry with value 0 is picked,
 * it removes that scene from the DAO and refreshes the edit screen that opened it.
 */
package com.welrerio.wifi.activity.NewSymphony;

import android.content.Context;

import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Model.ListValueItem;

import app.christmas.SceneItemDao;
import app.popup.ActionSheetPopup;

class DeleteMenu extends ActionSheetPopup {
    final SceneItem sceneItem;
    final ScenesEditActivity activity;

    DeleteMenu(final ScenesEditActivity activity,Context context, SceneItem item)
    {
        super(context);
        this.activity = activity;
        this.sceneItem = item;
    }

    @Override
    public void onItemSelected(int position, ListValueItem item) {
        // Only value 0 acts, and the edit screen fills this sheet with a single delete entry of
        // value 0. The result code -1 equals RESULT_OK.
        if (item.value == 0) {
            SceneItemDao.getInstance().deleteById(sceneItem.getSceneUniId());
            activity.reloadItems();
            activity.changed = true;
            activity.setResult(-1);
        }
    }
}
