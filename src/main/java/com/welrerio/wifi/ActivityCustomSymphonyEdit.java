/*
 * Edits a symphony Scene whose steps are the DeviceInfo2 objects in scene.getDevices(). Each
 * step's mode is the effect id, its version is the speed (0 to 100), its brightness is the
 * foreground colour and its saturation is the background colour. selectedStep ties the list to the
 * controls: selectStep marks the row, and showStep copies that step into the spinner, speed bar
 * and wheel, while each control's listener writes back into currentStep(). refreshSteps rebuilds
 * the list text from the scene after changes that show in it, and save checks the name and steps
 * before handing the scene to SymphonyHelper.
 */
package com.welrerio.wifi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.christmas.SymphonyHelper;
import app.scene2.DeviceInfo2;
import app.scene2.Scene;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBNewSymphonyDeviceInfo;
import com.welrerio.wifi.Model.SymphonyEffect;
import com.welrerio.wifi.view.HSVColorWheel;

import java.util.ArrayList;

/**
 * Editor of a custom symphony: a list of up to 32 steps, each an effect with a speed, a
 * foreground and a background colour. Opened with "modeUniID" to edit a saved symphony, without
 * it to create one; on save it returns RESULT_OK with the symphony's "modeUniID".
 */
public class ActivityCustomSymphonyEdit extends ActivityCMDBase {
    private static final int MAX_STEPS = 32;
    private Scene scene;
    private EditText nameText;
    private ListView stepList;
    private Spinner effectSpinner;
    private SeekBar speedBar;
    private HSVColorWheel colorWheel;
    private RadioGroup colorTarget;
    private ArrayAdapter<String> stepAdapter;
    /**
     * Backs stepAdapter; refreshSteps clears and refills this same list, so the adapter keeps
     * seeing it.
     */
    private final ArrayList<String> stepTexts = new ArrayList<>();
    private ArrayList<SymphonyEffect> effects;
    /**
     * Index into scene.getDevices(); -1 means no step is selected, and currentStep() then returns
     * null.
     */
    private int selectedStep = -1;
    /**
     * True while showStep moves the spinner, so the spinner listener skips its write.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_symphony_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String modeUniID = getIntent().getStringExtra("modeUniID");
        if (modeUniID != null) {
            this.scene = SymphonyHelper.loadSymphony(this, modeUniID);
        }
        if (this.scene == null) {
            // The newer symphony controllers list their own custom modes (flag true).
            boolean newSymphony = false;
            // One newer-symphony device among the targets is enough to set the flag.
            for (BaseDeviceInfo device : getDevices()) {
                if (device instanceof RGBNewSymphonyDeviceInfo) {
                    newSymphony = true;
                }
            }
            this.scene = SymphonyHelper.createSymphony(getString(R.string.tabs_custom_symphony_default_name), newSymphony);
        }
        this.effects = SymphonyHelper.getEffects();
        ArrayList<String> effectNames = new ArrayList<>();
        for (SymphonyEffect effect : this.effects) {
            // Spinner labels follow getEffects() order as "id. name", so a spinner position
            // indexes the effects list directly.
            effectNames.add(effect.effectId + ". " + effect.name);
        }

        this.nameText = findViewById(R.id.a_symphony_edit_name);
        this.nameText.setText(this.scene.getName());
        this.stepList = findViewById(R.id.a_symphony_edit_steps);
        this.stepAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, this.stepTexts);
        this.stepList.setAdapter(this.stepAdapter);
        // Single choice with the activated row layout keeps the selected step highlighted after
        // setItemChecked.
        this.stepList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.stepList.setOnItemClickListener((parent, view, position, id) -> selectStep(position));

        this.effectSpinner = findViewById(R.id.a_symphony_edit_effect);
        this.effectSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, effectNames));
        this.effectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo2 step = currentStep();
                if (step != null && !ActivityCustomSymphonyEdit.this.loading) {
                    // The spinner position maps back to an effect id through the same effects
                    // list; refreshSteps then shows the new effect name in the list.
                    step.setMode(ActivityCustomSymphonyEdit.this.effects.get(position).effectId);
                    refreshSteps();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.speedBar = findViewById(R.id.a_symphony_edit_speed);
        this.speedBar.setMax(100);
        this.speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DeviceInfo2 step = currentStep();
                // Only user drags write the speed, so showStep's setProgress never changes a step.
                if (step != null && fromUser) {
                    step.setVersion(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The list text, which includes the speed, is rebuilt once per drag, when the
                // finger lifts.
                refreshSteps();
            }
        });
        // The wheel colours the foreground or the background of the selected step.
        this.colorTarget = findViewById(R.id.a_symphony_edit_color_target);
        this.colorTarget.check(R.id.a_symphony_edit_fore);
        // Switching between foreground and background reloads the wheel with the other colour of
        // the same step.
        this.colorTarget.setOnCheckedChangeListener((group, checkedId) -> showStep());
        this.colorWheel = findViewById(R.id.a_symphony_edit_wheel);
        this.colorWheel.setListener((color, fromTouch) -> {
            DeviceInfo2 step = currentStep();
            if (step == null) {
                return;
            }
            // Background goes into saturation and foreground into brightness, the same fields
            // showStep reads back.
            if (this.colorTarget.getCheckedRadioButtonId() == R.id.a_symphony_edit_back) {
                step.setSaturation(color);
            } else {
                step.setBrightness(color);
            }
            if (fromTouch) {
                refreshSteps();
            }
        });
        findViewById(R.id.a_symphony_edit_add).setOnClickListener(v -> addStep());
        findViewById(R.id.a_symphony_edit_delete).setOnClickListener(v -> deleteStep());
        findViewById(R.id.a_symphony_edit_preview).setOnClickListener(v -> sendScene(this.scene));
        findViewById(R.id.a_symphony_edit_save).setOnClickListener(v -> save());
        refreshSteps();
        if (!this.scene.getDevices().isEmpty()) {
            selectStep(0);
        }
    }

    private DeviceInfo2 currentStep() {
        // This also covers an index left past the end after steps were removed.
        if (this.selectedStep < 0 || this.selectedStep >= this.scene.getDevices().size()) {
            return null;
        }
        return this.scene.getDevices().get(this.selectedStep);
    }

    private void selectStep(int position) {
        this.selectedStep = position;
        // The row is marked before showStep, so the list highlight and the controls show the same
        // step.
        this.stepList.setItemChecked(position, true);
        showStep();
    }

    /** Puts the selected step's values into the controls. */
    private void showStep() {
        DeviceInfo2 step = currentStep();
        if (step == null) {
            return;
        }
        this.loading = true;
        for (int i = 0; i < this.effects.size(); i++) {
            // A mode not found among the effects leaves the spinner where it was.
            if (this.effects.get(i).effectId == step.getMode()) {
                this.effectSpinner.setSelection(i);
            }
        }
        this.loading = false;
        this.speedBar.setProgress(step.getVersion());
        boolean back = this.colorTarget.getCheckedRadioButtonId() == R.id.a_symphony_edit_back;
        this.colorWheel.setColor(back ? step.getSaturation() : step.getBrightness());
    }

    private void refreshSteps() {
        this.stepTexts.clear();
        int n = 1;
        for (DeviceInfo2 step : this.scene.getDevices()) {
            SymphonyEffect effect = SymphonyHelper.getEffect(step.getMode());
            // An effect id unknown to SymphonyHelper is listed by its number.
            String name = effect == null ? String.valueOf(step.getMode()) : effect.name;
            // Rows are numbered from 1: the number, the effect name, two spaces, then the speed
            // label and the speed.
            this.stepTexts.add(n++ + ". " + name + "  " + getString(R.string.txt_speed) + step.getVersion());
        }
        this.stepAdapter.notifyDataSetChanged();
    }

    private void addStep() {
        // A scene with 32 steps takes no more, and a toast tells the user why.
        if (this.scene.getDevices().size() >= MAX_STEPS) {
            showToastRes(R.string.tabs_custom_symphony_full);
            return;
        }
        DeviceInfo2 step = new DeviceInfo2(true);
        // A new step starts with the first listed effect (id 1 if the list is empty), speed 50,
        // red on black.
        step.setMode(this.effects.isEmpty() ? 1 : this.effects.get(0).effectId);
        step.setVersion(50);
        step.setBrightness(Color.RED);
        step.setSaturation(Color.BLACK);
        // The step's name holds the scene id, which links the step to its symphony.
        step.setName(this.scene.getId());
        this.scene.getDevices().add(step);
        refreshSteps();
        // The new step is always last, and it is selected at once so the controls edit it.
        selectStep(this.scene.getDevices().size() - 1);
    }

    private void deleteStep() {
        if (currentStep() == null) {
            return;
        }
        this.scene.getDevices().remove(this.selectedStep);
        // The selection keeps its position or moves to the new last step. Removing index 2 of 3
        // leaves 2 steps and selects index 1; removing the only step gives -1, and nothing is
        // selected.
        this.selectedStep = Math.min(this.selectedStep, this.scene.getDevices().size() - 1);
        refreshSteps();
        if (this.selectedStep >= 0) {
            selectStep(this.selectedStep);
        }
    }

    private void save() {
        String name = this.nameText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToastRes(R.string.tabs_custom_mode_name_empty);
            return;
        }
        // An unnamed or stepless symphony is refused before anything is written; the name is set
        // only after both checks pass.
        if (this.scene.getDevices().isEmpty()) {
            showToastRes(R.string.tabs_custom_symphony_no_step);
            return;
        }
        this.scene.setName(name);
        SymphonyHelper.saveSymphony(this.scene, this);
        Intent result = new Intent();
        // The id is read after saveSymphony, so the caller gets the id the stored symphony
        // carries.
        result.putExtra("modeUniID", this.scene.getId());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
