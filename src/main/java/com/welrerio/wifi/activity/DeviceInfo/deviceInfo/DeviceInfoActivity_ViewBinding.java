/*
 * Connects the activity_device_info layout to DeviceInfoActivity: the constructor finds each view
 * by id, stores it into the matching activity field and attaches click listeners that call the
 * activity's handler methods. Views that take clicks are also kept in this binding's fields so
 * unbind can remove their listeners. unbind clears every activity field and listener once; a
 * second call throws.
 */
package com.welrerio.wifi.activity.DeviceInfo.deviceInfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Target activity; set to null by unbind and also used there as the already-unbound flag.
     */
    private DeviceInfoActivity activity;

    /**
     * Views with click listeners, kept only so unbind can detach the listeners.
     */
    private View llRemoteView;
    private View rlAccessView;
    private View ivRemoteView;
    private View ivLocalView;
    private View llLocalView;
    private View llRemoteControlView;
    private View llShareView;
    private View llStrengthView;
    private View llElectrificationView;
    private View renameView;
    private View updateView;

    /**
     * Every lookup is a required one that fails when the id is missing from the layout; the
     * description string names the field or method for that error message.
     */
    public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity activity, View view) {
        super(activity, view);
        this.activity = activity;

        activity.tv_name = Utils.findRequiredViewAsType(view, R.id.tv_username, "field 'tv_name'", TextView.class);
        activity.tv_ver = Utils.findRequiredViewAsType(view, R.id.tv_ver, "field 'tv_ver'", TextView.class);
        activity.tv_mac = Utils.findRequiredViewAsType(view, R.id.tv_mac, "field 'tv_mac'", TextView.class);
        activity.tv_ip = Utils.findRequiredViewAsType(view, R.id.tv_ip, "field 'tv_ip'", TextView.class);
        activity.ll_ip = Utils.findRequiredViewAsType(view, R.id.ll_ip, "field 'll_ip'", LinearLayout.class);

        // A view that is both a field and a click target is found once, then cast and stored, so
        // the field and the listener refer to the same view.
        View remote = Utils.findRequiredView(view, R.id.ll_remote, "field 'll_remote' and method 'remote'");
        activity.ll_remote = Utils.castView(remote, R.id.ll_remote, "field 'll_remote'", LinearLayout.class);
        this.llRemoteView = remote;
        // DebouncingOnClickListener drops repeat clicks that come in quick succession, so a double
        // tap does not run the handler twice, for example starting two screens.
        remote.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The anonymous listener holds the final activity parameter, which is why unbind
                // has to remove it to release the activity.
                activity.remote();
            }
        });

        activity.tv_new = Utils.findRequiredViewAsType(view, R.id.tv_new, "field 'tv_new'", TextView.class);
        activity.iv_update = Utils.findRequiredViewAsType(view, R.id.iv_update, "field 'iv_update'", ImageView.class);

        View access = Utils.findRequiredView(view, R.id.rl_access, "field 'rl_access' and method 'goToAccess'");
        activity.rl_access = Utils.castView(access, R.id.rl_access, "field 'rl_access'", RelativeLayout.class);
        this.rlAccessView = access;
        access.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.goToAccess();
            }
        });

        activity.tv_remote = Utils.findRequiredViewAsType(view, R.id.tv_remote, "field 'tv_remote'", TextView.class);
        activity.tv_local = Utils.findRequiredViewAsType(view, R.id.tv_local, "field 'tv_local'", TextView.class);

        View remoteFaq = Utils.findRequiredView(view, R.id.iv_remote, "field 'iv_remote' and method 'remoteFaq'");
        activity.iv_remote = Utils.castView(remoteFaq, R.id.iv_remote, "field 'iv_remote'", ImageView.class);
        this.ivRemoteView = remoteFaq;
        remoteFaq.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.remoteFaq();
            }
        });

        View localFaq = Utils.findRequiredView(view, R.id.iv_local, "field 'iv_local' and method 'localFaq'");
        activity.iv_local = Utils.castView(localFaq, R.id.iv_local, "field 'iv_local'", ImageView.class);
        this.ivLocalView = localFaq;
        localFaq.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.localFaq();
            }
        });

        activity.arrow_local = Utils.findRequiredViewAsType(view, R.id.arrow_local, "field 'arrow_local'", ImageView.class);
        activity.arrow_remote = Utils.findRequiredViewAsType(view, R.id.arrow_remote, "field 'arrow_remote'", ImageView.class);
        activity.tvBle = Utils.findRequiredViewAsType(view, R.id.tv_ble, "field 'tvBle'", TextView.class);
        activity.ivBle = Utils.findRequiredViewAsType(view, R.id.iv_ble, "field 'ivBle'", ImageView.class);
        activity.arrowBle = Utils.findRequiredViewAsType(view, R.id.arrow_ble, "field 'arrowBle'", ImageView.class);
        activity.llBle = Utils.findRequiredViewAsType(view, R.id.ll_ble, "field 'llBle'", LinearLayout.class);

        View local = Utils.findRequiredView(view, R.id.ll_local, "field 'llLocal' and method 'local'");
        activity.llLocal = Utils.castView(local, R.id.ll_local, "field 'llLocal'", LinearLayout.class);
        this.llLocalView = local;
        local.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.local();
            }
        });

        // Divider views are stored as plain View with no cast, matching their View field types.
        activity.llRemoteLine = Utils.findRequiredView(view, R.id.ll_remote_line, "field 'llRemoteLine'");
        activity.llLocalLine = Utils.findRequiredView(view, R.id.ll_local_line, "field 'llLocalLine'");
        activity.llIpLine = Utils.findRequiredView(view, R.id.ll_ip_line, "field 'llIpLine'");

        View remoteControl = Utils.findRequiredView(view, R.id.ll_remote_control, "field 'llRemoteControl' and method 'goToRemoteControlSettings'");
        activity.llRemoteControl = Utils.castView(remoteControl, R.id.ll_remote_control, "field 'llRemoteControl'", LinearLayout.class);
        this.llRemoteControlView = remoteControl;
        remoteControl.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.goToRemoteControlSettings();
            }
        });

        View share = Utils.findRequiredView(view, R.id.ll_share, "field 'llShare' and method 'goToShareDeviceactivity'");
        activity.llShare = Utils.castView(share, R.id.ll_share, "field 'llShare'", LinearLayout.class);
        this.llShareView = share;
        share.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.goToShareDeviceactivity();
            }
        });

        activity.tvStrength = Utils.findRequiredViewAsType(view, R.id.tv_strength, "field 'tvStrength'", TextView.class);

        View strength = Utils.findRequiredView(view, R.id.ll_strength, "field 'llStrength' and method 'loadStrength'");
        activity.llStrength = Utils.castView(strength, R.id.ll_strength, "field 'llStrength'", LinearLayout.class);
        this.llStrengthView = strength;
        strength.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.loadStrength();
            }
        });

        activity.strengthLine = Utils.findRequiredView(view, R.id.strength_line, "field 'strengthLine'");
        activity.ivStrength = Utils.findRequiredViewAsType(view, R.id.iv_strength, "field 'ivStrength'", ImageView.class);

        View electrification = Utils.findRequiredView(view, R.id.ll_electrification_reaction, "field 'llElectrificationReaction' and method 'gotoElectrificationReactionSettings'");
        activity.llElectrificationReaction = Utils.castView(electrification, R.id.ll_electrification_reaction, "field 'llElectrificationReaction'", LinearLayout.class);
        this.llElectrificationView = electrification;
        electrification.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.gotoElectrificationReactionSettings();
            }
        });

        // The rename and update rows have no activity field, only a handler, so only the binding
        // keeps a reference to them.
        View rename = Utils.findRequiredView(view, R.id.ll_rename, "method 'rename'");
        this.renameView = rename;
        rename.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.rename();
            }
        });

        View update = Utils.findRequiredView(view, R.id.ll_update, "method 'update'");
        this.updateView = update;
        update.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Calls the no-argument click handler update(), not the Observer callback
                // update(Observable, Object).
                activity.update();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceInfoActivity target = this.activity;
        // Guards against unbinding twice: the first call clears activity, so a second call throws
        // here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the rest, so even if a later step throws, a repeat call still fails at
        // the guard.
        this.activity = null;

        // Nulling the fields leaves the activity holding no views after unbind.
        target.tv_name = null;
        target.tv_ver = null;
        target.tv_mac = null;
        target.tv_ip = null;
        target.ll_ip = null;
        target.ll_remote = null;
        target.tv_new = null;
        target.iv_update = null;
        target.rl_access = null;
        target.tv_remote = null;
        target.tv_local = null;
        target.iv_remote = null;
        target.iv_local = null;
        target.arrow_local = null;
        target.arrow_remote = null;
        target.tvBle = null;
        target.ivBle = null;
        target.arrowBle = null;
        target.llBle = null;
        target.llLocal = null;
        target.llRemoteLine = null;
        target.llLocalLine = null;
        target.llIpLine = null;
        target.llRemoteControl = null;
        target.llShare = null;
        target.tvStrength = null;
        target.llStrength = null;
        target.strengthLine = null;
        target.ivStrength = null;
        target.llElectrificationReaction = null;

        // Each listener refers to the activity, so detaching them lets views that outlive this
        // binding stop holding it.
        this.llRemoteView.setOnClickListener(null);
        this.llRemoteView = null;
        this.rlAccessView.setOnClickListener(null);
        this.rlAccessView = null;
        this.ivRemoteView.setOnClickListener(null);
        this.ivRemoteView = null;
        this.ivLocalView.setOnClickListener(null);
        this.ivLocalView = null;
        this.llLocalView.setOnClickListener(null);
        this.llLocalView = null;
        this.llRemoteControlView.setOnClickListener(null);
        this.llRemoteControlView = null;
        this.llShareView.setOnClickListener(null);
        this.llShareView = null;
        this.llStrengthView.setOnClickListener(null);
        this.llStrengthView = null;
        this.llElectrificationView.setOnClickListener(null);
        this.llElectrificationView = null;
        this.renameView.setOnClickListener(null);
        this.renameView = null;
        this.updateView.setOnClickListener(null);
        this.updateView = null;

        // The base binding is unbound last, after this class has cleared its own state.
        super.unbind();
    }
}
