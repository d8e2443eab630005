/*
 * Connects the views of FragmentCameraRun's layout to its fields and routes the btn_setting click
 * to onViewClicked; unbind undoes both. FragmentCameraRun creates one through ButterKnife.bind in
 * onCreateView and calls unbind from onDestroyView.
 */
package com.welrerio.wifi.activity.NewCamera;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.camera.view.PreviewView;

import butterknife.Unbinder;

import com.jaygoo.widget.VerticalRangeSeekBar;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.NewCamera.View.CameraGuideView;
import com.welrerio.wifi.activity.NewCamera.View.TakeFocusView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentCameraRun_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null target marks the binding as already cleared.
     */
    private FragmentCameraRun target;

    /**
     * Kept only so unbind can detach its click listener.
     */
    private View settingButton;

    public FragmentCameraRun_ViewBinding(FragmentCameraRun target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type; the quoted text
        // names the field in that error.
        target.previewView = Utils.findRequiredViewAsType(source, R.id.preview_view, "field 'previewView'", PreviewView.class);
        target.takeFocusView = Utils.findRequiredViewAsType(source, R.id.focus_view, "field 'takeFocusView'", TakeFocusView.class);
        target.verticalSeekbar = Utils.findRequiredViewAsType(source, R.id.vertical_seekbar, "field 'verticalSeekbar'", VerticalRangeSeekBar.class);
        target.ratioGroup = Utils.findRequiredViewAsType(source, R.id.ratio_group, "field 'ratioGroup'", RadioGroup.class);
        target.ratio_4_3 = Utils.findRequiredViewAsType(source, R.id.ratio_4_3, "field 'ratio_4_3'", RadioButton.class);
        target.ratio_5_4 = Utils.findRequiredViewAsType(source, R.id.ratio_5_4, "field 'ratio_5_4'", RadioButton.class);
        target.ratio_16_9 = Utils.findRequiredViewAsType(source, R.id.ratio_16_9, "field 'ratio_16_9'", RadioButton.class);
        target.ratio_16_10 = Utils.findRequiredViewAsType(source, R.id.ratio_16_10, "field 'ratio_16_10'", RadioButton.class);
        target.cameraGuideView = Utils.findRequiredViewAsType(source, R.id.camera_guide_view, "field 'cameraGuideView'", CameraGuideView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btn_setting, "method 'onViewClicked'");
        settingButton = view;
        // DebouncingOnClickListener drops a click that arrives right after one it has handled, so
        // a double tap does not commit two fragment replacements.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        FragmentCameraRun target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's view fields read null, which updateFocusRect in
        // FragmentCameraRun checks for.
        target.previewView = null;
        target.takeFocusView = null;
        target.verticalSeekbar = null;
        target.ratioGroup = null;
        target.ratio_4_3 = null;
        target.ratio_5_4 = null;
        target.ratio_16_9 = null;
        target.ratio_16_10 = null;
        target.cameraGuideView = null;

        // Detaching the listener stops a late click from calling into the fragment after unbind.
        settingButton.setOnClickListener(null);
        settingButton = null;
    }
}
