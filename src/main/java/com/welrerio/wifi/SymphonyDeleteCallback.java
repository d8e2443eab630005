/*
 * Receives the yes or no answer for deleting a symphony scene: on yes it deletes the scene from
 * storage by id, removes it from the fragment's list and redraws it; on no nothing changes.
 */
package com.welrerio.wifi;

import app.christmas.SymphonyHelper;

class SymphonyDeleteCallback implements ActivityBase.BooleanCallback {
    final SymphonyItemMenu menu;

    SymphonyDeleteCallback(SymphonyItemMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onResult(final boolean delete) {
        if (delete) {
            SymphonyHelper.deleteSymphony(menu.fragment.activity, menu.mode.getId());
            menu.fragment.customSymphonies.remove(menu.mode);
            menu.fragment.customAdapter.notifyDataSetChanged();
        }
    }
}
