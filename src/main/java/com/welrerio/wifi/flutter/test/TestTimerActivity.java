/*
 * Test screen that opens each Flutter picker page for a result and shows what comes back. Each
 * button in onCreate calls FlutterUtil.startFlutterPickerActivity with a route and a parameter
 * object, and FlutterUtil derives the request code from that route. onActivityResult matches the
 * code to choose the label for the returned "content" extra, which it toasts.
 */
package com.welrerio.wifi.flutter.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.flutter.bean.PickerParams;
import com.welrerio.wifi.flutter.bean.PlantLightPickerParams;
import com.welrerio.wifi.flutter.bean.PresetPickerParams;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import app.util.ZLog;

public class TestTimerActivity extends AppCompatActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, ends here, so only
        // confirmed picks are logged and shown.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The raw "content" string is logged before the branches, so it is recorded even when no
        // branch below matches the request code.
        ZLog.logVerboseTag("TAG","result content:"+data.getStringExtra("content"));

        // Each code comes from FlutterUtil's route mapping, so ROUTE_SINGLE_PICK arrives as 1001.
        // The five codes are distinct, so at most one toast appears per result.
        if (requestCode == FlutterUtil.REQUEST_CODE_SINGLE) {//单色
            Toast.makeText(this, "single content:" + data.getStringExtra("content"), Toast.LENGTH_LONG).show();
        }
        if (requestCode == FlutterUtil.REQUEST_CODE_MULTI) {//多色
            Toast.makeText(this, "multi content:" + data.getStringExtra("content"), Toast.LENGTH_LONG).show();
        }
        if (requestCode == FlutterUtil.REQUEST_CODE_PRESET) {//预设
            Toast.makeText(this, "preset content:" + data.getStringExtra("content"), Toast.LENGTH_LONG).show();
        }
        if (requestCode == FlutterUtil.REQUEST_CODE_CUSTOM) {//自定义
            Toast.makeText(this, "custom content:" + data.getStringExtra("content"), Toast.LENGTH_LONG).show();
        }

        if (requestCode == FlutterUtil.REQUEST_CODE_PLANT_LIGHT) {//植物灯
            Toast.makeText(this, "plant_light content:" + data.getStringExtra("content"), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every button id looked up below, because findViewById returns
        // null for a missing id and the setOnClickListener call on it would throw.
        setContentView(R.layout.activity_test_timer);

        findViewById(R.id.btn_single_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Even an empty PickerParams is serialized and appended as "?params=..." to the
                // route, since only a null parameter object skips that suffix.
                FlutterUtil.startFlutterPickerActivity(TestTimerActivity.this, FlutterUtil.ROUTE_SINGLE_PICK, new PickerParams());

            }
        });

        findViewById(R.id.btn_multi_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FlutterUtil.startFlutterPickerActivity(TestTimerActivity.this, FlutterUtil.ROUTE_MULTI_PICK, new PickerParams());
            }
        });

        findViewById(R.id.btn_custom_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FlutterUtil.startFlutterPickerActivity(TestTimerActivity.this, FlutterUtil.ROUTE_CUSTOM_PICK, new PickerParams());
            }
        });

        findViewById(R.id.btn_preset_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preset picker opens with function value 5 and speed 80, and both travel to
                // Flutter in the JSON route parameters.
                PresetPickerParams presetPickerParams = new PresetPickerParams();
                PresetPickerParams.Function function = new PresetPickerParams.Function();
                function.funValue = 5;
                presetPickerParams.function = function;
                presetPickerParams.speed = 80;

                FlutterUtil.startFlutterPickerActivity(TestTimerActivity.this, FlutterUtil.ROUTE_PRESET_PICK, presetPickerParams);

            }
        });

        findViewById(R.id.btn_plant_light_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlantLightPickerParams plantLightPickerParams =new PlantLightPickerParams();
                // Only the first plant-light item is seeded, with the constructor arguments 0,
                // true, 200 and 200. This route maps to request code 1005.
                plantLightPickerParams.setItem0(new PlantLightPickerParams.PlantLightItemBean(0,true,200,200));
                FlutterUtil.startFlutterPickerActivity(TestTimerActivity.this, FlutterUtil.ROUTE_PLANT_LIGHT_PICK, plantLightPickerParams);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing sets no result, so the previous screen's onActivityResult is not
                // triggered with RESULT_OK.
                finish();
            }
        });
    }
}
