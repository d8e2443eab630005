/*
 * Lets the user edit a static colorful LED setting for a bead count the caller passes in, then
 * hands the result back to the caller. The setting is a list of colors or a gradient, plus a mode
 * and a speed. The static start methods build an intent with action "create" or "edit" and extras.
 * onCreate reads those extras into a StaticColorful, builds the StaticColorfulViewModel through
 * its factory, finds the views and binds them. Views follow the view model's LiveData, user input
 * goes back to the view model, and Save returns its current colorful together with the start
 * action.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.ColorfulAdapter;
import app.popup.ActionSheetPopup;
import app.popup.GradientPreviewDialog;
import app.viewmodel.StaticColorfulViewModel;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.StaticColorfulColor;
import com.welrerio.wifi.Model.colorful.StaticColorfulMode;
import com.welrerio.wifi.view.GradientSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for setting up static colorful mode (single color or gradient).
 */
public class ActivityStaticColorfulSetting extends ActivityCMDBase {

    /**
     * Read from the "beadsCount" extra in onCreate, 0 if absent; used by the adapter, the view
     * model factory and the copy preview.
     */
    private int beadsCount;  // number of LED beads
    /**
     * Package-visible so ModePicker can set the mode on it; assigned in onCreate before
     * bindViewModel runs.
     */
    StaticColorfulViewModel viewModel;

    private RecyclerView recyclerView;
    private SeekBar speedSeekBar;
    private TextView speedText;
    private GradientSettingView gradientView;
    private Button modelButton;
    private Toolbar toolbar;
    private View saveButton;

    private Button averageButton;
    private Button copyButton;
    /**
     * Created on the first copy click that reaches the preview and then reused, so its confirm
     * listener is set only once.
     */
    private GradientPreviewDialog colorfulDialog;

    /**
     * Observes the view model and wires up the views' listeners.
     */
    private void bindViewModel() {
        // Shows the copy and average buttons at start only when the first device has one of these
        // two types, the mode's commandType is 1 and the colorful is not a gradient. getDevices()
        // must hold at least one device here.
        if ((getDevices().get(0).getDeviceType() == 166 || getDevices().get(0).getDeviceType() == 163)
                && viewModel.colorful.getValue().getMode().commandType == 1 && !viewModel.colorful.getValue().isGradient()) {
            copyButton.setVisibility(View.VISIBLE);
            averageButton.setVisibility(View.VISIBLE);
        }
        ColorfulAdapter adapter = new ColorfulAdapter(this.viewModel, this.beadsCount);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);
        // The adapter redraws its rows each time colorItems changes.
        this.viewModel.colorItems.observe(this, adapter::updateItems);

        this.viewModel.copyEnabled.observe(this, this::updateCopyColor);

        this.viewModel.averageEnabled.observe(this, this::updateAverageColor);

        this.viewModel.gradualFail.observe(this, this::onGradualFail);
        this.viewModel.mode.observe(this, this::updateMode);

        // ModePicker writes the chosen mode back to the view model, and the mode observer then
        // relabels this button.
        this.modelButton.setOnClickListener(this::showModePicker);
        this.viewModel.speedVisible.observe(this, this::updateSpeedVisibility);
        this.viewModel.speed.observe(this, this::updateSpeed);

        this.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress below 1 is raised to 1 before it is stored, so the view model never
                // gets speed 0. commitSpeed runs only when the drag ends, not on each step.
                if (seekBar.getProgress() < 1) {
                    seekBar.setProgress(1);
                    ActivityStaticColorfulSetting.this.viewModel.setSpeed(1);
                } else {
                    ActivityStaticColorfulSetting.this.viewModel.setSpeed(seekBar.getProgress());
                }
                ActivityStaticColorfulSetting.this.viewModel.commitSpeed();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Keeps the label in step while dragging, with the same floor of 1 that
                // onStopTrackingTouch uses.
                if (i < 1) {
                    seekBar.setProgress(1);
                    i = 1;
                }
                speedText.setText(getString(R.string.txt_speed) + i);
            }
        });
        this.viewModel.gradientColors.observe(this, this.gradientView::setGradientColors);
        this.saveButton.setOnClickListener(this::onSaveClick);
        // Each non-null value put in colorfulToSend is sent to the device by applyColorful.
        this.viewModel.colorfulToSend.observe(this, this::applyColorful);
        this.viewModel.gradientMode.observe(this,this.gradientView::setGradientMode);
        this.averageButton.setOnClickListener(this::onAverageClick);
        this.copyButton.setOnClickListener(new View.OnClickListener() { 
            /**
             * Copy Bead Color
             */
            @Override
            public void onClick(View view) {
                // The last color in the list decides the outcome; its position times beadsCount
                // gives the bead index it reaches.
                List<StaticColorfulColor> colorList = viewModel.colorful.getValue().getColors();
                StaticColorfulColor lastColor = colorList.get(colorList.size() - 1);
                float fLastPitch = lastColor.getPosition();
                // For example, 60 beads and a last position of 0.3 give index 18, so the preview
                // below gets 60 and 42.
                int index = (int) (beadsCount * fLastPitch);
                String sMsg;
                SpannableString spannable;
                // At or past halfway the copy is refused with a tip whose {PointCount} is half the
                // beads, 30 for 60, and whose "●" is tinted with the last color. The size check
                // comes second, so fewer than two colors only matters below halfway.
                if (fLastPitch >= 0.5d) {
                    sMsg = getString(R.string.ledBeadsTips_belowHalf).replace("{PointCount}", "" + (beadsCount / 2));
                    int indexOf = sMsg.indexOf("●");
                    spannable = new SpannableString(sMsg);
                    // Masking bits 16–23, 8–15 and 0–7 of the packed color gives red, green and
                    // blue.
                    int r = (lastColor.getColor() & 16711680) >> 16;
                    int g = (lastColor.getColor() & 65280) >> 8;
                    int color = lastColor.getColor() & 255;
                    spannable.setSpan(new ForegroundColorSpan(Color.rgb(r, g, color)), indexOf, indexOf + 1, 17);
                    showSpannableDialog("", spannable);
                } else if (colorList.size() < 2) {
                    showMessageDialog("", getString(R.string.ledBeadsTips_aboveTwo));
                } else {
                    if (colorfulDialog == null) {
                        colorfulDialog = new GradientPreviewDialog(ActivityStaticColorfulSetting.this);
                        colorfulDialog.setConfirmListener(new GradientPreviewDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(StaticColorful colorful) {
                                // A null result from the dialog leaves the current colorful
                                // unchanged.
                                if (colorful != null) {
                                    viewModel.colorful.setValue(colorful);
                                }
                            }
                        });
                    }
                    // Passes the total beads, the count of beads after the last color's index, and
                    // the current colorful.
                    colorfulDialog.setupPreview(beadsCount, beadsCount - index, viewModel.colorful.getValue());
                    colorfulDialog.show();
                }
            }
        });
    }

    /**
     * Returns false and shows a toast for a null or empty action; onCreate then finishes.
     */
    private boolean checkAction(String action) {
        if (action != null && !action.isEmpty()) {
            return true;
        }
        Toast.makeText(this, "action must not null or empty", 0).show();
        return false;
    }

    /**
     * Start the activity in create mode.
     */
    public static void startCreate(Object o, int beadsCount, boolean isGradient, Bundle bundle) {
        // Accepts only an Activity or a Fragment, and anything else throws. Every start method
        // uses request code 56. onCreate builds a new StaticColorful with this gradient flag and
        // no preset colors.
        Context context;
        boolean fromActivity;
        if (o instanceof Activity) {
            context = (Activity) o;
            fromActivity = true;
        } else if (o instanceof Fragment) {
            // The fragment's context comes from requireContext(). The intent is still started through the
            // fragment so the result returns to it.
            context = ((Fragment) o).requireContext();
            fromActivity = false;
        } else {
            throw new RuntimeException("o not is a Activity or Fragment");
        }
        Intent intent = new Intent(context, ActivityStaticColorfulSetting.class);
        intent.setAction("create");
        intent.putExtra("beadsCount", beadsCount);
        intent.putExtra("isGradient", isGradient);
        copyBundleExtras(intent, bundle);
        if (fromActivity) {
            ((Activity) o).startActivityForResult(intent, 56);
        } else {
            ((Fragment) o).startActivityForResult(intent, 56);
        }
    }

    /**
     * Start the activity in create mode with preset colors.
     */
    public static void startCreateWithColors(Object o, int beadsCount, boolean isGradient, ArrayList<StaticColorfulColor> colors, Bundle bundle) {
        // Works like startCreate but also puts the preset colors under "colors", which onCreate
        // sets on the new StaticColorful when present.
        Context context;
        boolean fromActivity;
        if (o instanceof Activity) {
            context = (Activity) o;
            fromActivity = true;
        } else if (o instanceof Fragment) {
            context = ((Fragment) o).requireContext();
            fromActivity = false;
        } else {
            throw new RuntimeException("o not is a Activity or Fragment");
        }
        Intent intent = new Intent(context, ActivityStaticColorfulSetting.class);
        intent.setAction("create");
        intent.putExtra("isGradient", isGradient);
        intent.putExtra("beadsCount", beadsCount);
        intent.putParcelableArrayListExtra("colors", colors);
        copyBundleExtras(intent, bundle);
        if (fromActivity) {
            ((Activity) o).startActivityForResult(intent, 56);
        } else {
            ((Fragment) o).startActivityForResult(intent, 56);
        }
    }

    /**
     * Start the activity in edit mode.
     */
    public static void startEdit(Object o, int beadsCount, StaticColorful colorful, Bundle bundle) {
        // Sends the existing colorful as "bean" with action "edit", and onCreate uses it as given
        // instead of building a new one.
        Context context;
        boolean fromActivity;
        if (o instanceof Activity) {
            context = (Activity) o;
            fromActivity = true;
        } else if (o instanceof Fragment) {
            context = ((Fragment) o).requireContext();
            fromActivity = false;
        } else {
            throw new RuntimeException("o not is a Activity or Fragment");
        }
        Intent intent = new Intent(context, ActivityStaticColorfulSetting.class);
        intent.putExtra("bean", colorful);
        intent.putExtra("beadsCount", beadsCount);
        intent.setAction("edit");
        copyBundleExtras(intent, bundle);
        if (fromActivity) {
            ((Activity) o).startActivityForResult(intent, 56);
        } else {
            ((Fragment) o).startActivityForResult(intent, 56);
        }
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recyclerView);
        speedSeekBar = findViewById(R.id.seek_speed);
        speedText = findViewById(R.id.speed_text);
        gradientView = findViewById(R.id.gradient_setting_view);
        modelButton = findViewById(R.id.model_btn);
        toolbar = findViewById(R.id.toolbar);
        // The back arrow closes the screen without setting a result.
        this.toolbar.setNavigationOnClickListener(this::onNavigateBack);
        saveButton = findViewById(R.id.save_button);
        averageButton = findViewById(R.id.btn_average);
        copyButton = findViewById(R.id.btn_copy);
    }

    private void updateCopyColor(Boolean value) {
        // Only the text color reflects the flag; the click listener stays attached either way.
        copyButton.setTextColor(value ? -12869138 : -10066330);
    }

    private void onAverageClick(View view) {
        viewModel.averageColors();
    }

    private void updateAverageColor(Boolean value) {
        averageButton.setTextColor(value ? -12869138 : -10066330);
    }


    /**
     * Null is ignored. After the toast the value is reset to null, so one failure shows the tip
     * once and a later re-observe does not repeat it.
     */
    private void onGradualFail(Integer integer) {
        if (integer == null) {
            return;
        }
        Toast.makeText(this, getString(R.string.symphony_gradual_fail_tip, new Object[]{integer}), 0).show();
        this.viewModel.gradualFail.setValue(null);
    }

    private void updateMode(StaticColorfulMode mode) {
        modelButton.setText(mode.getModeName(this));
        // Unlike the start-up check in bindViewModel, this one does not look at the device type:
        // the bead buttons show for commandType 1 on any non-gradient colorful.
        int beadButtonVisibility = View.GONE;
        if (mode.commandType == 1 && !this.viewModel.colorful.getValue().isGradient()) {
            beadButtonVisibility = View.VISIBLE;
        }
        averageButton.setVisibility(beadButtonVisibility);
        copyButton.setVisibility(beadButtonVisibility);
    }

    private void showModePicker(View view) {
        ActionSheetPopup actionSheet = new ModePicker(this, this);
        ArrayList<ListValueItem> items = new ArrayList<>();
        // With a device list, Twinkly is left out unless the first device's type is 169. Without a
        // device list every mode is offered, and each item carries the mode's ordinal as its
        // value.
        if (getDevices() != null && getDevices().size() > 0) {
            BaseDeviceInfo device = getDevices().get(0);
            for (StaticColorfulMode mode : StaticColorfulMode.values()) {
                if (mode == StaticColorfulMode.Twinkly && device != null && device.getDeviceType() != 169) {
                    //We dont show the twinkly mode if not a twinkly device
                } else {
                    items.add(new ListValueItem(mode.ordinal(), mode.getModeName(this)));
                }
            }
        } else {
            for (StaticColorfulMode mode : StaticColorfulMode.values()) {
                items.add(new ListValueItem(mode.ordinal(), mode.getModeName(this)));
            }
        }
        actionSheet.setItems(items);
        actionSheet.showAt(recyclerView);
    }

    private void updateSpeedVisibility(Boolean value) {
        speedSeekBar.setVisibility(value ? View.VISIBLE : View.GONE);
        speedText.setVisibility(!value ? View.GONE : View.VISIBLE);
    }

    private void updateSpeed(Integer integer) {
        // Sets the progress only when it differs, which skips a redundant onProgressChanged for a
        // value already shown.
        if (speedSeekBar.getProgress() != integer) {
            speedSeekBar.setProgress(integer);
        }
        speedText.setText(getString(R.string.txt_speed) + integer);
    }

    private void onSaveClick(View view) {
        StaticColorful colorful = this.viewModel.colorful.getValue();
        Intent data = new Intent();
        data.putExtra("result", colorful);
        // Echoing the start action lets the caller tell a created result from an edited one; the
        // result code is 66.
        data.setAction(getIntent().getAction());
        setResult(66, data);
        finish();
    }

    private void applyColorful(StaticColorful colorful) {
        // Null means nothing to send. Resetting to null after sending makes each value go out
        // once, and the observer's null call for that reset returns here.
        if (colorful == null) {
            return;
        }
        sendStaticColor(colorful, false);
        this.viewModel.colorfulToSend.setValue(null);
    }

    private void onNavigateBack(View view) {
        finish();
    }

    /**
     * Copies only ArrayList, Integer and String values and drops every other type. Any ArrayList
     * is stored as a string list without checking its elements.
     */
    private static void copyBundleExtras(Intent intent, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof ArrayList) {
                //noinspection unchecked
                intent.putStringArrayListExtra(key, (ArrayList<String>) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StaticColorful colorful = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_colorful_setting);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ActivityBackground));
        String action = getIntent().getAction();
        // Read before the action check, so it is set even when the activity finishes early.
        this.beadsCount = getIntent().getIntExtra("beadsCount", 0);
        if (!checkAction(action)) {
            finish();
            return;
        }
        // "create" builds a fresh StaticColorful with optional preset colors, and "edit" takes the
        // one passed as "bean".
        switch (action) {
            case "create": {
                boolean isGradient = this.getIntent().getBooleanExtra("isGradient", false);
                ArrayList<StaticColorfulColor> colors = this.getIntent().getParcelableArrayListExtra("colors");
                colorful = new StaticColorful(isGradient);
                if (colors != null) {
                    colorful.setColors(colors);
                }
                break;
            }
            case "edit":
                colorful = getIntent().getParcelableExtra("bean");
                break;
            default:
                Toast.makeText(this, "Unknow action: " + action, 0).show();
                finish();
                break;
        }
        // The views must be found before bindViewModel, which uses them.
        findViews();
        // Setup ViewModel
        StaticColorfulViewModel.Factory factory = new StaticColorfulViewModel.Factory(
                colorful,
                this.beadsCount
        );
        // After a configuration change ViewModelProvider returns the stored instance, so the
        // factory's colorful only seeds the first creation.
        ViewModelProvider provider = new ViewModelProvider(this.getViewModelStore(), factory);
        this.viewModel = provider.get(StaticColorfulViewModel.class);
        bindViewModel();
    }
}
