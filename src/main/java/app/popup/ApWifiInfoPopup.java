/*
 * Shows a full-screen dialog for editing a device's access-point name and optional password, and
 * passes the result to subclass code through submit. The constructor inflates the layout through
 * BasePopup and binds the views. populate fills the views from a StaConfig, show2 opens the
 * window, and onClick handles the cancel button, the confirm button and the password check box.
 * Confirming checks the input, closes the window first and then calls submit. Input that fails the
 * checks only moves focus to the field at fault and leaves the window open.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.liteWRX.wifi.R;

import text.PasswordValidator;

import device.config.ModuleAtCommands;

public abstract class ApWifiInfoPopup extends BasePopup implements View.OnClickListener {

    /**
     * Built anew by each show2 call and replaced there; dismiss closes only the window stored
     * here.
     */
    private PopupWindow popupWindow12;

    private CheckBox passwordCheckBox;
    private TextView passwordLabel;
    private TextView prefixText;
    private EditText passwordInput;
    private EditText ssidInput;
    private TextInputLayout passwordLayout;

    public ApWifiInfoPopup(Context context) {
        super(context);
        // The order matters: bindViews looks views up in the content view, which inflateContent
        // creates.
        inflateContent(R.layout.pop_apwifi_info);
        bindViews();
    }

    private void onConfirm() {
        String ssidStr = ssidInput.getText().toString().trim();
        String passwordStr = passwordInput.getText().toString().trim();
        // An SSID that is empty after trimming jumps to the end, where focus moves to the SSID
        // field and nothing is submitted.
        if (!ssidStr.equals("")) {
            // With the box unchecked, any typed password is ignored and an empty string is passed
            // with hasPassword false.
            if (!passwordCheckBox.isChecked()) {
                dismiss();
                submit(ssidStr, false, "");
                return;
            }

            // A checked box submits only when PasswordValidator accepts the trimmed password with
            // the argument 8. Otherwise focus goes to the password field and the popup stays open.
            if (PasswordValidator.isValid(passwordStr, 8)) {
                dismiss();
                submit(ssidStr, true, passwordStr);
                return;
            }
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();
            return;

        }
        ssidInput.setFocusable(true);
        ssidInput.setFocusableInTouchMode(true);
        ssidInput.requestFocus();
    }

    /**
     * Called after the window has been closed, with the trimmed SSID. The password is empty
     * whenever hasPassword is false.
     */
    public abstract void submit(String ssid, boolean hasPassword, String password);

    private void bindViews() {
        getContentView().findViewById(R.id.pop_apwifi_info_btnCancel).setOnClickListener(this);
        getContentView().findViewById(R.id.pop_apwifi_info_btnConfirm).setOnClickListener(this);

        passwordLayout = (TextInputLayout) getContentView().findViewById(R.id.pop_apwifi_info_textInputLayout);
        passwordCheckBox = (CheckBox) getContentView().findViewById(R.id.pop_apwifi_info_chkRequestPWD);
        passwordLabel = (TextView) getContentView().findViewById(R.id.pop_apwifi_info_textView2);
        prefixText = (TextView) getContentView().findViewById(R.id.pop_apwifi_info_txtPrefix);
        passwordInput = (EditText) getContentView().findViewById(R.id.pop_apwifi_info_txtPassword);
        ssidInput = (EditText) getContentView().findViewById(R.id.pop_apwifi_info_txtSSID);
        passwordCheckBox.setOnClickListener(this);
        // The fixed six-character label shown beside the SSID field matches the six characters
        // that populate removes from the stored name.
        prefixText.setText("LEDnet");
    }

    @Override
    public void dismiss() {
        // Before any show2 call there is no window, so this does nothing.
        if (popupWindow12 != null) {
            popupWindow12.dismiss();
        }
    }

    @Override
    public void show2(View parent) {
        // The window fills the screen and takes focus, so the text fields can receive keyboard
        // input.
        popupWindow12 = new PopupWindow(getContentView(), LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);

        // Alpha 200 of 255 dims the screen behind the dialog with mostly opaque black.
        popupWindow12.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow12.setOutsideTouchable(true);
        popupWindow12.setFocusable(true);

        // Resizing lets the soft keyboard shrink the window instead of covering the inputs.
        popupWindow12.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow12.showAtLocation(parent, Gravity.CENTER, 0, 0);


    }


    public void populate(ModuleAtCommands.StaConfig config) {
        String staAp_ssid = config.apSsid;
        // Example: an apSsid of "LEDnetHome" becomes "Home". A name shorter than six characters is
        // shown whole.
        try {
            // strip the fixed six-character SSID prefix
            if (staAp_ssid.length() >= 6)
                staAp_ssid = config.apSsid.substring(6);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        ssidInput.setText(staAp_ssid);
        // Auth mode OPEN, in any letter case, unchecks the box and hides the password fields. Any
        // other mode checks the box, shows the fields and fills in apKey.
        if (config.apAuthMode.equalsIgnoreCase("OPEN")) {
            passwordCheckBox.setChecked(false);
            // INVISIBLE rather than GONE keeps the hidden fields' space in the layout, so the
            // dialog does not change size when they are toggled.
            passwordInput.setVisibility(View.INVISIBLE);
            passwordLabel.setVisibility(View.INVISIBLE);
            passwordLayout.setVisibility(View.INVISIBLE);
        } else {
            passwordCheckBox.setChecked(true);
            passwordInput.setVisibility(View.VISIBLE);
            passwordLabel.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            passwordInput.setText(config.apKey);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_apwifi_info_btnCancel:
                dismiss();
                break;
            case R.id.pop_apwifi_info_btnConfirm:
                onConfirm();
                break;
            case R.id.pop_apwifi_info_chkRequestPWD:
                // By the time the click arrives, isChecked already reports the new state. The
                // fields follow it, using the same visibility rules as populate.
                if (passwordCheckBox.isChecked()) {
                    passwordInput.setVisibility(View.VISIBLE);
                    passwordLabel.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                } else {
                    passwordInput.setVisibility(View.INVISIBLE);
                    passwordLayout.setVisibility(View.INVISIBLE);
                    passwordLabel.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }

    }


}
