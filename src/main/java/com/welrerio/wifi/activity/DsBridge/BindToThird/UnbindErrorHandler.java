/*
 * Handles a failed Alexa unlink request for BindToAlexaActivity; it keeps the activity and skill
 * name so that onError can hide the loading indicator and show the unlink error message.
 */
package com.welrerio.wifi.activity.DsBridge.BindToThird;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;

class UnbindErrorHandler extends RequestErrorCallback {
    final BindToAlexaActivity activity;
    final String skillName;

    UnbindErrorHandler(BindToAlexaActivity activity, String skillName) {
        this.activity = activity;
        this.skillName = skillName;
    }

    @Override
    public void onError(RequestErrorException e) {
        activity.dismissLoading();
        String title = "";
        // Same text that a false unbind result shows, with the skill name filled in.
        String message = activity.getString(R.string.str_unbind_error).replace("{skillname}", skillName);
        activity.showMessageDialog(title, message);
    }
}
