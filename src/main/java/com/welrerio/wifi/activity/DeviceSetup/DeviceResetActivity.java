/*
 * Shows reset instructions for a device passed in through the launching intent, choosing the
 * title, text and picture by its protocol version. A confirmation checkbox enables the next
 * button. That button opens AddDeviceActivity and closes this screen, which also happens when the
 * device extra is missing. Tapping the detail text opens a reset help page for nonzero device
 * types, and the back key asks before switching to the Wi-Fi change action.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import app.core.ActionIntentFactory;

public class DeviceResetActivity extends ActivityBase {
    /**
     * Finishing after starting AddDeviceActivity keeps this screen off the back stack, so leaving
     * that screen does not return here.
     */
    private void openAddDeviceAndFinish() {
        startActivity(new Intent(DeviceResetActivity.this, AddDeviceActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_reset);

        // Get device info passed from outer UI
        Intent intent = getIntent();
        BaseDeviceInfo deviceInfo = (BaseDeviceInfo) intent.getSerializableExtra("BaseDeviceInfo");
        // Without the serialized extra there is nothing to describe, so the user is sent on to
        // AddDeviceActivity before any view lookups run.
        if (deviceInfo == null) {
            openAddDeviceAndFinish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reconfigure_reset_title);
        setSupportActionBar(toolbar);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        final TextView tv_detail = (TextView) findViewById(R.id.tv_detail);

        // Versions 1 to 6 each pick a title, instruction and image. Versions 3 and 4 share the
        // operate1 text, and 1 and 2 share operate_light. Any other value, such as 0 or 7, falls
        // back to the same content as version 2.
        if (deviceInfo.getProtocolVersion() == 3) {
            tv_title.setText(R.string.title_socket);
            tv_content.setText(R.string.operate1);
            imageView.setImageResource(R.drawable.socket_set);
        } else if (deviceInfo.getProtocolVersion() == 4) {
            tv_title.setText(R.string.title_switch);
            tv_content.setText(R.string.operate1);
            imageView.setImageResource(R.drawable.switch_set);
        } else if (deviceInfo.getProtocolVersion() == 2) {
            tv_title.setText(R.string.title_bulb);
            tv_content.setText(R.string.operate_light);
            imageView.setImageResource(R.drawable.bulb_set);
        } else if (deviceInfo.getProtocolVersion() == 1) {
            tv_title.setText(R.string.title_ctrl);
            tv_content.setText(R.string.operate_light);
            imageView.setImageResource(R.drawable.ctrl_set);
        } else if (deviceInfo.getProtocolVersion() == 5) {
            // 落地灯
            tv_title.setText(R.string.reset_title_floor_lamp);
            tv_content.setText(R.string.reset_operate_floor_lamp);
            imageView.setImageResource(R.drawable.floor_lamp_set);
        } else if (deviceInfo.getProtocolVersion() == 6) {
            tv_title.setText(R.string.reset_title_device_with_button);
            tv_content.setText(R.string.reset_operate_device_with_button);
            imageView.setImageResource(R.drawable.device_button_set);
        } else {
            tv_title.setText(R.string.title_bulb);
            tv_content.setText(R.string.operate_light);
            imageView.setImageResource(R.drawable.bulb_set);
        }
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_sure);
        final Button button = (Button) findViewById(R.id.btn_next);
        // The next button's enabled state follows the checkbox, so checking it enables the button
        // and unchecking disables it again.
        checkBox.setOnCheckedChangeListener((v, b) -> {
            setButtonEnabled(button, v, b);
        });
        button.setOnClickListener(v -> {
            onNextClicked(v);
        });
        tv_detail.setOnClickListener(v -> {
            openResetFaq(deviceInfo, v);
        });
    }

    private static void setButtonEnabled(Button button, CompoundButton v, boolean b) {
        button.setEnabled(b);
    }

    private  void onNextClicked(View v) {
        openAddDeviceAndFinish();
    }

    private void openResetFaq(BaseDeviceInfo deviceInfo, View v) {
        // A device type of 0 opens nothing. Any other type is appended as the deviceType query
        // parameter, so type 5 ends the address with deviceType=5.
        if (deviceInfo.getDeviceType() != 0) {
            String url = "http://faqsys.example:8089/wifi/faqReset?webType=Android&appFrom=LiteWRX&deviceType=" + deviceInfo.getDeviceType();
            openUrl(url);
        }
    }

    /**
     * Only a yes answer acts; on no the dialog closes and this screen stays open.
     */
    private void launchWifiChange(boolean fromYes) {
        if (fromYes) {
            // 连接无线网络
            Intent intent = ActionIntentFactory.intentFor(this, "liteWRX");
            // The action is set on the intent the factory returns, replacing any action it already
            // carried.
            intent.setAction("ACTION_WIFI_CHANGE");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog is shown and the key is consumed, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showYesNoDialog("", getString(R.string.setup_connect_cancel), (fromYes) -> launchWifiChange(fromYes));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
