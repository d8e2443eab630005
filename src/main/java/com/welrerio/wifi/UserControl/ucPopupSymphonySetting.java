package com.welrerio.wifi.UserControl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.SymphonyICTypeItem;

import java.io.Serializable;
import java.util.ArrayList;

import app.christmas.SymphonyHelper;
import app.popup.BasePopup;

/**
 * Popup for an addressable controller: the pixel count (1 to the given maximum), the LED chip and
 * the colour order. Subclasses receive the three through onConfirm.
 */
public abstract class ucPopupSymphonySetting extends BasePopup {
    private static final String[] SORT_NAMES = {"RGB", "RBG", "GRB", "GBR", "BRG", "BGR"};

    private final ArrayList<SymphonyICTypeItem> icTypeItems = SymphonyHelper.getBasicIcTypes(2);
    private final int maxCount;
    private int count;
    private TextView countText;
    private Spinner icTypeSpinner;
    private Spinner sortingSpinner;
    private PopupWindow popupWindow;

    /**
     * @param count    the current pixel count
     * @param icType   the current chip code
     * @param sortType the current colour order, 0 to 5
     * @param maxCount the highest pixel count offered
     */
    public ucPopupSymphonySetting(Context context, int count, int icType, int sortType, int maxCount) {
        super(context);
        this.maxCount = Math.max(1, maxCount);
        this.count = Math.max(1, Math.min(count, this.maxCount));
        inflateContent(R.layout.pop_symphony_setting);
        initViews(icType, sortType);
    }

    private void initViews(int icType, int sortType) {
        countText = (TextView) getContentView().findViewById(R.id.pop_symphony_setting_tvCount);
        SeekBar countBar = (SeekBar) getContentView().findViewById(R.id.pop_symphony_setting_sbCount);
        countBar.setMax(maxCount - 1);
        countBar.setProgress(count - 1);
        countText.setText(String.valueOf(count));
        countBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                count = progress + 1;
                countText.setText(String.valueOf(count));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        icTypeSpinner = (Spinner) getContentView().findViewById(R.id.pop_symphony_setting_spIcType);
        ArrayList<String> icNames = new ArrayList<>();
        int icSelection = 0;
        for (int i = 0; i < icTypeItems.size(); i++) {
            icNames.add(icTypeItems.get(i).getName());
            if (icTypeItems.get(i).type == icType) {
                icSelection = i;
            }
        }
        icTypeSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, icNames));
        icTypeSpinner.setSelection(icSelection);

        sortingSpinner = (Spinner) getContentView().findViewById(R.id.pop_symphony_setting_spSorting);
        sortingSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, SORT_NAMES));
        sortingSpinner.setSelection(sortType >= 0 && sortType < SORT_NAMES.length ? sortType : 0);

        TextView btnCancel = (TextView) getContentView().findViewById(R.id.pop_symphony_setting_btnCancel);
        TextView btnConfirm = (TextView) getContentView().findViewById(R.id.pop_symphony_setting_btnConfirm);
        btnCancel.setOnClickListener(v -> dismiss());
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            onConfirm(count, icTypeItems.get(icTypeSpinner.getSelectedItemPosition()), sortingSpinner.getSelectedItemPosition());
        });
    }

    @Override
    public void show2(View view) {
        popupWindow = new PopupWindow(getContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public abstract void onConfirm(int count, SymphonyICTypeItem icTypeItem, int sortType);

    /** A value with its label and, where the list names devices, groups or scenes, their id. */
    public static class ListItemValue implements Serializable {
        public int value;
        private final String name;
        private final String tag;

        public ListItemValue(int value, String name) {
            this(value, name, null);
        }

        public ListItemValue(int value, String name, String tag) {
            this.value = value;
            this.name = name;
            this.tag = tag;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }
    }
}
