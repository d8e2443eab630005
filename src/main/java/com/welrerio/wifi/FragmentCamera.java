/*
 * Turns the live camera preview into a colour picker for the host tab activity. The camera starts
 * only when the view has been created (_cameraReady) and the page is visible (_visible); whichever
 * of onViewCreated or setUserVisibleHint happens second calls startCamera. Once CAMERA permission
 * is held, createAnalyzer builds an ImageAnalyzer. Its onFrame samples the centre pixel, stores it
 * in lastColor and passes it to applyPickedColor. That method shows the colour and forwards it to
 * the tab activity according to the Auto/Manual choice and the pickingColor flag set by the touch
 * handlers.
 */
package com.welrerio.wifi;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.all.view.ImagePreviewView;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.view.RGBView;
import com.welrerio.wifi.view.SegmentedGroup;

import graphics.BitmapUtil;

import camera.ImageAnalyzer;

public class FragmentCamera extends BaseFragment {
    @BindView(R.id.f_camera_tvColor)
    TextView CameraTvColor;
    @BindView(R.id.f_camera_rbgView1)
    RGBView CameraRbgView1;
    /**
     * Created when permission is granted and stopped when the page is hidden or the view is
     * destroyed. It is null until the first grant.
     */
    private ImageAnalyzer analyzer;
    @BindView(R.id.f_camera_layoutContainer)
    PreviewView CameraLayoutContainer;
    /**
     * True from onViewCreated until onDestroyView, so startCamera is not reached through these
     * paths while the bound views are absent.
     */
    private boolean _cameraReady = false;
    @BindView(R.id.f_camera_imagePreviewView1)
    ImagePreviewView CameraImagePreviewView1;
    private boolean _visible = false;
    private boolean _cameraStarted = false;
    /**
     * Overwritten in setupColorPicker with half the display width.
     */
    private int previewSize = 500;
    private Unbinder unbinder;
    @BindView(R.id.f_camera_btnColorPix)
    Button CameraBtnColorPix;
    @BindView(R.id.f_camera_radioAuto)
    RadioButton CameraRadioAuto;
    @BindView(R.id.f_camera_radioManual)
    RadioButton CameraRadioManual;
    @BindView(R.id.f_camera_segmentedRadioGroup1)
    SegmentedGroup CameraSegmentedRadioGroup1;
    @BindView(R.id.f_camera_tvNotCamera)
    TextView CameraTvNotCamera;
    @BindView(R.id.f_camera_ui)
    RelativeLayout CameraUi;

    /**
     * Raised while the pick button is held, or for a single call on release in single-colour mode.
     * In Manual mode, frames are sent only while it is true.
     */
    private boolean pickingColor=false;
    /**
     * Colour of the most recent frame. It is 0 until the first frame arrives, and the release
     * handler skips sending while it is still 0.
     */
    private int lastColor = 0;


    private int getCenterPixelColor(Bitmap bitmap){
        // Samples the middle pixel using integer division, for example (320, 240) on a 640x480
        // frame.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2,bitmap.getHeight() / 2);
        return BitmapUtil.correctColor(pixel);
    }

    @TargetApi(23)
    private void startCamera() {
        // 检查相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionList = {Manifest.permission.CAMERA};
            // Without permission, the request goes out with code 111 and the camera starts from
            // onRequestPermissionsResult instead.
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //申请CAMERA权限
                requestPermissions(permissionList, 111);
            }else {
                CameraUi.setVisibility(View.VISIBLE);
                CameraTvNotCamera.setVisibility(View.GONE);
                createAnalyzer();
            }
        } else {
            // Below API 23, permissions are granted at install time, so the camera starts
            // directly.
            CameraUi.setVisibility(View.VISIBLE);
            CameraTvNotCamera.setVisibility(View.GONE);
            createAnalyzer();
        }


    }

    private void setupColorPicker() {
        // The mode is read once here; a mode change on the tab activity is only picked up when the
        // view is created again.
        boolean tabActivity = getTabActivity().isSingleColorMode();
        // For example, a display 1080 pixels wide gives a 540x540 preview.
        int minRadio = this.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;

        previewSize = minRadio;
        CameraImagePreviewView1.setSize(minRadio, minRadio);
        // Manual is checked in both modes. In single-colour mode the selector is hidden, so
        // colours are sent only through the release handler.
        CameraRadioManual.setChecked(true);

        if(tabActivity){
            CameraSegmentedRadioGroup1.setVisibility(View.GONE);
            CameraBtnColorPix.setOnTouchListener((view,event)->onColorPickerTouchUp(view,event));
        }else{
            CameraSegmentedRadioGroup1.setVisibility(View.VISIBLE);
            CameraBtnColorPix.setOnTouchListener((view,event)->onColorPickerTouch(view,event));
        }
    }

    private boolean onColorPickerTouchUp(View view, MotionEvent event) {
        // Only ACTION_UP is handled. pickingColor is raised just around applyPickedColor, so the
        // Manual branch there sends lastColor once per release.
        int action = event.getAction();
        switch (action)
        {

            case MotionEvent.ACTION_UP:
            {
                pickingColor = true;
                if(lastColor!=0){
                    applyPickedColor(lastColor);
                }

                pickingColor = false;
                CameraTvColor.setBackgroundColor(Color.alpha(255));
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the button keeps its normal touch
        // handling.
        return false;
    }

    private boolean onColorPickerTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action)
        {

            case MotionEvent.ACTION_DOWN:
            {
                // While the button is held and Manual is selected, each analysed frame is both
                // shown and sent.
                pickingColor = true;

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                CameraTvColor.setBackgroundColor(Color.alpha(255));
                pickingColor = false;
                break;
            }
        }
        return false;
    }

    /**
     * Only opens the app details screen. The result is not awaited, so startCamera runs again only
     * on the next visibility or view-creation event.
     */
    private void onAppSettingsResult(boolean open) {
        if(open) {
            Uri packageURI = Uri.parse("package:" + App.getInstance().getAppPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            this.startActivity(intent);
        }
    }

    private void applyPickedColor(int color){
        CameraTvColor.setBackgroundColor(color);
        int i = Color.red(color);
        int j = Color.green(color);
        int k = Color.blue(color);
        CameraRbgView1.setRgb(i,j,k);
        // In Auto, every frame is sent; in Manual, frames are sent only while pickingColor is set.
        // The swatch and the RGB view are updated either way.
        if (this.CameraSegmentedRadioGroup1.getCheckedRadioButtonId() == R.id.f_camera_radioAuto || (this.CameraSegmentedRadioGroup1.getCheckedRadioButtonId() == R.id.f_camera_radioManual && this.pickingColor))
        {
            sendRgbColor(i,j,k);
        }
    }

    private void createAnalyzer() {
        // Bound to this fragment and the preview view; each delivered frame runs onFrame.
        analyzer = new ImageAnalyzer(this.requireContext(), this, this.CameraLayoutContainer) {
            @Override
            public void onFrame(Bitmap bitmap) {


                // Kept in lastColor so the release handler can send the latest frame's colour.
                lastColor = FragmentCamera.this.getCenterPixelColor(bitmap);

                applyPickedColor(lastColor);
            }
        };
    }

    private void sendRgbColor(int i, int j, int k) {
        int r=i;
        int g=j;
        int b=k;
        // colors with any of these channel values are not sent
        if(r==0xdd||g==0xdd||b==0xdd||r==0xcc||g==0xcc||b==0xcc||r==0xbb||g==0xbb||b==0xbb||r==0x99||g==0x99||b==0x99||r==0x88||g==0x88||b==0x88||r==0x56||g==0x56||b==0x56)
        {
            return;
        }
        // Single-colour mode goes through sendColor with a true flag; otherwise the packed colour
        // goes to sendRgb.
        if (getTabActivity().isSingleColorMode())
        {
            getTabActivity().sendColor(Color.rgb(r, g, b), true);
        }
        else
        {
            getTabActivity().sendRgb(Color.rgb(r, g, b));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_camera, null);
        // The Unbinder is kept so onDestroyView can clear the bound views.
        this.unbinder = ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so a later visibility change cannot start the camera on views that are
        // being unbound.
        this._cameraReady = false;
        if (this.analyzer != null) {
            this.analyzer.stop();
        }

        this.unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this._visible = isVisibleToUser;
        // May be called before or after onViewCreated. If the view is not ready yet, onViewCreated
        // starts the camera later using _visible. In every other case an existing analyzer is
        // stopped.
        if (isVisibleToUser && this._cameraReady) {
            startCamera();
        } else if (this.analyzer != null) {
            this.analyzer.stop();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 111:
            {
                // 0 is PackageManager.PERMISSION_GRANTED. The grant path does the same as the
                // granted path in startCamera.
                if (grantResults.length > 0 && grantResults[0] == 0)
                {
                    CameraUi.setVisibility(View.VISIBLE);
                    CameraTvNotCamera.setVisibility(View.GONE);
                    createAnalyzer();
                    return;
                }
                // When the system will not show a rationale, the user is offered the app settings
                // screen. Otherwise the denial leaves the UI as it is.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                {
                    final String TopTitle = getString(R.string.permission_apply);
                    final String Content = getString(R.string.apply_permission_camera);
                    activity.showYesNoDialog(TopTitle,Content,openSet->onAppSettingsResult(openSet));

                    return;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the camera may start, because it sets up the touch handlers and the preview
        // size.
        setupColorPicker();

        this._cameraReady = true;
        if (this._visible) {
            this.startCamera();
        }
    }
}
