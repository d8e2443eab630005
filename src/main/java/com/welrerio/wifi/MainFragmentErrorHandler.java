/*
 * Error callback shared by the fragment's server requests: it dismisses the host activity's
 * loading dialog and shows the request error there.
 */
package com.welrerio.wifi;

import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;

class MainFragmentErrorHandler extends RequestErrorCallback {
    final MainFragment fragment;

    MainFragmentErrorHandler(MainFragment main) {
        this.fragment = main;
    }

    @Override
    public void onError(RequestErrorException exception) {
        this.fragment.activity.dismissLoading();
        this.fragment.activity.showRequestError(exception);
    }
}
