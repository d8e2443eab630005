/*
 * Drives a bottom-anchored dialog that takes the user through granting the Bluetooth runtime
 * permissions and then switching Bluetooth on. On Android 12 and later, the fragment builds the
 * inner dialog and gives it a Callback. Taps in the dialog go back through that Callback, so the
 * fragment itself issues the permission request and the enable-Bluetooth intent. Every resume, for
 * example after a system prompt or the settings page closes, asks the dialog to recheck its state.
 * The dialog then either closes, once both conditions hold, or redraws its two rows. On older
 * versions no custom dialog is built and only the enable request is launched.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.liteWRX.wifi.R;

public class BluetoothPermissionDialogFragment extends DialogFragment {



    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // API 31 (S) made BLUETOOTH_SCAN, BLUETOOTH_CONNECT and BLUETOOTH_ADVERTISE runtime
        // permissions, so only from there on does the two-step dialog have anything to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            return new BluetoothPermissionDialog(getContext(), new BluetoothPermissionDialog.Callback() {
                @Override
                public void onRequestPermissions() {
                    // Request code 9 must match the check in onRequestPermissionsResult, where the
                    // answer arrives. ADVERTISE is requested here, but checkPermissionState looks
                    // only at SCAN and CONNECT.
                    requestPermissions(new String[]{
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                    }, 9);
                }

                @Override
                public void onEnableBluetooth() {
                    // Opens the system prompt to turn Bluetooth on; when the prompt closes,
                    // onResume fires and the dialog refreshes itself.
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                }
            });
        }
        // Below Android 12 only enabling Bluetooth is needed, no dialog is shown
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        dismiss();
        // The framework still expects a Dialog object from this method, so the base one is
        // returned after dismiss() has been requested.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to this fragment's own request code 9 are handled; any other code is
        // ignored.
        if (requestCode == 9) {
            // An empty grantResults array, which the platform delivers when a request is
            // interrupted, leaves allGranted true, so no settings page is opened.
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            // Permanently denied: the only way left is the app's system settings page
            if (!allGranted && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The rationale check uses permissions[0], which is ADVERTISE in the order
                // requested above. For example, results [GRANTED, DENIED, GRANTED] make allGranted
                // false, and then only ADVERTISE's rationale flag decides whether this page opens.
                // The package-scheme URI targets this app's own details screen.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof test skips the plain base Dialog used below Android 12, which has no
        // checkPermissionState.
        if (getDialog()!=null&&getDialog() instanceof BluetoothPermissionDialog){
            ((BluetoothPermissionDialog)getDialog()).checkPermissionState();
        }
    }

    /**
     * Shows two status rows, one for permissions and one for the Bluetooth switch, and forwards
     * taps on them to the Callback; it never requests anything itself.
     */
    public static class BluetoothPermissionDialog extends Dialog implements View.OnClickListener {
        public Context context;
        private final Callback listener;
        public LinearLayout goSettingLayout;
        public TextView permissionStateText;
        public ImageView permissionImage,
                openBlueImage;

        public TextView openBlueText;

        public LinearLayout openBlueLayout;

        public TextView goSettingText;

        public ImageView goSettingImage,
                closeImage;
        /**
         * This flag and permissionsGranted are written only by checkPermissionState and read by
         * updateUi, so the rows show nothing meaningful until that check has run once.
         */
        private boolean bluetoothEnabled;

        private boolean permissionsGranted;

        public BluetoothPermissionDialog(Context context, Callback listener) {
            super(context);
            this.context = context;
            this.listener = listener;
            // Binding the views in the constructor ensures that every field used by updateUi
            // exists before the fragment's onResume can trigger a check.
            setupView(context);
        }

        private void dismissDialog(View view) {
            dismiss();
        }

        void checkPermissionState(){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean scanPermissions = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
                boolean connectPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                permissionsGranted = scanPermissions && connectPermission;
                // Bluetooth counts as enabled only once permissions are held. For example, SCAN
                // granted but CONNECT denied gives false for both flags, even with the radio on.
                bluetoothEnabled = permissionsGranted && BluetoothAdapter.getDefaultAdapter().isEnabled();
            } else {
                // Before Android 12 these permissions are granted at install time, so the
                // permission step is treated as done.
                permissionsGranted = true;
                bluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
            }
            if (bluetoothEnabled && permissionsGranted) {
                // Both steps are complete, so the dialog closes itself and the flow ends.
                dismiss();
            } else {
                updateUi();
            }
        }

        public void setupView(Context context) {
            // With a null parent the root's own layout params are dropped; the window size set
            // just below decides the width instead.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
            setContentView(dialogView);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setGravity(Gravity.BOTTOM);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            permissionStateText = findViewById(R.id.tv_blue_permission_state);
            permissionImage = findViewById(R.id.img_blue_permission);
            openBlueImage = findViewById(R.id.iv_open_blue);
            openBlueText = findViewById(R.id.tv_open_blue);
            goSettingText = findViewById(R.id.tvGoSetting);
            goSettingImage = findViewById(R.id.ivGoSetting);
            closeImage = findViewById(R.id.iv_close);
            goSettingLayout = findViewById(R.id.llGoSetting);
            openBlueLayout = findViewById(R.id.ll_open_blue);
            // Only the close icon gets a listener here; the row listeners are attached and removed
            // by updateUi as the state changes.
            closeImage.setOnClickListener(view -> {
                dismissDialog(view);
            });
        }

        void updateUi() {
            // The permission row turns into a checkmark with its listeners cleared, and the
            // Bluetooth row appears, styled and made clickable according to bluetoothEnabled.
            if (permissionsGranted) {
                goSettingText.setText(R.string.activator_bleLimit_open);
                goSettingText.setTextColor(context.getColor(R.color.universal_text_color));
                goSettingImage.setImageResource(R.drawable.check);
                goSettingImage.setColorFilter(context.getColor(R.color.universal_text_color));
                goSettingText.setOnClickListener(null);
                goSettingImage.setOnClickListener(null);

                openBlueImage.setVisibility(View.VISIBLE);
                openBlueText.setVisibility(View.VISIBLE);
                openBlueText.setText(bluetoothEnabled ? R.string.activator_bleLimit_open : R.string.enable);
                openBlueText.setTextColor(bluetoothEnabled ? context.getColor(R.color.universal_text_color) : context.getColor(R.color.LightTextColor));
                openBlueImage.setImageResource(bluetoothEnabled ? R.drawable.check : 2131231049);
                openBlueImage.setColorFilter(bluetoothEnabled ? context.getColor(R.color.universal_text_color) : context.getColor(R.color.LightTextColor));
                // Attaching this only while Bluetooth is off stops a finished row from firing
                // onEnableBluetooth again.
                openBlueImage.setOnClickListener(bluetoothEnabled ? null : this);
                openBlueText.setOnClickListener(bluetoothEnabled ? null : this);
            } else {
                goSettingText.setText(R.string.permission_manager_go_settings);
                goSettingText.setTextColor(context.getColor(R.color.LightTextColor));
                goSettingImage.setImageResource(2131231049);
                goSettingImage.setColorFilter(context.getColor(R.color.LightTextColor));
                goSettingText.setOnClickListener(this);
                goSettingImage.setOnClickListener(this);
                // Without permissions the Bluetooth row is hidden, so the user has to finish the
                // permission step first.
                openBlueImage.setVisibility(View.GONE);
                openBlueText.setVisibility(View.GONE);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View view) {
            // Views are matched by identity against the bound fields. The close icon has its own
            // lambda and never reaches this method.
            if (view == goSettingImage || view == goSettingText) {
                listener.onRequestPermissions();
            } else if (view == openBlueText || view == openBlueImage) {
                listener.onEnableBluetooth();
            }
        }

        public interface Callback {
            void onRequestPermissions();

            void onEnableBluetooth();
        }
    }
}
