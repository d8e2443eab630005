/*
 * Shows two tabs of symphony modes: built-in items from SymphonyHelper.getBuildItems and saved
 * custom scenes from SymphonyHelper.loadSymphonies. A preset pick or a speed bar release sends the
 * preset value with the speed as a fraction of 100, while a custom pick sends the whole scene.
 * Choosing one kind clears the highlight on the other. A long press on a custom scene, or the
 * adapter's callback, opens SymphonyItemMenu, which reaches back into customAdapter,
 * customSymphonies and openCustomEditor. The editor runs under request code 10 and, on an OK
 * result, the list is reloaded and the saved name is shown in a toast.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.view.SegmentedGroup;

import java.util.ArrayList;

import app.christmas.SymphonyHelper;
import app.popup.ActionSheetPopup;
import app.scene2.Scene;
import app.ui.list.SymphonyModeAdapter;
import app.ui.list.ThemedListAdapter;

public class SymphonyModeFragment extends BaseFragment {
    private SegmentedGroup modeGroup;
    private ArrayList<ListValueItem> functionItems;
    private ThemedListAdapter functionAdapter;
    // 功能模式布局
    private LinearLayout functionLayout;
    // 自定义模式布局
    private LinearLayout customLayout;
    // 速度条
    private SeekBar speedBar;
    private LinearLayout rootLayout;
    private TextView speedValueText;


    /**
     * Shared with SymphonyDeleteCallback, which removes a deleted scene from customSymphonies and
     * notifies customAdapter.
     */
    SymphonyModeAdapter customAdapter;
    ArrayList<Scene> customSymphonies = new ArrayList<>();

    private void initViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.fragment_layout_root);

        speedValueText = (TextView) view.findViewById(R.id.f_dynamic_tvSpeedValue);
        TextView emptyText = (TextView) view.findViewById(R.id.f_dynamic_tvEmpty);
        modeGroup = (SegmentedGroup) view.findViewById(R.id.f_dynamic_egmentedRadioGroup);
        functionLayout = (LinearLayout) view.findViewById(R.id.f_dynamic_layout_function);
        customLayout = (LinearLayout) view.findViewById(R.id.f_dynamic_layout_custom);

        ListView functionListView = (ListView) view.findViewById(R.id.f_dynamic_listViewFunction);
        ListView customListView = (ListView) view.findViewById(R.id.f_dynamic_listViewCustom);
        speedBar = (SeekBar) view.findViewById(R.id.f_dynamic_seekBarSpeed);


        customListView.setEmptyView(emptyText);
        view.findViewById(R.id.f_dynamic__btnAddCustom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomEditor(null);
            }
        });
        // Besides switching layouts, each branch refreshes the adapter of the tab it shows.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.f_dynamic_radioCustomer) {
                    customLayout.setVisibility(View.VISIBLE);
                    functionLayout.setVisibility(View.GONE);
                    customAdapter.notifyDataSetChanged();

                } else if (checkedId == R.id.f_dynamic_radioFunction) {
                    functionLayout.setVisibility(View.VISIBLE);
                    customLayout.setVisibility(View.GONE);
                    functionAdapter.notifyDataSetChanged();
                }
            }
        });
        functionItems = SymphonyHelper.getBuildItems(activity);
        functionAdapter = new ThemedListAdapter(activity, functionItems);
        functionListView.setAdapter(functionAdapter);
        // 默认第一个
        RadioButton functionRadio = (RadioButton) view.findViewById(R.id.f_dynamic_radioFunction);
        // Checked only after functionAdapter exists, because this check fires the function branch
        // of the tab listener, which calls its notifyDataSetChanged; customAdapter is built only
        // further down.
        functionRadio.setChecked(true);

        customSymphonies.clear();
        customSymphonies.addAll(SymphonyHelper.loadSymphonies(false));
        // The adapter gets a callback that opens the same menu as the long press below.
        customAdapter = new SymphonyModeAdapter(activity,customSymphonies,scene -> showItemMenu(scene));
        customListView.setAdapter(customAdapter);
        functionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                functionAdapter.setSelectedItem(functionItems.get(position));
                applyFunctionMode(functionItems.get(position).value, speedBar.getProgress() / 100F, true);
                // Clearing the custom highlight leaves only the preset marked.
                customAdapter.setSelectedMode(null);
            }
        });
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Scene symphonyMode = customSymphonies.get(position);
                // The custom highlight is set and the preset highlight is cleared below, so a
                // later speed release falls back to the first preset.
                customAdapter.setSelectedMode(symphonyMode);

                getTabActivity().sendScene(symphonyMode);
                functionAdapter.setSelectedItem(null);
                customAdapter.notifyDataSetChanged();


            }
        });
        customListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(customSymphonies.get(position));
                // Returning true consumes the long press so the item's click does not also send
                // the scene.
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
                // With no preset selected, the first one is selected and sent; this needs
                // functionItems to hold at least one item.
                if (selectedItem == null) {
                    // 默认第一个
                    functionAdapter.setSelectedItem(functionItems.get(0));
                    selectedItem = functionItems.get(0);
                }
                applyFunctionMode(selectedItem.value, speedBar.getProgress() / 100F, true);
            }
        });


    }

    /**
     * SymphonyItemMenu.onItemSelected reads value 0 as delete and value 1 as edit.
     */
    private void showItemMenu(final Scene mode) {
        ArrayList<ListValueItem> items = new ArrayList<>(2);
        items.add(new ListValueItem(0, getString(R.string.txt_delete)));
        items.add(new ListValueItem(1, getString(R.string.txt_Edit)));
        ActionSheetPopup actionSheet = new SymphonyItemMenu(SymphonyModeFragment.this, SymphonyModeFragment.this.activity, mode);
        actionSheet.setItems(items);
        actionSheet.show2(rootLayout);
    }

    private void applyFunctionMode(int listValue, float speedRate, boolean canOverlay) {
        // No brightness is sent on this screen; every preset goes through sendBrightnessFloat.
        getTabActivity().sendBrightnessFloat(listValue, speedRate, canOverlay);
    }

    /**
     * SymphonyItemMenu calls this for edit; a null mode opens the editor for a new scene without
     * modeUniID.
     */
    final void openCustomEditor(Scene customMode) {
        Intent intent = new Intent(activity, ActivityCustomSymphonyEdit.class);
        if (customMode != null)
            intent.putExtra("modeUniID", customMode.getId());
        intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", getTabActivity().getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // On OK the list is reloaded and the preset highlight cleared, then the id returned under
        // modeUniID is looked up and, if a scene is found, a toast shows its name followed by
        // Saved.
        if (requestCode == 10 && responseCode == Activity.RESULT_OK) {
            customSymphonies.clear();
            customSymphonies.addAll(SymphonyHelper.loadSymphonies(false));
            customAdapter.notifyDataSetChanged();
            functionAdapter.setSelectedItem(null);
            String id = intent.getStringExtra("modeUniID");
            Scene mode = SymphonyHelper.loadSymphony(getContext(), id);
            if (mode != null) {
                Toast.makeText(self.getActivity(), "'" + mode.getName() + "' Saved", Toast.LENGTH_SHORT).show();
            }


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_dynamic, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
