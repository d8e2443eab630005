/*
 * Assigns a presenter to a BaseActivity's protected field, which this class can reach because both
 * share a package.
 */
package com.welrerio.wifi.activity;

import presenter.BasePresenter;

public final class PresenterInjector<T extends BasePresenter> {

    public static <T extends BasePresenter> void injectPresenter(BaseActivity<T> activity, T presenter) {
        activity.presenter = presenter;
    }
}
