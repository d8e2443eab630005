/*
 * Error callback for ActivityMain's web requests: it dismisses the activity's loading indicator,
 * then shows the request error.
 */
package com.welrerio.wifi;

import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;

class RequestErrorHandler extends RequestErrorCallback {

    final ActivityMain activity;

    RequestErrorHandler(final ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final RequestErrorException rex) {
        activity.dismissLoading();
        activity.showRequestError(rex);
    }
}
