/*
 * Shows accessibility settings for one device, found by the macAddress intent extra through the
 * current ConnectionManager; the screen closes when the extra, the manager or the device is
 * missing. Subtype-A devices get an assist switch backed by a per-MAC AppPrefs flag. Other devices
 * get a CCT on/off status that CctSwitchPopup changes and that is redrawn on confirmation.
 */
package com.welrerio.wifi.activity.DeviceInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import app.popup.CctSwitchPopup;

import app.util.AppPrefs;

public class AccessibilityActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_cct_status)
    TextView tv_cct_status;
    @BindView(R.id.tv_cct_tips)
    TextView tv_cct_tips;
    @BindView(R.id.ll_root)
    View rootView;
    @BindView(R.id.ll_all_assist)
    LinearLayout ll_all_assist;
    @BindView(R.id.ll_all_cct)
    LinearLayout ll_all_cct;
    @BindView(R.id.sc_assist)
    SwitchCompat sc_assist;

    private Context context;
    private BaseDeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility);
        context = this;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        loadDevice();
        if (deviceInfo == null) {
            return;
        }

        refreshUi();
    }

    /**
     * Reads the per-MAC CCT flag that tv_cct_status shows and that CctSwitchPopup starts from.
     */
    private boolean isAssistEnabled() {
        return AppPrefs.getInstance().isCctAble33(deviceInfo.getMacAddress());
    }

    private void loadDevice() {
        String macAddress = getIntent().getStringExtra("macAddress");
        if (TextUtils.isEmpty(macAddress) || ConnectionManager.getCurrent() == null) {
            finish();
            return;
        }

        deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(macAddress);
        // finish() does not stop onCreate, so onCreate checks deviceInfo before calling
        // refreshUi.
        if (deviceInfo == null) {
            finish();
        }
    }

    private void refreshUi() {
        String deviceName = deviceInfo.getName();
        tv_name.setText(deviceName);

        String tipStr = getString(R.string.device_detail_cct_tips);
        // The tip string carries a {%@} placeholder that is replaced with the device name.
        tipStr = tipStr.replace("{%@}", deviceName);
        tv_cct_tips.setText(tipStr);

        // Exactly one section stays visible: subtype-A devices hide the CCT block, others hide the
        // assist block.
        if (deviceInfo.isSubtypeA()) {
            ll_all_cct.setVisibility(View.GONE);
            sc_assist.setChecked(AppPrefs.getInstance().isCeilingLightAssistOn(deviceInfo.getMacAddress()));
            // The listener is attached after setChecked so restoring the saved state does not fire
            // it and write the same value back.
            sc_assist.setOnCheckedChangeListener(this::onAssistSwitched);
        } else {
            ll_all_assist.setVisibility(View.GONE);
            tv_cct_status.setText(getString(isAssistEnabled() ? R.string.txt_ON : R.string.txt_OFF));
        }
    }

    private void onAssistSwitched(CompoundButton button, boolean checked) {
        AppPrefs.getInstance().saveCeilingLightAssist(deviceInfo.getMacAddress(), checked);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * Stores the flag under SAVE_CCT_ABLE_33_ plus the MAC, so each device keeps its own setting.
     */
    private void saveCctAble(boolean is33) {
        AppPrefs.getInstance().saveBoolean("SAVE_CCT_ABLE_33_" + deviceInfo.getMacAddress(), is33);
    }

    @OnClick({R.id.ll_cct})
    void setCCT() {
        // The popup opens on rootView preset to the current flag; confirming stores the choice and
        // redraws so the status text updates.
        new CctSwitchPopup(context) {
            @Override
            public void onConfirm(boolean checked) {
                saveCctAble(checked);
                refreshUi();
            }
        }.showWithState(rootView, isAssistEnabled());
    }
}
