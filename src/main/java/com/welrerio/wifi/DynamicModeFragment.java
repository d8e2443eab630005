/*
 * Drives a screen with three tabs of lighting modes: a preset list, a list of saved custom scene
 * groups, and a candle panel whose tab is shown only when the tab activity reports isAllOn.
 * Picking a preset, or releasing the speed or brightness bar, goes through applyMode, which sends
 * either a speed-scaled preset or one that also carries brightness, depending on isAllOn. Custom
 * modes are loaded from CustomModeRepository into customModes, edited in ActivityCustomMode, and
 * read again when that activity returns OK. Candle settings are restored from and saved to
 * AppPrefs, and the send button turns them into one sendModeParams call.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.enums.CandleSupportedType;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.view.SegmentedGroup;

import java.util.ArrayList;

import app.christmas.CustomModeRepository;
import app.popup.ActionSheetPopup;
import app.scene2.SceneGroup;
import app.ui.list.CustomModeAdapter;
import app.ui.list.ThemedListAdapter;
import app.util.AppPrefs;

/**
 * The fragment is its own seek bar listener only for the four candle bars; the speed and
 * brightness bars get their own anonymous listeners in initViews.
 */
public class DynamicModeFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    private LinearLayout rootLayout;
    private CustomModeAdapter customAdapter;
    private LinearLayout customLayout;
    private LinearLayout functionLayout;
    // 彩灯
    private LinearLayout candleLayout;
    private TextView brightValueText;

    private TextView speedValueText;
    private ArrayList<ListValueItem> functionItems;
    private ThemedListAdapter functionAdapter;
    /**
     * Cleared and refilled in place on load and after the editor returns, and shrunk by the delete
     * action, with customAdapter notified after each change.
     */
    private ArrayList<SceneGroup> customModes = new ArrayList<>();
    // 速度条
    private SeekBar speedBar;
    private SeekBar brightBar;
    private SegmentedGroup modeGroup;

    // 彩灯波幅
    private int amplitudeLevel;// 1稀疏 2轻度 3密集
    // 彩灯颜色模式
    private SeekBar candleBrightnessBar;
    private SeekBar candleSpeedBar;
    private SeekBar candleColorBar;
    private SeekBar candleCctBar;
    private RadioButton rgbRadio;

    /**
     * Wires the candle panel: the colour or CCT switch, the amplitude choice, the four bars
     * restored from AppPrefs, and the send button that reads them all at once.
     */
    private void initCandleViews(View view) {
        RadioGroup amplitudeGroup = (RadioGroup) view.findViewById(R.id.rg_amplitude);
        candleBrightnessBar = (SeekBar) view.findViewById(R.id.sb_candle_brightness);
        candleSpeedBar = (SeekBar) view.findViewById(R.id.sb_candle_speed);
        candleColorBar = (SeekBar) view.findViewById(R.id.sb_candle_color);
        candleCctBar = (SeekBar) view.findViewById(R.id.sb_candle_cct);

        RadioGroup candleGroup = (RadioGroup) view.findViewById(R.id.rg_candle);
        rgbRadio = (RadioButton) view.findViewById(R.id.rd_candle_rgb);

        // Only one of the hue and CCT bars is visible at a time, matching the checked radio.
        candleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rd_candle_rgb) {
                // 颜色
                candleColorBar.setVisibility(View.VISIBLE);
                candleCctBar.setVisibility(View.GONE);
            } else if (checkedId == R.id.rd_candle_cct) {
                candleColorBar.setVisibility(View.GONE);
                candleCctBar.setVisibility(View.VISIBLE);
            }
        });

        //判断是否支持冷暖
        boolean needRemove = false;
        // The colour or CCT choice is hidden as soon as one device is not RGB_CCT; with no devices
        // the loop never runs and the choice stays visible.
        for (BaseDeviceInfo info : getTabActivity().getDevices()) {
            if (info.getCandleSupportedType() != CandleSupportedType.CANDLE_SUPPORTED_TYPE_RGB_CCT) {
                needRemove = true;
                break;
            }
        }
        if (needRemove) {
            candleGroup.setVisibility(View.GONE);
        }

        // With the choice hidden nothing else unchecks RGB, so the send button takes the RGB
        // branch; when this changes the check it also fires the listener above and shows the hue
        // bar.
        rgbRadio.setChecked(true);

        // Attached before the saved value is restored below, so checking the restored button also
        // sets amplitudeLevel and writes the same value back to AppPrefs, whenever that check
        // changes the selection.
        amplitudeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rd_low) {
                amplitudeLevel = 1;
            } else if (checkedId == R.id.rd_mid) {
                amplitudeLevel = 2;
            } else if (checkedId == R.id.rd_high) {
                amplitudeLevel = 3;
            }

            AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_AMPLITUDE", amplitudeLevel);
        });
        // A missing preference gives 2 and selects the middle button; a stored value outside 1 to
        // 3 checks no button here.
        switch (AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_AMPLITUDE", 2)) {
            case 1:
                ((RadioButton) view.findViewById(R.id.rd_low)).setChecked(true);
                break;
            case 2:
                ((RadioButton) view.findViewById(R.id.rd_mid)).setChecked(true);
                break;
            case 3:
                ((RadioButton) view.findViewById(R.id.rd_high)).setChecked(true);
                break;
        }

        // All four bars share this fragment's listener, whose onStopTrackingTouch saves the
        // released bar; the setProgress calls below save nothing because onProgressChanged is
        // empty.
        candleBrightnessBar.setOnSeekBarChangeListener(this);
        candleSpeedBar.setOnSeekBarChangeListener(this);
        candleColorBar.setOnSeekBarChangeListener(this);
        candleCctBar.setOnSeekBarChangeListener(this);

        candleBrightnessBar.setProgress(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_BRIGHTNESS", 50));
        candleSpeedBar.setProgress(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_SPEED", 15));
        candleColorBar.setProgress(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_RGB", 180));
        candleCctBar.setProgress(AppPrefs.getInstance().getInt("SAVE_CANDLE_MODE_CCT", 50));

        view.findViewById(R.id.btn_send).setOnClickListener(v -> {
            // rgbRadio alone picks the branch, whether or not the colour or CCT group is visible.
            if (rgbRadio.isChecked()) {
                // RGB
                float[] hsv = {(359 - candleColorBar.getProgress()), 1.0F, 1.0F};
                int color = Color.HSVToColor(hsv);

                // Speed is inverted as 31 minus the bar value, so the default 15 sends 16 and a
                // bar at 30 sends 1; the CCT branch below uses the same speed and puts the CCT bar
                // value, 100 and 0 in the three colour slots.
                getTabActivity().sendModeParams(true, Color.red(color), Color.green(color), Color.blue(color), 30 - candleSpeedBar.getProgress() + 1, candleBrightnessBar.getProgress(), amplitudeLevel, true);
            } else {
                // CCT
                getTabActivity().sendModeParams(false, candleCctBar.getProgress(), 100, 0, 30 - candleSpeedBar.getProgress() + 1, candleBrightnessBar.getProgress(), amplitudeLevel, true);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All wiring happens here once the view exists; initViews ends by calling initCandleViews.
        initViews(view);
    }

    private void initViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.fragment_layout_root);

        speedValueText = (TextView) view.findViewById(R.id.f_dynamic_tvSpeedValue);
        brightValueText = (TextView) view.findViewById(R.id.f_dynamic_tvBrightValue);
        TextView emptyText = (TextView) view.findViewById(R.id.f_dynamic_tvEmpty);
        modeGroup = (SegmentedGroup) view.findViewById(R.id.f_dynamic_egmentedRadioGroup);
        functionLayout = (LinearLayout) view.findViewById(R.id.f_dynamic_layout_function);
        customLayout = (LinearLayout) view.findViewById(R.id.f_dynamic_layout_custom);
        // 彩灯的布局
        candleLayout = (LinearLayout) view.findViewById(R.id.f_dynamic_layout_candle);
        ListView functionListView = (ListView) view.findViewById(R.id.f_dynamic_listViewFunction);
        ListView customListView = (ListView) view.findViewById(R.id.f_dynamic_listViewCustom);
        speedBar = (SeekBar) view.findViewById(R.id.f_dynamic_seekBarSpeed);
        brightBar = (SeekBar) view.findViewById(R.id.f_dynamic_seekBarBright);
        // Brightness is offered only when isAllOn, the same case in which applyMode reads
        // brightBar.
        if (getTabActivity().isAllOn()) {
            brightBar.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_bright).setVisibility(View.VISIBLE);
        } else {
            brightBar.setVisibility(View.GONE);
            view.findViewById(R.id.ll_bright).setVisibility(View.GONE);
        }
        // The empty text shows while customModes has no entries.
        customListView.setEmptyView(emptyText);
        view.findViewById(R.id.f_dynamic__btnAddCustom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null scene opens the editor to create a new custom mode.
                openCustomEditor(null);
            }
        });
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> onModeTabChanged(group, checkedId));
        // 默认第一个
        RadioButton functionRadio = (RadioButton) view.findViewById(R.id.f_dynamic_radioFunction);
        // Checked after the tab listener is attached, so a change here runs onModeTabChanged,
        // which shows the function layout and hides the other two.
        functionRadio.setChecked(true);
        functionItems = CustomModeRepository.getModeItems(activity);
        functionAdapter = new ThemedListAdapter(activity, functionItems);
        functionListView.setAdapter(functionAdapter);
        customModes.clear();
        customModes.addAll(CustomModeRepository.getAllScenes(activity));
        customAdapter = new CustomModeAdapter(activity, customModes);
        customListView.setAdapter(customAdapter);
        functionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                functionAdapter.setSelectedItem(functionItems.get(position));
                // Speed is sent as a fraction of 100: a bar at 45 sends 0.45.
                applyMode(functionItems.get(position).value, speedBar.getProgress() / 100F, true);
            }
        });
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SceneGroup sceneGroup = customModes.get(position);
                getTabActivity().sendSceneGroup(sceneGroup, true);
                // Clearing the preset highlight means a later speed or brightness release falls
                // back to the first preset.
                functionAdapter.setSelectedItem(null);
            }
        });
        customListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(customModes.get(position));
                // Returning true consumes the long press so the item's click does not also send
                // the scene group.
                return true;
            }
        });
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedValueText.setText(String.valueOf(seekBar.getProgress()) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ListValueItem selectedItem = functionAdapter.getSelectedItem();
                // With no preset selected, for instance after a custom mode ran, the first preset
                // is selected and sent; this needs functionItems to hold at least one item.
                if (selectedItem == null) {
                    // 默认第一个
                    functionAdapter.setSelectedItem(functionItems.get(0));
                    selectedItem = functionItems.get(0);
                }
                applyMode(selectedItem.value, speedBar.getProgress() / 100F, true);
            }
        });
        // Releasing the brightness bar re-sends the selected preset at the current speed;
        // applyMode then reads the new brightness from brightBar.
        brightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightValueText.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ListValueItem selectedItem = functionAdapter.getSelectedItem();
                if (selectedItem == null) {
                    // 默认第一个
                    functionAdapter.setSelectedItem(functionItems.get(0));
                    selectedItem = functionItems.get(0);
                }
                applyMode(selectedItem.value, speedBar.getProgress() / 100F, true);
            }
        });
        // 彩灯
        if (getTabActivity().isAllOn()) {
            // The candle tab is made visible only when isAllOn, but initCandleViews runs either
            // way, so the candle bars are restored even while the tab is hidden.
            view.findViewById(R.id.f_dynamic_radio_candle).setVisibility(View.VISIBLE);
        }
        initCandleViews(view);
    }

    /**
     * For each of the three known tab ids exactly one layout is visible; any other id leaves the
     * layouts as they are.
     */
    private void onModeTabChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.f_dynamic_radioCustomer) {
            customLayout.setVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.GONE);
            candleLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.f_dynamic_radioFunction) {
            functionLayout.setVisibility(View.VISIBLE);
            customLayout.setVisibility(View.GONE);
            candleLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.f_dynamic_radio_candle) {
            // 彩灯
            functionLayout.setVisibility(View.GONE);
            customLayout.setVisibility(View.GONE);
            candleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletion acts at once: the scene is removed from storage by id, then from customModes, then
     * the list is redrawn; value 1 opens the editor on that scene.
     */
    private void showItemMenu(final SceneGroup sceneGroup) {
        ArrayList<ListValueItem> items = new ArrayList<>(2);
        items.add(new ListValueItem(0, getString(R.string.txt_delete)));
        items.add(new ListValueItem(1, getString(R.string.txt_Edit)));
        ActionSheetPopup actionSheet = new ActionSheetPopup(DynamicModeFragment.this.activity) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                switch (item.value) {
                    case 0:
                        CustomModeRepository.deleteScene(DynamicModeFragment.this.activity, sceneGroup.getId());
                        customModes.remove(sceneGroup);
                        customAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        openCustomEditor(sceneGroup);
                        break;
                }
            }
        };
        actionSheet.setItems(items);
        actionSheet.show2(rootLayout);
    }

    /**
     * isAllOn selects the command: without it only the preset value and speed ratio go out; with
     * it brightBar's current value goes out too.
     */
    private void applyMode(int listValue, float speedRate, boolean canOverlay) {
        if (!getTabActivity().isAllOn()) {
            getTabActivity().sendBrightnessFloat(listValue, speedRate, canOverlay);
        } else {
            getTabActivity().sendEffectParams(listValue, speedRate, brightBar.getProgress(), canOverlay);
        }
    }

    /**
     * Request code 10 is the one onActivityResult checks; the device title, type and group MACs
     * travel with the intent, and modeUniID is set only when editing an existing scene.
     */
    private void openCustomEditor(SceneGroup sceneGroup) {
        Intent intent = new Intent(activity, ActivityCustomMode.class);
        if (sceneGroup != null) {
            intent.putExtra("modeUniID", sceneGroup.getId());
        }
        intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", getTabActivity().getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());

        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Only an OK result from the editor reloads; the whole list is read again from
        // CustomModeRepository and the preset highlight is cleared.
        if (requestCode == 10 && responseCode == Activity.RESULT_OK) {
            customModes.clear();
            customModes.addAll(CustomModeRepository.getAllScenes(activity));
            customAdapter.notifyDataSetChanged();
            functionAdapter.setSelectedItem(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_dynamic, null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each candle bar is saved under its own key when released; any other bar reaching here is
        // ignored.
        if (seekBar == candleBrightnessBar) {
            AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_BRIGHTNESS", candleBrightnessBar.getProgress());
        } else if (seekBar == candleSpeedBar) {
            AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_SPEED", candleSpeedBar.getProgress());
        } else if (seekBar == candleColorBar) {
            AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_RGB", candleColorBar.getProgress());
        } else if (seekBar == candleCctBar) {
            AppPrefs.getInstance().saveInt("SAVE_CANDLE_MODE_CCT", candleCctBar.getProgress());
        }
    }
}
