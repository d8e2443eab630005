/*
 * Controls the cool channel alone. A brightness wheel angle is folded into 0..180, scaled to 0..1
 * and sent as 0..255 through the tab activity. The preview colour and percent label follow the
 * same value. Two buttons jump straight to off and full, and the device state is read after
 * binding but shown only in cool mode.
 */
package app.light;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.HSVBrightnessWheel;

import util.ColorUtils;

public class CoolFragment extends BaseFragment {

    HSVBrightnessWheel colorWheel;
    BorderTextView colorPreview;
    TextView lightValueText;
    ImageButton blackButton;
    ImageButton warmButton;

    private void sendBrightness(float brightness, boolean nodelay) {
        // The cast truncates: 0.5 becomes 127, and 1.0 becomes 255.
        int nOutput = (int) (brightness * 255.0f);
        getTabActivity().sendCoolBrightness(nOutput, nodelay);
    }

    private void loadDeviceState() {
        BaseDeviceInfo deviceInfo = BaseDeviceInfo.getPrimaryDevice(getTabActivity().getDeviceList());
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.getDeviceState() == null) {
            return;
        }
        BaseDeviceInfo.StatusModeType modeType = deviceInfo.getStatusModeType();
        if (modeType == BaseDeviceInfo.StatusModeType.StatusModeType_Cool) {
            // Device brightness from 0..255 becomes a 0..1 ratio for the preview only; the wheel
            // is not moved.
            float deviceLightRatio = deviceInfo.getBrightness() / 255.0f;
            updatePreview(deviceLightRatio);
        }
    }

    private void bindViews(View rootView) {
        colorWheel = (HSVBrightnessWheel) rootView.findViewById(R.id.f_cool_hSVCoolColor);
        colorPreview = (BorderTextView) rootView.findViewById(R.id.f_cool_tvColorPrivew);
        lightValueText = (TextView) rootView.findViewById(R.id.f_cool_tvLightValue);
        blackButton = (ImageButton) rootView.findViewById(R.id.f_cool_imgbtnBlack);
        warmButton = (ImageButton) rootView.findViewById(R.id.f_cool_imgbtnWarm);

        colorWheel.setListener(new HSVBrightnessWheel.AngleListener() {
            @Override
            public void onColorSelected(int angle, boolean nodelay) {
                // angles past 180 mirror back towards 0
                if (angle > 180) {
                    angle = 180 - (angle - 180);
                }
                // Example: angle 270 folds to 90 and gives a brightness of 0.5.
                float brightness = angle / 180.0f;
                sendBrightness(brightness, nodelay);
                // The value is sent on every callback, but the preview follows only callbacks with
                // nodelay false.
                if (!nodelay) {
                    updatePreview(brightness);
                }
            }
        });

        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the wheel, the preview and the device to zero, sending with nodelay true.
                colorWheel.setAngle(0);
                updatePreview(0);
                sendBrightness(0, true);
            }
        });

        warmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the other button but at full: angle 180, brightness 1.
                colorWheel.setAngle(180);
                updatePreview(1);
                sendBrightness(1, true);
            }
        });
    }

    private void updatePreview(float brightness) {
        // Starts from -1, which as an ARGB int is opaque white, and scales it by the brightness.
        int h = ColorUtils.applyBrightness(-1, brightness);
        colorPreview.setBackgroundColor(h);
        // Truncates the percent, so 0.999 shows as 99%.
        lightValueText.setText(String.valueOf((int) (brightness * 100)) + "%");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cool, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        bindViews(rootView);
        loadDeviceState();
    }
}
