/*
 * Runs the same two-step Bluetooth permission and enable flow as
 * BluetoothPermissionDialogFragment, but for AndroidX fragment hosts, and uses requireActivity in
 * place of getActivity. From Android 12, onCreateDialog builds the inner dialog with a
 * SupportCallback that sends permission and enable requests back through the fragment. The answers
 * come back through onRequestPermissionsResult or, after a system screen closes, onResume, which
 * asks the dialog to recheck and either close or redraw. On older versions, both onCreateDialog
 * and onViewCreated launch the enable request and then call dismiss(), so no custom dialog content
 * is built.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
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
import androidx.fragment.app.DialogFragment;

import com.liteWRX.wifi.R;

public class BluetoothPermissionSupportFragment extends DialogFragment {


    @Override
    public void onResume() {
        super.onResume();
        // The recheck runs on every resume, so returning from the enable prompt or the app
        // settings page updates or closes the dialog without extra wiring. Below Android 12,
        // getDialog is a plain Dialog and the type test skips it.
        if (getDialog()!=null&&getDialog() instanceof BluetoothPermissionSupportDialog){
            ((BluetoothPermissionSupportDialog) getDialog()).checkPermissionState();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9 is handled, the same code onRequestPermissions passes below.
        if (requestCode == 9) {
            // If the request was interrupted, grantResults can arrive empty; allGranted then stays
            // true and nothing else happens.
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            // Permanently denied: the only way left is the app's system settings page
            if (!allGranted && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permissions[0])) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package-scheme URI makes the settings screen open on this app's own details
                // page.
                Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Below Android 12 no runtime Bluetooth permission exists, so the enable request is fired as
     * soon as the view exists. The fragment then calls dismiss(), so no custom dialog is left in front
     * of that request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // getContext gives the host's themed context; the inner dialog keeps it to resolve
            // colours and to check permissions.
            return new BluetoothPermissionSupportDialog(getContext(), new BluetoothPermissionSupportDialog.SupportCallback() {
                @Override
                public void onRequestPermissions() {
                    // The three permissions share code 9 and are answered together. Only SCAN and
                    // CONNECT are checked later, so the dialog's state ignores ADVERTISE.
                    requestPermissions(new String[]{
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                    }, 9);
                }

                @Override
                public void onEnableBluetooth() {
                    // Opens the system prompt to turn the radio on; after it closes, onResume
                    // triggers a recheck.
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                }
            });
        }

        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        dismiss();
        // dismiss() has already been requested, and this base Dialog only satisfies the method's
        // return type.
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Shows one row for permissions and one for the Bluetooth switch, reflects the current state
     * in them, and leaves every request to the SupportCallback it was given.
     */
    public static class BluetoothPermissionSupportDialog extends Dialog implements View.OnClickListener {
        public Context context;
        private final SupportCallback listener;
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
         * Both flags are set only in checkPermissionState and read only in updateUi, so updateUi
         * shows stale state if called on its own.
         */
        private boolean bluetoothEnabled;

        private boolean permissionsGranted;

        public BluetoothPermissionSupportDialog(Context context, SupportCallback listener) {
            super(context);
            this.context = context;
            this.listener = listener;
            // setupView has to run here, before any onResume, because updateUi dereferences the
            // view fields it binds.
            setupView(context);
        }

        private void dismissDialog(View view) {
            dismiss();
        }

        void checkPermissionState() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean scanPermissions = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
                boolean connectPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                permissionsGranted = scanPermissions && connectPermission;
                // The adapter is queried only when both permissions are held; otherwise the
                // short-circuit leaves the flag false.
                bluetoothEnabled = permissionsGranted && BluetoothAdapter.getDefaultAdapter().isEnabled();
            } else {
                permissionsGranted = true;
                // Install-time permissions below Android 12 mean only the adapter state decides
                // whether the dialog stays open.
                bluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
            }
            if (bluetoothEnabled && permissionsGranted) {
                // Both steps are satisfied, so the dialog closes without further input from the
                // user.
                dismiss();
            } else {
                updateUi();
            }
        }

        public void setupView(Context context) {
            // Inflating with no parent ignores the root's layout params; the MATCH_PARENT width
            // set below takes over.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
            setContentView(dialogView);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent background and bottom gravity make the window read as a sheet docked
            // to the screen edge.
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
            // The close icon only dismisses; the row click listeners are managed by updateUi.
            closeImage.setOnClickListener(view -> {
                dismissDialog(view);
            });
        }

        void updateUi() {
            // With permissions held, the first row shows a checkmark and stops reacting to taps,
            // and the second row shows the Bluetooth state.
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
                // A listener is attached only while Bluetooth is off, so tapping a completed row
                // does nothing.
                openBlueImage.setOnClickListener(bluetoothEnabled ? null : this);
                openBlueText.setOnClickListener(bluetoothEnabled ? null : this);
            } else {
                goSettingText.setText(R.string.permission_manager_go_settings);
                goSettingText.setTextColor(context.getColor(R.color.LightTextColor));
                goSettingImage.setImageResource(2131231049);
                goSettingImage.setColorFilter(context.getColor(R.color.LightTextColor));
                goSettingText.setOnClickListener(this);
                goSettingImage.setOnClickListener(this);
                // Hiding the Bluetooth row until permissions are granted makes the user finish the
                // permission step first.
                openBlueImage.setVisibility(View.GONE);
                openBlueText.setVisibility(View.GONE);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View view) {
            // Views are compared by identity. The permission row asks for permissions, and the
            // Bluetooth row asks the host to enable the radio.
            if (view == goSettingImage || view == goSettingText) {
                listener.onRequestPermissions();
            } else if (view == openBlueText || view == openBlueImage) {
                listener.onEnableBluetooth();
            }
        }

        public interface SupportCallback {
            void onRequestPermissions();

            void onEnableBluetooth();
        }
    }
}
