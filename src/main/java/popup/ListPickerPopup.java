/*
 * Builds its whole view tree in code: a white padded column holding the item list, two sliders and
 * a cancel button. show() wraps that column in a full-screen, focusable PopupWindow and dismiss()
 * closes it; tapping a row reads the sliders, closes the window and only then reports to the
 * subclass. Both sliders always exist even when hidden, so pick can read them unconditionally.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;

import java.util.ArrayList;
import java.util.List;

import app.popup.BasePopup;

/**
 * A list of modes to pick one from, with a brightness slider (0..100 %) and, for effects that run
 * at a speed, a speed slider (0..100) whose value is handed over in the picked item's order.
 * Picking a row closes the popup and calls onItemPicked with the brightness as 0..1.
 */
public abstract class ListPickerPopup extends BasePopup {
    private final List<ListValueItem> items;
    private final boolean showSpeed;
    private final SeekBar brightnessBar;
    private final SeekBar speedBar;

    /** Brightness slider shown; speed slider shown when showSpeed. */
    public ListPickerPopup(Context context, List<ListValueItem> items, boolean showSpeed) {
        this(context, items, showSpeed, false, true);
    }

    /**
     * @param showChecked marks the rows whose item is checked
     * @param showBrightness without it the brightness is always 1
     */
    public ListPickerPopup(Context context, List<ListValueItem> items, boolean showSpeed, boolean showChecked, boolean showBrightness) {
        super(context);
        this.items = items;
        this.showSpeed = showSpeed;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels; at density 2.0 that is 32 px on every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        ListView listView = new ListView(context);
        List<String> labels = new ArrayList<>(items.size());
        for (ListValueItem item : items) {
            // Labels are built once here, so check marks reflect the items' state at construction
            // and do not follow later changes.
            labels.add((showChecked && item.checked ? "\u2713 " : "") + item.label);
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        // The click position indexes items directly, which holds because labels has one entry per
        // item in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> pick(position));
        // Height 0 with weight 1 lets the list take whatever height the sliders and button leave,
        // instead of pushing them off screen.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        brightnessBar = addSlider(content, R.string.str_Brightness, showBrightness);
        speedBar = addSlider(content, R.string.speed, showSpeed);

        Button cancel = new Button(context);
        cancel.setText(R.string.str_cancel);
        cancel.setOnClickListener(v -> dismiss());
        content.addView(cancel);
        setContent(content);
    }

    private static SeekBar addSlider(LinearLayout content, int titleRes, boolean shown) {
        Context context = content.getContext();
        TextView title = new TextView(context);
        title.setText(titleRes);
        SeekBar bar = new SeekBar(context);
        bar.setMax(100);
        // Defaults: speed starts at the middle (50), brightness at full (100).
        bar.setProgress(titleRes == R.string.speed ? 50 : 100);
        // A hidden bar is still built and returned but never attached, so the user cannot move it
        // from its default.
        if (shown) {
            content.addView(title);
            content.addView(bar);
        }
        return bar;
    }

    /**
     * Set once by the constructor; the same view is reused by every show() call.
     */
    private View contentView;
    /**
     * Null until the first show(), which makes dismiss() a no-op before then.
     */
    private PopupWindow window;

    private void setContent(View view) {
        contentView = view;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    private void pick(int position) {
        ListValueItem item = items.get(position);
        if (showSpeed) {
            // The speed is written into the caller's own item object, overwriting its order field;
            // with the speed slider hidden the field keeps its old value.
            item.order = speedBar.getProgress();
        }
        // Closing first means onItemPicked runs with the popup already gone.
        dismiss();
        // Integer progress becomes a fraction, for example 40 turns into 0.4f and 100 into 1.0f.
        onItemPicked(item, brightnessBar.getProgress() / 100f);
    }

    @Override
    public void show(View parentView) {
        // Each show() makes a new full-screen window; passing true makes it focusable so it takes
        // key and touch input.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The backdrop is black at alpha 200 of 255, dimming what lies behind the list.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        window.setOutsideTouchable(true);
        window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        if (window != null) window.dismiss();
    }

    /** The picked row; brightness 0..1. */
    public abstract void onItemPicked(ListValueItem item, float brightness);
}
