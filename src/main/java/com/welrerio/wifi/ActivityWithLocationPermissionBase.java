/*
 * Runs a chain of checks before calling a stored callback. The first check is the fine location
 * permission, and the second is that the network or GPS location provider is on.
 * requestLocationPermission stores the callback and starts the chain. Each failed step shows a
 * dialog that either sends the user to a system screen or finishes the activity. Returning from
 * those screens goes through onActivityResult, which re-enters the chain at the step that sent the
 * user away. So the chain reaches the callback only after both checks pass.
 */
package com.welrerio.wifi;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;

public abstract class ActivityWithLocationPermissionBase extends ActivityBase {
   /**
    * Set by requestLocationPermission and run by notifyPermissionGranted. It stays stored, so
    * resuming the chain after a settings screen still reaches the same callback. If it is null, a
    * completed chain notifies no one.
    */
   ActivityBase.DoneCallback callback;

   @TargetApi(23)
   private boolean hasLocationPermission() {
      // Compares against 0, which is PackageManager.PERMISSION_GRANTED.
      return this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
   }

   @TargetApi(23)
   private void ensureLocationPermission() {
      // Entry point of the chain, also re-entered from both result callbacks. If the permission is
      // held, it moves on to the location-service check; otherwise it asks the user.
      if (this.hasLocationPermission()) {
         this.ensureLocationEnabled();
      } else {
         this.showPermissionDialog();
      }
   }

   private void ensureLocationEnabled() {
      // Either provider is enough. If both are off, the user is asked whether to open location
      // settings, and the answer goes to onLocationSettingsResult.
      if (this.isLocationProviderEnabled()) {
         this.notifyPermissionGranted();
      } else {
         ActivityWithLocationPermissionBase activity = this;
         showYesNoDialog("", getString(R.string.open_location), enabled -> activity.onLocationSettingsResult(enabled));
      }
   }

   @TargetApi(23)
   private boolean isLocationProviderEnabled() {
      LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
      return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
   }

   private void onLocationSettingsResult(boolean confirmed) {
      if (confirmed) {
         Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
         // Request code 1712 makes onActivityResult run ensureLocationEnabled again when the user
         // comes back, whatever the result code. The check therefore repeats until a provider is
         // on or the user declines.
         this.startActivityForResult(intent, 1712);
      } else {
         // Declining closes the activity without calling the callback.
         this.finish();
      }
   }

   /**
    * Only the first two views are used: tapping the why-need label hides it and shows the
    * explanation text in its place.
    */
   private static void swapWhyNeedViews(TextView whyNeedTv, TextView whyNeedMsgTv, View v) {
      whyNeedTv.setVisibility(View.GONE);
      whyNeedMsgTv.setVisibility(View.VISIBLE);
   }

   private void onPermissionDialogConfirmed(String[] permissions, DialogInterface dialog, int which) {
      // Code 1710 sends the system answer to onRequestPermissionsResult.
      this.requestPermissions(permissions, 1710);
   }

   private void onAppSettingsResult(boolean open) {
      if (open) {
         // Opens this app's details screen in system settings. Coming back arrives in
         // onActivityResult with 1710, which runs the permission check again from the start.
         Uri packageUri = Uri.parse("package:" + App.getInstance().getAppPackageName());
         Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri);
         this.startActivityForResult(intent, 1710);
      } else {
         this.finish();
      }
   }

   @TargetApi(23)
   private void showPermissionDialog() {
      // The dialog cannot be cancelled and offers only OK, so the only way out is through the
      // system permission request.
      final ActivityWithLocationPermissionBase activity = this;
      final String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
      View dialogView = View.inflate(this, R.layout.dialog_permission_request, null);
      TextView permissionNeedTv = (TextView)dialogView.findViewById(R.id.permission_need);
      permissionNeedTv.setText(this.getString(R.string.permission_request).replace("{AccountName}", "BrightNest"));
      TextView whyNeedTv = (TextView)dialogView.findViewById(R.id.why_need);
      TextView whyNeedMsgTv = (TextView)dialogView.findViewById(R.id.why_need_msg);
      whyNeedTv.setOnClickListener(v -> swapWhyNeedViews(whyNeedTv, whyNeedMsgTv, v));
      (new AlertDialog.Builder(this)).setTitle(R.string.permission_apply).setView(dialogView).setCancelable(false).setPositiveButton("OK", (dialog, which) -> activity.onPermissionDialogConfirmed(permissions, dialog, which)).show();
   }

   @TargetApi(23)
   private void showOpenSettingsDialog() {
      // Shown after a denial. Confirming opens app settings and cancelling finishes the activity,
      // both through onAppSettingsResult.
      String title = this.getString(R.string.permission_apply);
      String message = this.getString(R.string.permission_location);
      String positiveText = this.getString(R.string.permission_location_opensetting);
      String negativeText = this.getString(R.string.str_cancel);
      ActivityWithLocationPermissionBase activity = this;
      showCustomYesNoDialog(title, message, positiveText, negativeText, enabled -> activity.onAppSettingsResult(enabled));
   }

   @TargetApi(23)
   public void requestLocationPermission(ActivityBase.DoneCallback callback) {
      // The callback is stored before the chain starts because later steps may finish
      // asynchronously through dialogs or activity results.
      this.callback = callback;
      this.ensureLocationPermission();
   }

   public void notifyPermissionGranted() {
      if (this.callback != null) {
         this.callback.onDone();
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Two request codes are used: 1712 for the location settings screen and 1710 for the app
      // details screen. Each return resumes at the matching step.
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 1712) {
         this.ensureLocationEnabled();
      } else if (requestCode == 1710) {
         this.ensureLocationPermission();
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
      if (requestCode == 1710) {
         // An empty result array is treated like a denial and leads to the open-settings dialog.
         if (grantResult.length > 0 && grantResult[0] == 0) {
            this.ensureLocationEnabled();
         } else {
            this.showOpenSettingsDialog();
         }
      }

   }
}
