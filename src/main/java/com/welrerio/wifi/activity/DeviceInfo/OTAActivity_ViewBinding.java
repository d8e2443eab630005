/*
 * Connects OTAActivity's annotated fields and the retry button to views in the layout. The
 * constructor looks up each required view by id and casts it, and a missing view throws. The retry
 * button gets a debouncing click listener that calls retry(). unbind clears the fields and the
 * listener, and a second unbind call throws IllegalStateException.
 */
package com.welrerio.wifi.activity.DeviceInfo;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class OTAActivity_ViewBinding implements Unbinder {
    private OTAActivity target;
    /**
     * Kept so that unbind can detach the click listener from the retry button.
     */
    private View retryView;

    public OTAActivity_ViewBinding(OTAActivity oTAActivity, View view) {
        this.target = oTAActivity;
        oTAActivity.pb = Utils.findRequiredViewAsType(view, R.id.pb, "field 'pb'", NumberProgressBar.class);
        oTAActivity.sv_fail = Utils.findRequiredViewAsType(view, R.id.sv_fail, "field 'sv_fail'", ScrollView.class);
        oTAActivity.tv_error_code = Utils.findRequiredViewAsType(view, R.id.tv_error_code, "field 'tv_error_code'", TextView.class);
        oTAActivity.tv_fail_more = Utils.findRequiredViewAsType(view, R.id.tv_fail_more, "field 'tv_fail_more'", TextView.class);
        oTAActivity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        View retryButton = Utils.findRequiredView(view, R.id.btn_retry, "method 'retry'");
        this.retryView = retryButton;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap cannot start two
        // check-code requests.
        retryButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                oTAActivity.retry();
            }
        });
    }

    @Override
    public void unbind() {
        OTAActivity oTAActivity = this.target;
        if (oTAActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so any later unbind call hits the null check above.
        this.target = null;
        oTAActivity.pb = null;
        oTAActivity.sv_fail = null;
        oTAActivity.tv_error_code = null;
        oTAActivity.tv_fail_more = null;
        oTAActivity.toolbar = null;
        this.retryView.setOnClickListener(null);
        this.retryView = null;
    }
}
