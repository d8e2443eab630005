/*
 * Runs the live camera screen: the preview's frames are cropped to the focus rectangle drawn by
 * TakeFocusView and handed to the shared CameraViewModel, and each color map the model publishes
 * becomes one color command per device. The crop ratio, focus rectangle size and brightness live
 * in one CameraRunSetting. setupView loads it from AppPrefs, and it is written back when a control
 * changes. The brightness seek bar feeds into the value of every color sent. The settings button
 * swaps this fragment for FragmentNewCamera in the same container.
 */
package com.welrerio.wifi.activity.NewCamera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.ColorCommand;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.NewCamera.Model.CameraRunSetting;
import com.welrerio.wifi.activity.NewCamera.Model.DeviceLocation;
import com.welrerio.wifi.activity.NewCamera.View.CameraGuideView;
import com.welrerio.wifi.activity.NewCamera.View.TakeFocusView;

import java.util.Date;
import java.util.HashMap;

import util.ColorUtils;

import app.util.AppPrefs;
import app.util.ZLog;

import camera.ImageAnalyzer;

import app.camera2.CameraViewModel;

public class FragmentCameraRun extends BaseFragment {
    @BindView(R.id.focus_view)
    TakeFocusView takeFocusView;
    @BindView(R.id.preview_view)
    PreviewView previewView;
    @BindView(R.id.vertical_seekbar)
    VerticalRangeSeekBar verticalSeekbar;
    @BindView(R.id.ratio_group)
    RadioGroup ratioGroup;
    @BindView(R.id.ratio_4_3)
    RadioButton ratio_4_3;
    @BindView(R.id.ratio_5_4)
    RadioButton ratio_5_4;
    @BindView(R.id.ratio_16_9)
    RadioButton ratio_16_9;
    @BindView(R.id.ratio_16_10)
    RadioButton ratio_16_10;
    @BindView(R.id.camera_guide_view)
    CameraGuideView cameraGuideView;
    /**
     * Seek bar value, 0 to 255 once setupView sets the range; applyColorToDevice divides it by
     * 255, so 255 gives 1.0 and 128 about 0.502.
     */
    private int brightness;

    @OnClick(R.id.btn_setting)
    public void onViewClicked() {

        // Clearing the flag lets the setup fragment's onViewCreated stay open instead of bouncing straight
        // back to this screen.
        viewModel.paused = false;

        // replace() removes this fragment, so onDestroyView unbinds its views; FragmentNewCamera
        // reads the same activity-scoped CameraViewModel.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_show, new FragmentNewCamera()).commit();


    }

    private Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_run, container, false);
        // Fills the BindView fields through FragmentCameraRun_ViewBinding; the Unbinder is kept so
        // onDestroyView can clear them again.
        unbinder = ButterKnife.bind(FragmentCameraRun.this, view);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * One settings object shared by every control here; each save writes the whole object under
     * the class-name key.
     */
    private CameraRunSetting setting;
    /**
     * Returns the stored settings. When none were saved it returns defaults: 100 for the wave type
     * field, which this screen uses as the brightness bar's value, and a 16:9 ratio.
     */
    private CameraRunSetting loadSetting() {
        CameraRunSetting cameraRunSetting = AppPrefs.getInstance().loadObject(CameraRunSetting.class, CameraRunSetting.class.getName());
        if(cameraRunSetting == null) {
            cameraRunSetting = new CameraRunSetting();
            cameraRunSetting.setWaveType(100);
            cameraRunSetting.setRatio(TakeFocusView.Ratio.RATIO_16_9);
        }

        return cameraRunSetting;
    }

    private CameraViewModel viewModel;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getTabActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupView();
    }

    private void setupView() {
        // 0 to 255 matches the divide by 255 in applyColorToDevice.
        verticalSeekbar.setRange(0,255);

        setting = loadSetting();

        takeFocusView.setDrawRatio(setting.getRatio());
        // The restored button is checked before ratioGroup gets its listener below, so restoring
        // does not run onRatioChanged and save again.
        switch (setting.getRatio()) {
            case RATIO_4_3:
                ratio_4_3.setChecked(true);
                break;
            case RATIO_5_4:
                ratio_5_4.setChecked(true);
                break;
            case RATIO_16_9:
                ratio_16_9.setChecked(true);
                break;
            case RATIO_16_10:
                ratio_16_10.setChecked(true);
                break;
        }

        // Zero in either dimension means no rectangle was stored, so the view keeps its own size;
        // otherwise the update is queued on the view instead of applied during setup.
        if(setting.getFocusWidth() != 0 && setting.getFocusHeight() != 0) {
            takeFocusView.post(()->{
                updateFocusRect();
            });
        }

        // Same order as the ratio buttons: the stored value is shown before the change listener is
        // attached.
        verticalSeekbar.setProgress(setting.getWaveType());
        brightness = setting.getWaveType();

        // Activity-scoped, so this fragment and FragmentNewCamera share one model, including the
        // device locations and paused flag set there.
        viewModel = ViewModelProviders.of(requireActivity()).get(CameraViewModel.class);
        // The analyzer is not kept in a field; onFrame receives a Bitmap and scales the focus
        // view's fractional rectangle to it.
        new ImageAnalyzer(requireContext(), this, previewView) {
            @Override
            public void onFrame(Bitmap bmp) {

                // the focus view's x axis runs along the bitmap's height, its y axis along the width
                int startX = (int) (takeFocusView.getStartX() * bmp.getHeight());
                // Example: with a 640x480 bitmap and getStartX 0.25, startX = 0.25 * 480 = 120,
                // which becomes the crop's y offset.
                int startY = (int) (takeFocusView.getStartY() * bmp.getWidth());
                int focusWidth = (int) (takeFocusView.getFocusWidth() * bmp.getHeight());
                int focusHeight = (int) (takeFocusView.getFocusHeight() * bmp.getWidth());

                // Only negative starts and oversized extents are clamped here.
                if(startY < 0) {
                    startY = 0;
                }

                if(startX < 0) {
                    startX = 0;
                }

                if(focusHeight > bmp.getWidth()) {
                    focusHeight = bmp.getWidth();
                }

                if(focusWidth > bmp.getHeight()) {
                    focusWidth = bmp.getHeight();
                }

                // A rectangle that truncates to under one pixel in either direction skips the
                // frame, so createBitmap is never asked for an empty crop.
                if(focusHeight == 0 || focusWidth == 0) {
                    return;
                }

                Log.e("Welrerio", "x:" + startY + ".....y:" + startX + ".....width:" + focusHeight + ".....height:" + focusWidth + "...." +
                        "bmpWidth:" + bmp.getWidth() + ".....bmpHeight:" + bmp.getHeight());

                // Arguments follow the axis swap: startY is the x offset and focusHeight the crop
                // width.
                Bitmap bitmap = Bitmap.createBitmap(bmp, startY, startX, focusHeight, focusWidth);

                // The crop is recycled as soon as processFrame returns, so processFrame must be
                // finished with its pixels by then.
                viewModel.processFrame(bitmap);
                bitmap.recycle();
            }
        };

        // Each published map sends one color command per device through onColorsChanged.
        viewModel.locationColors.observe(this, this::onColorsChanged);

        ratioGroup.setOnCheckedChangeListener(this::onRatioChanged);

        verticalSeekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                brightness = (int) min;
                // Only kept in memory while dragging; it is written to preferences in the
                // drag-finished callback onStopTrackingTouch.
                setting.setWaveType((int) min);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                AppPrefs.getInstance().saveObject(setting, CameraRunSetting.class.getName());
            }
        });
        // Read back from the bar after setProgress, so brightness matches what the bar shows.
        brightness = (int) verticalSeekbar.getLeftSeekBar().getProgress();
        cameraGuideView.setText(getString(R.string.camera_tips));
        cameraGuideView.setOnClickListener(FragmentCameraRun::onGuideClicked);
        cameraGuideView.setCloseListener(this::onCloseGuide);


        // Focus rectangle changes reach onFocusRatioChanged, which stores them in the setting.
        takeFocusView.setOnChangedRatioListener(this::onFocusRatioChanged);
    }

    /**
     * Runs from a posted runnable, so the views may already be unbound and null by then; nothing
     * is applied in that case.
     */
    private void updateFocusRect() {
        if(takeFocusView == null) {
            return;
        }

        takeFocusView.setFocusWidth(setting.getFocusWidth());
        takeFocusView.setFocusHeight(setting.getFocusHeight());
        takeFocusView.invalidate();
    }

    /**
     * Time of the previous color batch, used only for the debug log below.
     */
    Date lastColorTime = new Date();

    /**
     * Location names are device MAC addresses, because FragmentNewCamera names each new location
     * after its device's MAC. applyColorToDevice skips any location with no matching device.
     */
    private void onColorsChanged(HashMap<DeviceLocation, Integer> colors) {
        long diff = lastColorTime.getTime() - new Date().getTime();

        for (DeviceLocation location: colors.keySet()) {
            var color = colors.get(location);

            applyColorToDevice(location.getName(), color);
        }
        lastColorTime = new Date();
        ZLog.logDebug("sendColorEvent diff=" + diff);
    }

    /**
     * Unknown ids, including -1 from a cleared group, return before anything is stored.
     */
    private void onRatioChanged(RadioGroup group, int checkedId) {
        TakeFocusView.Ratio newRatio;

        switch (checkedId) {
            case R.id.ratio_4_3:
                newRatio = TakeFocusView.Ratio.RATIO_4_3;
                break;
            case R.id.ratio_5_4:
                newRatio = TakeFocusView.Ratio.RATIO_5_4;
                break;
            case R.id.ratio_16_9:
                newRatio = TakeFocusView.Ratio.RATIO_16_9;
                break;
            case R.id.ratio_16_10:
                newRatio = TakeFocusView.Ratio.RATIO_16_10;
                break;
            default:
                return;
        }

        takeFocusView.setDrawRatio(newRatio);

        setting.setRatio(newRatio);
        AppPrefs.getInstance()
                .saveObject(setting, CameraRunSetting.class.getName());
    }

    private static void onGuideClicked(View v) {
    }

    private void onCloseGuide(View v) {
        cameraGuideView.setVisibility(View.GONE);
    }

    /**
     * Stores the rectangle only when the flag is true: f1 becomes the focus width and f2 the
     * height, the fields setupView reads back.
     */
    private void onFocusRatioChanged(int f1, int f2, boolean b) {
        if(!b) {
            return;
        }

        setting.setFocusWidth(f1);
        setting.setFocusHeight(f2);

        AppPrefs.getInstance().saveObject(setting, CameraRunSetting.class.getName());
    }

    /**
     * Returns without sending when no device has this MAC. Color.colorToHSV fills the array with
     * hue, saturation and value, so index 2 is HSV value.
     */
    private void applyColorToDevice(String deviceMac, int color) {
        BaseDeviceInfo deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(deviceMac);
        if(deviceInfo == null) {
            return;
        }

        float[] hsl = new float[3];
        Color.colorToHSV(color, hsl);

        var saturation = hsl[1];
        var lightness = hsl[2];

        // Saturation under 0.1 becomes 0, so near-grey colors are sent without hue; higher
        // saturation goes through ColorUtils.mapRange with the 0.20, 1, 0.80, 1 bounds.
        if(saturation < 0.100000) {
            saturation = 0;
        } else {
            saturation = ColorUtils.mapRange(0.20f, 1, 0.80f, 1, saturation);
        }

        // The value channel goes through mapRange with brightness/255 as one bound; with the bar
        // at 128 that bound is 128/255, about 0.502.
        lightness = ColorUtils.mapRange(0.00f, 1.00f, 0.10f, ((float) brightness)/255f, lightness);

        hsl[1] = saturation;
        hsl[2] = lightness;

        final int newColor = Color.HSVToColor(hsl);

        // Fast mode builds the longer command form with the model's wave sample count; otherwise
        // the two-argument form is used.
        var command = viewModel.isFastMode() ?
                new ColorCommand(deviceInfo, true, newColor, 0, 0, viewModel.getWaveSampleCount()) :
                new ColorCommand(deviceInfo, newColor);

        // Only the first command item's bytes are sent.
        byte[] data = command._deviceCommandItems.get(0).commandBytes;
        ConnectionManager.getCurrent().sendDataByDevice(deviceInfo, data);
    }
}
