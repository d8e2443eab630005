/*
 * Binds the BLE router-connection activity's views by id into its fields and wires the
 * local-connect button to onViewClicked through a debouncing click listener. unbind reverses this
 * by nulling each bound field and detaching that listener. The constructor must run first, and
 * unbind may succeed only once per binding.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.liteWRX.wifi.R;

public class ActivitySettingConnectRouterForBle_ViewBinding implements Unbinder {
  private ActivitySettingConnectRouterForBle target;

  /**
   * Kept so unbind can detach the click listener from the same view after the target's fields have
   * been cleared.
   */
  private View localConnectView;

  public ActivitySettingConnectRouterForBle_ViewBinding(
      final ActivitySettingConnectRouterForBle target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.a_setup_connect_listView, "field 'listView'", ExpandableListView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.a_setup_connect_router_SwipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_local_connect, "field 'btnLocalConnect' and method 'onViewClicked'");
    target.btnLocalConnect = Utils.castView(view, R.id.btn_local_connect, "field 'btnLocalConnect'", TextView.class);
    localConnectView = view;
    // The debouncing listener collapses rapid repeat taps into a single onViewClicked call on the
    // target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v){
        target.onViewClicked();
      }
    });
    target.tvLocalConnect = Utils.findRequiredViewAsType(source, R.id.tv_local_connect, "field 'tvLocalConnect'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivitySettingConnectRouterForBle target = this.target;
    // A second unbind finds target already null and throws, so each binding is released at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.swipeRefreshLayout = null;
    target.btnLocalConnect = null;
    target.tvLocalConnect = null;

    localConnectView.setOnClickListener(null);
    localConnectView = null;
  }
}
