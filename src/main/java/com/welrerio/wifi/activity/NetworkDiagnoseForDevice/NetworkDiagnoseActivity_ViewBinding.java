/*
 * Connects the activity's annotated view fields and click handlers to its inflated layout. The
 * constructor looks up every view by id, casts each to its field's type, and routes clicks on the
 * start, stop and submit buttons to the matching activity methods through debouncing listeners.
 * unbind reverses this by nulling each field and detaching the three listeners. The three button
 * views are kept in fields only so unbind can clear their listeners, and a binding can be unbound
 * once.
 */
package com.welrerio.wifi.activity.NetworkDiagnoseForDevice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.liteWRX.wifi.R;

public class NetworkDiagnoseActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks this binding as already released.
   */
  private NetworkDiagnoseActivity target;

  /**
   * Kept only so unbind can remove the start button's listener; the stop and submit views below
   * serve the same purpose.
   */
  private View startButtonClickView;

  private View stopButtonClickView;

  private View submitButtonClickView;

  /**
   * Each required lookup throws if the id is missing from source and names the field in the
   * message, so a layout lacking one of these views fails at bind time rather than on first use.
   */
  public NetworkDiagnoseActivity_ViewBinding(final NetworkDiagnoseActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvNetworkDiagnose = Utils.findRequiredViewAsType(source, R.id.tv_network_diagnose, "field 'tvNetworkDiagnose'", TextView.class);
    // The button is looked up once as a plain View, so the same view both fills btn_start and
    // receives the listener; castView throws if it is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btn_start' and method 'start'");
    target.btn_start = Utils.castView(view, R.id.btn_start, "field 'btn_start'", Button.class);
    startButtonClickView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap does not call start twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.start();
      }
    });
    target.ll_diagnose = Utils.findRequiredViewAsType(source, R.id.ll_diagnose, "field 'll_diagnose'", LinearLayout.class);
    target.check_progress = Utils.findRequiredViewAsType(source, R.id.check_progressBar, "field 'check_progress'", ProgressBar.class);
    target.pg_local = Utils.findRequiredViewAsType(source, R.id.pg_local, "field 'pg_local'", ProgressBar.class);
    target.iv_local = Utils.findRequiredViewAsType(source, R.id.iv_local, "field 'iv_local'", ImageView.class);
    target.pg_baidu = Utils.findRequiredViewAsType(source, R.id.pg_baidu, "field 'pg_baidu'", ProgressBar.class);
    target.iv_baidu = Utils.findRequiredViewAsType(source, R.id.iv_baidu, "field 'iv_baidu'", ImageView.class);
    target.pg_apple = Utils.findRequiredViewAsType(source, R.id.pg_apple, "field 'pg_apple'", ProgressBar.class);
    target.iv_apple = Utils.findRequiredViewAsType(source, R.id.iv_apple, "field 'iv_apple'", ImageView.class);
    target.pg_google = Utils.findRequiredViewAsType(source, R.id.pg_google, "field 'pg_google'", ProgressBar.class);
    target.iv_google = Utils.findRequiredViewAsType(source, R.id.iv_google, "field 'iv_google'", ImageView.class);
    target.pg_web = Utils.findRequiredViewAsType(source, R.id.pg_webServer, "field 'pg_web'", ProgressBar.class);
    target.iv_web = Utils.findRequiredViewAsType(source, R.id.iv_webServer, "field 'iv_web'", ImageView.class);
    target.pg_device = Utils.findRequiredViewAsType(source, R.id.pg_deviceServer, "field 'pg_device'", ProgressBar.class);
    target.iv_device = Utils.findRequiredViewAsType(source, R.id.iv_deviceServer, "field 'iv_device'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_stop, "field 'btn_stop' and method 'stop'");
    target.btn_stop = Utils.castView(view, R.id.btn_stop, "field 'btn_stop'", Button.class);
    stopButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stop();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'submit'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", Button.class);
    submitButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    target.ll_baidu = Utils.findRequiredViewAsType(source, R.id.ll_baidu, "field 'll_baidu'", LinearLayout.class);
    target.ll_google = Utils.findRequiredViewAsType(source, R.id.ll_google, "field 'll_google'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NetworkDiagnoseActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views once the binding is
    // released.
    target.toolbar = null;
    target.tvNetworkDiagnose = null;
    target.btn_start = null;
    target.ll_diagnose = null;
    target.check_progress = null;
    target.pg_local = null;
    target.iv_local = null;
    target.pg_baidu = null;
    target.iv_baidu = null;
    target.pg_apple = null;
    target.iv_apple = null;
    target.pg_google = null;
    target.iv_google = null;
    target.pg_web = null;
    target.iv_web = null;
    target.pg_device = null;
    target.iv_device = null;
    target.btn_stop = null;
    target.btn_submit = null;
    target.ll_baidu = null;
    target.ll_google = null;

    // The anonymous listeners capture target, so detaching them removes the views' references back
    // to the activity.
    startButtonClickView.setOnClickListener(null);
    startButtonClickView = null;
    stopButtonClickView.setOnClickListener(null);
    stopButtonClickView = null;
    submitButtonClickView.setOnClickListener(null);
    submitButtonClickView = null;
  }
}
