/*
 * Runs a stored callback once fine location permission is held and a network or GPS location
 * provider is on, using the BLE versions of the prompt texts. startBleRequest stores the callback
 * and starts the chain. Each check either moves on or shows a dialog whose answer drives the next
 * step. Declining to open location settings still runs the callback. Declining the app-settings
 * dialog calls nothing and leaves the activity open. Settings screens are opened with request
 * codes 1710 and 1712, and onActivityResult uses these codes to resume the chain at the step that
 * sent the user away.
 */
package com.welrerio.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;

public abstract class ActivityWithLocationPermissionForBleBase extends ActivityBase {
   /**
    * Stored by startBleRequest and run by notifyBlePermissionGranted. It is run both from the
    * success path and from the path where the user declines location settings.
    */
   ActivityBase.DoneCallback callback;

   @TargetApi(23)
   private boolean hasBlePermission() {
      return this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
   }

   @TargetApi(23)
   private void ensureBlePermission() {
      if (this.hasBlePermission()) {
         this.ensureBleLocationEnabled();
      } else {
         // Explains the need first; the system request is made only from the dialog's callback.
         this.showBlePermissionRationale();
      }
   }

   private void ensureBleLocationEnabled() {
      // Either the network or the GPS provider is enough to pass.
      if (this.isBleLocationEnabled()) {
         this.notifyBlePermissionGranted();
      } else {
         ActivityWithLocationPermissionForBleBase activity = this;
         showYesNoDialog("", getString(R.string.open_location_for_ble), enabled -> activity.onBleLocationSettingsResult(enabled));
      }
   }

   @TargetApi(23)
   private boolean isBleLocationEnabled() {
      LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
      return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
   }

   private void onBleLocationSettingsResult(boolean confirmed) {
      if (confirmed) {
         Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
         this.startActivityForResult(intent, 1712);
      } else {
         // Declining does not stop the flow: the callback runs even though location is still off.
         this.notifyBlePermissionGranted();
      }
   }

   private void requestBlePermissions(String[] permissions, boolean grantResult) {
      // Code 1710 sends the system answer to onRequestPermissionsResult below.
      this.requestPermissions(permissions, 1710);
   }

   private void onBleAppSettingsResult(boolean grantResult) {
      // A false answer does nothing, so the callback does not run and the activity stays open.
      if (grantResult) {
         Uri packageUri = Uri.parse("package:" + App.getInstance().getAppPackageName());
         Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
         // Coming back from app details resumes at ensureBlePermission through onActivityResult.
         this.startActivityForResult(intent, 1710);
      }
   }

   @TargetApi(23)
   private void showBlePermissionRationale() {
      ActivityWithLocationPermissionForBleBase activity = this;
      String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
      String title = this.getString(R.string.permission_apply);
      String message = this.getString(R.string.permission_location_for_ble);
      showConfirmDialog(title, message, (grantResult) -> {
         activity.requestBlePermissions(permissions, grantResult);
      });
   }

   @TargetApi(23)
   private void showBleOpenSettingsDialog() {
      String title = this.getString(R.string.permission_apply);
      String message = this.getString(R.string.permission_location_for_ble);
      String positiveText = this.getString(R.string.permission_location_opensetting);
      String negativeText = this.getString(R.string.str_cancel);
      ActivityWithLocationPermissionForBleBase activity = this;
      showCustomYesNoDialog(title, message, positiveText, negativeText, (enabled) -> {
         activity.onBleAppSettingsResult(enabled);
      });
   }

   @TargetApi(23)
   public void startBleRequest(ActivityBase.DoneCallback callback) {
      // Must be set before the chain starts, since later steps finish inside dialog and
      // activity-result callbacks.
      this.callback = callback;
      this.ensureBlePermission();
   }

   public void notifyBlePermissionGranted() {
      if (this.callback != null) {
         this.callback.onDone();
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 1712) {
         this.ensureBleLocationEnabled();
      } else if (requestCode == 1710) {
         this.ensureBlePermission();
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Grant results are read only for request 1710. An empty array counts as a denial and leads
      // to the open-settings dialog.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == 1710) {
         if (grantResults.length > 0 && grantResults[0] == 0) {
            this.ensureBleLocationEnabled();
         } else {
            this.showBleOpenSettingsDialog();
         }
      }

   }
}
