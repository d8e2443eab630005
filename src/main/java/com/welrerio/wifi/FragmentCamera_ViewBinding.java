/*
 * Binds the ten FragmentCamera view fields to the views with matching ids in the inflated layout,
 * and clears them again in unbind. ButterKnife.bind in the fragment creates it, and the fragment
 * keeps the instance only as an Unbinder. The fields are package-private, so this class in the
 * same package can assign them directly.
 */
package com.welrerio.wifi;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import butterknife.Unbinder;

import com.all.view.ImagePreviewView;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.RGBView;
import com.welrerio.wifi.view.SegmentedGroup;

import butterknife.internal.Utils;

public class FragmentCamera_ViewBinding implements Unbinder {
   /**
    * Non-null from construction until unbind; null marks the bindings as cleared.
    */
   private FragmentCamera target;

   public FragmentCamera_ViewBinding(FragmentCamera target, View source) {
      // findRequiredViewAsType is called with the view, the id, a label naming the field and the expected class.
      this.target = target;
      // Each lookup throws if the id is missing from the layout or the view has another type. A
      // layout change that drops or retypes one of these views therefore fails at bind time rather
      // than later.
      target.CameraTvNotCamera = Utils.findRequiredViewAsType(source, R.id.f_camera_tvNotCamera, "field 'CameraTvNotCamera'", TextView.class);
      target.CameraLayoutContainer = Utils.findRequiredViewAsType(source, R.id.f_camera_layoutContainer, "field 'CameraLayoutContainer'", PreviewView.class);
      target.CameraImagePreviewView1 = Utils.findRequiredViewAsType(source, R.id.f_camera_imagePreviewView1, "field 'CameraImagePreviewView1'", ImagePreviewView.class);
      target.CameraRadioAuto = Utils.findRequiredViewAsType(source, R.id.f_camera_radioAuto, "field 'CameraRadioAuto'", RadioButton.class);
      target.CameraRadioManual = Utils.findRequiredViewAsType(source, R.id.f_camera_radioManual, "field 'CameraRadioManual'", RadioButton.class);
      target.CameraSegmentedRadioGroup1 = Utils.findRequiredViewAsType(source, R.id.f_camera_segmentedRadioGroup1, "field 'CameraSegmentedRadioGroup1'", SegmentedGroup.class);
      target.CameraBtnColorPix = Utils.findRequiredViewAsType(source, R.id.f_camera_btnColorPix, "field 'CameraBtnColorPix'", Button.class);
      target.CameraTvColor = Utils.findRequiredViewAsType(source, R.id.f_camera_tvColor, "field 'CameraTvColor'", TextView.class);
      target.CameraRbgView1 = Utils.findRequiredViewAsType(source, R.id.f_camera_rbgView1, "field 'CameraRbgView1'", RGBView.class);
      target.CameraUi = Utils.findRequiredViewAsType(source, R.id.f_camera_ui, "field 'CameraUi'", RelativeLayout.class);
   }

   @Override
   public void unbind() {
      FragmentCamera target = this.target;
      // A second unbind throws instead of doing nothing; FragmentCamera calls it once per
      // onDestroyView.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Dropped before the fields so this binding no longer holds the fragment.
         this.target = null;
         target.CameraTvNotCamera = null;
         target.CameraLayoutContainer = null;
         target.CameraImagePreviewView1 = null;
         target.CameraRadioAuto = null;
         target.CameraRadioManual = null;
         target.CameraSegmentedRadioGroup1 = null;
         target.CameraBtnColorPix = null;
         target.CameraTvColor = null;
         target.CameraRbgView1 = null;
         target.CameraUi = null;
      }
   }
}
