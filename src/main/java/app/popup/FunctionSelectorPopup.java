/*
 * Shows a full-screen list for picking one item, with optional brightness and speed sliders, and
 * on confirm passes the chosen item and the speed to onConfirm. The caller's list is used
 * directly, so its checked flags are changed in place. The first entry starts checked and
 * selected. Before the callback, the brightness percentage is written into the selected item's
 * order field, and the speed is sent as a fraction of 100.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;

import app.ui.list.SingleItemPickerAdapter;

import java.util.ArrayList;

public abstract class FunctionSelectorPopup extends BasePopup {

    private PopupWindow popupWindow;
    /**
     * Passed to the adapter; the tap handler below still keeps only one item checked.
     */
    private boolean multiSelect;

    private TextView speedValueText;
    private SeekBar speedSeekBar;
    private TextView lightValueText;
    private SeekBar lightSeekBar;
    /**
     * Replaced by the caller's list when one is given. A null list leaves this list empty, and
     * confirm then returns without a callback.
     */
    private ArrayList<ListValueItem> items = new ArrayList<>();
    private SingleItemPickerAdapter adapter;
    private ListValueItem selectedItem;
    private LinearLayout lightLayout;
    private LinearLayout speedLayout;

    public FunctionSelectorPopup(Context context, ArrayList<ListValueItem> items,
                                 boolean multiSelect, boolean isSupportLight, boolean isSupportSpeed) {
        super(context);
        if (items != null)
            this.items = items;
        this.multiSelect = multiSelect;

        // Inflation and initViews come after the fields are set, because initViews preselects from
        // items and builds the adapter with multiSelect.
        inflateContent(R.layout.pop_mode_seletor_function);
        initViews();
        if (isSupportLight) {
            lightLayout.setVisibility(View.VISIBLE);
            lightSeekBar.setVisibility(View.VISIBLE);
        } else {
            lightLayout.setVisibility(View.GONE);
            lightSeekBar.setVisibility(View.GONE);
        }
        if (isSupportSpeed) {
            speedLayout.setVisibility(View.VISIBLE);
            speedSeekBar.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
            speedSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves multiSelect false and the speed row as the layout defines it; confirm still reads
     * speed from its bar.
     */
    public FunctionSelectorPopup(Context context, ArrayList<ListValueItem> items, boolean isSupportLight) {
        super(context);
        if (items != null)
            this.items = items;

        inflateContent(R.layout.pop_mode_seletor_function);
        initViews();
        if (isSupportLight) {
            lightLayout.setVisibility(View.VISIBLE);
            lightSeekBar.setVisibility(View.VISIBLE);
        } else {
            lightLayout.setVisibility(View.GONE);
            lightSeekBar.setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pop_mode_seletor_function_btnConfirm) {
                // Dismisses before the null check, so with nothing selected the popup closes and
                // onConfirm is not called.
                dismiss();
                if (selectedItem == null)
                    return;
                // Progress 75 gives speed 0.75. Brightness is stored unscaled, so progress 60 sets
                // order to 60, overwriting whatever order the item held.
                float speed = FunctionSelectorPopup.this.speedSeekBar.getProgress() / 100.0f;
                selectedItem.order = FunctionSelectorPopup.this.lightSeekBar.getProgress();
                onConfirm(selectedItem, speed);
            } else if (v.getId() == R.id.pop_mode_seletor_function_btnCancel) {
                dismiss();
            }
        }
    };

    private void initViews() {
        ListView listView = (ListView) getContentView()
                .findViewById(R.id.pop_mode_seletor_function_listView);
        speedSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_mode_seletor_function_seekBarSpeed);
        speedValueText = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_function_tvSpeedValue);
        lightLayout = getContentView().findViewById(R.id.ll_light);
        speedLayout = getContentView().findViewById(R.id.ll_speed);
        lightValueText = getContentView().findViewById(R.id.tv_light);
        lightSeekBar = getContentView().findViewById(R.id.sb_light);
        TextView btnCancel = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_function_btnCancel);
        TextView btnConfirm = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_function_btnConfirm);

        btnConfirm.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedValueText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lightValueText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Preselects the first entry so confirm has an item even if the user never taps the list.
        // Check flags already set on the other entries are left as they are.
        if (items.size() > 0) {
            items.get(0).setChecked(true);
            selectedItem = items.get(0);
        }
        adapter = new SingleItemPickerAdapter(getContext(), items, multiSelect);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this::onItemSelected);
    }

    /**
     * Clears every flag before checking the tapped item, so one item stays checked. position
     * indexes items directly, which matches the rows because the adapter was built on the same
     * list.
     */
    private void onItemSelected(AdapterView parent, View view, int position, long id) {
        for (ListValueItem item : items) {
            item.setChecked(false);
        }
        selectedItem = items.get(position);
        selectedItem.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public abstract void onConfirm(ListValueItem selectedValue, float speed);

    /**
     * Full screen and focusable, over a black backdrop at alpha 200. Each call builds a new
     * window, and dismiss closes only the latest one.
     */
    @Override
    public void show2(View root) {
        popupWindow = new PopupWindow(getContentView(),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(root, Gravity.CENTER,0,0);
    }
}
