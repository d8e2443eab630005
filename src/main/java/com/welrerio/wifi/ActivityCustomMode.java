/*
 * Edits one custom mode held in a SceneGroup. onCreate loads the group by the passed id or builds
 * a default one, fills the 16-cell strip from the items with ids 1 to 16, and wires the strip,
 * wheel, kind buttons and speed bar to write into the strip or the group. The colours live only in
 * the strip view until collectGroup turns the non-empty cells into items, and both preview and
 * save go through it. save then checks the input, writes the group, replaces its stored colour
 * items and returns the id.
 */
package com.welrerio.wifi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.christmas.CustomModeDao;
import app.christmas.CustomModeRepository;
import app.christmas.ModeColorItemDao;
import app.scene2.SceneGroup;
import app.scene2.SceneItem2;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.view.Color16View;
import com.welrerio.wifi.view.HSVColorWheel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Editor of a custom mode: up to 16 colours, the change kind (gradual, jump, strobe) and the
 * speed. Opened with "modeUniID" to edit a saved mode, without it to create one; on save it
 * returns RESULT_OK with the mode's "modeUniID".
 */
public class ActivityCustomMode extends ActivityCMDBase {
    private SceneGroup sceneGroup;
    private EditText nameText;
    private Color16View colorView;
    private HSVColorWheel colorWheel;
    private TextView speedText;
    /**
     * Strip cell, 0 to 15, that the wheel and the clear button act on; it starts at the first
     * cell.
     */
    private int selectedCell = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_mode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String modeUniID = getIntent().getStringExtra("modeUniID");
        if (modeUniID != null) {
            // An unknown id leaves the group null, so the default group below is used and saving
            // creates a new mode.
            this.sceneGroup = CustomModeRepository.getSceneById(this, modeUniID);
        }
        if (this.sceneGroup == null) {
            this.sceneGroup = CustomModeRepository.createDefaultScene(getString(R.string.tabs_custom_mode_default_name));
        }
        this.nameText = findViewById(R.id.a_custom_mode_name);
        this.nameText.setText(this.sceneGroup.getName());
        this.colorView = findViewById(R.id.a_custom_mode_colors);
        for (int i = 0; i < 16; i++) {
            // Cell i holds the item with id i + 1; a cell with no item shows as 0, the value
            // collectGroup treats as empty.
            SceneItem2 item = this.sceneGroup.findItemById(i + 1);
            this.colorView.setColor(i, item == null ? 0 : item.getValue());
        }
        // A touch on the strip picks the cell the wheel then colours.
        this.colorView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && v.getWidth() > 0) {
                // The cell is the lift point's share of the width times 16, clamped to 0..15. On a
                // 320 px strip, a lift at x = 100 gives 1600 / 320 = 5; a lift at the right edge
                // gives 16 and is clamped to 15. Returning true keeps every touch for this
                // listener.
                this.selectedCell = Math.max(0, Math.min(15, (int) (event.getX() * 16 / v.getWidth())));
                this.colorWheel.setColor(this.colorView.getColors()[this.selectedCell]);
            }
            return true;
        });
        this.colorWheel = findViewById(R.id.a_custom_mode_wheel);
        // The wheel writes only the strip; the group takes the colours when collectGroup runs.
        this.colorWheel.setListener((color, fromTouch) -> this.colorView.setColor(this.selectedCell, color));
        // Clearing stores 0, so the cell is left out of the saved items.
        findViewById(R.id.a_custom_mode_clear).setOnClickListener(v -> this.colorView.setColor(this.selectedCell, 0));

        RadioGroup kindGroup = findViewById(R.id.a_custom_mode_kind);
        int index = this.sceneGroup.getIndex();
        // Any stored index other than the second or third kind shows as gradual. The check is made
        // before the listener is attached, so loading does not write the index back.
        kindGroup.check(index == CustomModeRepository.kindSecond ? R.id.a_custom_mode_kind_jump
                : index == CustomModeRepository.kindThird ? R.id.a_custom_mode_kind_strobe : R.id.a_custom_mode_kind_gradual);
        kindGroup.setOnCheckedChangeListener((group, checkedId) -> this.sceneGroup.setIndex(
                checkedId == R.id.a_custom_mode_kind_jump ? CustomModeRepository.kindSecond
                        : checkedId == R.id.a_custom_mode_kind_strobe ? CustomModeRepository.kindThird : CustomModeRepository.kindFirst));

        // The speed is kept in the group's type, shown plus one as the list shows it.
        this.speedText = findViewById(R.id.a_custom_mode_speed_value);
        SeekBar speedBar = findViewById(R.id.a_custom_mode_speed);
        speedBar.setMax(30);
        // This is set before the listener is attached, so a stored type above 30 is clamped only
        // on screen (45 shows as 31) and stays in the group until the bar moves.
        speedBar.setProgress(Math.max(0, Math.min(30, this.sceneGroup.getType())));
        showSpeed(speedBar.getProgress());
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, by drag or not, goes straight into the group's type.
                ActivityCustomMode.this.sceneGroup.setType(progress);
                showSpeed(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Preview sends the collected group without saving it, though collectGroup has already
        // replaced the group's items in memory.
        findViewById(R.id.a_custom_mode_preview).setOnClickListener(v -> sendSchedulePack(collectGroup(), true));
        findViewById(R.id.a_custom_mode_save).setOnClickListener(v -> save());
    }

    private void showSpeed(int progress) {
        this.speedText.setText(getString(R.string.txt_speed) + (progress + 1));
    }

    /** The group with its items rebuilt from the strip; empty cells are left out. */
    private SceneGroup collectGroup() {
        ArrayList<SceneItem2> items = new ArrayList<>();
        int[] colors = this.colorView.getColors();
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] != 0) {
                // Items keep their cell's place. With only cells 0 and 3 coloured, the items get
                // ids 1 and 4, so reopening puts them back in the same cells.
                items.add(CustomModeRepository.createColorItem(colors[i], i + 1, this.sceneGroup.getId()));
            }
        }
        this.sceneGroup.setItems(items);
        return this.sceneGroup;
    }

    private void save() {
        String name = this.nameText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToastRes(R.string.tabs_custom_mode_name_empty);
            return;
        }
        this.sceneGroup.setName(name);
        SceneGroup group = collectGroup();
        // A mode with every cell empty is refused, though the trimmed name has already been set on
        // the group.
        if (group.getItems().isEmpty()) {
            showToastRes(R.string.tabs_custom_mode_no_color);
            return;
        }
        if (group.getCreateDate() == null) {
            // Only a new group gets a creation date; an edited one keeps its first date.
            group.setCreateDate(new Date());
        }
        CustomModeDao.getInstance().save(group);
        // Old colour items of this group are deleted before the new set is saved, so a cell
        // cleared since the last save leaves no stale item behind.
        ModeColorItemDao.getInstance().deleteByMaster(group.getId());
        ModeColorItemDao.getInstance().saveAll(group.getItems());
        Intent result = new Intent();
        result.putExtra("modeUniID", group.getId());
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
