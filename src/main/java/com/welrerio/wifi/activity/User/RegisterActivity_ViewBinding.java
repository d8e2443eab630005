/*
 * Wires the register screen's views into a RegisterActivity and routes clicks on four of them to
 * its handler methods. The constructor looks up each view by id in the given source view, casts it
 * and assigns it to the activity's field. The four clickable views are also kept in fields here so
 * unbind can later detach their listeners. unbind may run only once, and afterwards the activity's
 * bound view fields are null.
 */
package com.welrerio.wifi.activity.User;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.liteWRX.wifi.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewSelectRegion;

  private View viewDisclaimer;

  private View viewConfirm;

  private View viewUaPp;

  /**
   * Each required lookup throws an exception naming the field when the id is absent from source,
   * so every bound view must exist in the layout. A view that is both a field and a click target
   * is fetched once with findRequiredView and then cast, so the field and the listener share the
   * same instance.
   */
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.rl_select_region, "field 'rl_select_region' and method 'selectRegion'");
    target.rl_select_region = Utils.castView(view, R.id.rl_select_region, "field 'rl_select_region'", RelativeLayout.class);
    viewSelectRegion = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap on the region row calls selectRegion only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRegion();
      }
    });
    target.et_email = Utils.findRequiredViewAsType(source, R.id.a_user_register_etEmail, "field 'et_email'", EditText.class);
    target.et_psd_1 = Utils.findRequiredViewAsType(source, R.id.a_user_register_etPwd1, "field 'et_psd_1'", EditText.class);
    target.et_psd_2 = Utils.findRequiredViewAsType(source, R.id.a_user_register_etPwd2, "field 'et_psd_2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.a_user_register_tvDisclaimer, "field 'tv_disclaimer' and method 'disclaimer'");
    target.tv_disclaimer = Utils.castView(view, R.id.a_user_register_tvDisclaimer, "field 'tv_disclaimer'", TextView.class);
    viewDisclaimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disclaimer();
      }
    });
    target.tv_region = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tv_region'", TextView.class);
    target.view_region = Utils.findRequiredView(source, R.id.view_region, "field 'view_region'");
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'register'");
    target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.cb = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'cb'", CheckBox.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    view = Utils.findRequiredView(source, R.id.tv_ua_pp, "field 'tv_ua_pp' and method 'showUserAgreemntAndPolicy'");
    target.tv_ua_pp = Utils.castView(view, R.id.tv_ua_pp, "field 'tv_ua_pp'", TextView.class);
    viewUaPp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUserAgreemntAndPolicy();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind fails here because the first call cleared target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rl_select_region = null;
    target.et_email = null;
    target.et_psd_1 = null;
    target.et_psd_2 = null;
    target.tv_disclaimer = null;
    target.tv_region = null;
    target.view_region = null;
    target.btn_confirm = null;
    target.cb = null;
    target.root = null;
    target.tv_ua_pp = null;

    // Each anonymous listener holds the activity through the captured target, so detaching them
    // keeps views that outlive the binding from keeping the activity reachable.
    viewSelectRegion.setOnClickListener(null);
    viewSelectRegion = null;
    viewDisclaimer.setOnClickListener(null);
    viewDisclaimer = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewUaPp.setOnClickListener(null);
    viewUaPp = null;
  }
}
