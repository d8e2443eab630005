/*
 * Binds the share screen's text, list, layout and toolbar views into ShareDeviceActivity fields
 * and routes taps on the share button to goToShareDevice through a debouncing listener. unbind
 * clears the target first, so a second call throws IllegalStateException. It then nulls each field
 * and detaches the button's listener before the base class unbinds.
 */
package com.welrerio.wifi.activity.ShareDevice;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity_ViewBinding;

public class ShareDeviceActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ShareDeviceActivity target;

  /**
   * Kept only so unbind can detach the share button's listener.
   */
  private View goToShareView;

  public ShareDeviceActivity_ViewBinding(ShareDeviceActivity target, View source) {
    super(target, source);

    this.target = target;

    target._tvAppearance = Utils.findRequiredViewAsType(source, R.id.a_setting_share_tvAppearance, "field '_tvAppearance'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.a_setting_share_listView, "field 'listview'", ListView.class);
    target._layoutAppearance = Utils.findRequiredViewAsType(source, R.id.a_setting_share_layoutAppearance, "field '_layoutAppearance'", LinearLayout.class);
    target._rootView = Utils.findRequiredViewAsType(source, R.id.root_layout, "field '_rootView'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The share button is a click target only; no activity field holds it.
    View view = Utils.findRequiredView(source, R.id.a_setting_share_button, "method 'goToShareDevice'");
    goToShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.goToShareDevice();
      }
    });
  }

  @Override
  public void unbind() {
    ShareDeviceActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target._tvAppearance = null;
    target.listview = null;
    target._layoutAppearance = null;
    target._rootView = null;
    target.toolbar = null;

    goToShareView.setOnClickListener(null);
    goToShareView = null;

    super.unbind();
  }
}
