/*
 * Lets the user edit a list of colours for a microphone mode. The constructor copies the given
 * ARGB ints into MusicColor entries, and a seek bar picks the current hue. The adapter's add, tap
 * and long-press callbacks insert, replace or remove entries using that hue. Confirm converts the
 * list back to RGB ints through getRGB and passes them to onConfirm.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import util.ColorUtils;

import app.ui.list.MusicColorAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class RgbMicPopup extends BasePopup {
    RecyclerView recyclerView;
    /**
     * The colour that add and tap apply. It follows the hue slider and is first set from the
     * slider's starting progress in init.
     */
    int selectedColor = -1;
    SeekBar colorSeekBar;
    private ArrayList<MusicColor> colorList = new ArrayList<>();
    View.OnClickListener clickListener = view -> this.handleClick(view);

    public abstract void onConfirm(int[] colors);

    public RgbMicPopup(Context context, int[] colors) {
        super(context);
        inflateContent(R.layout.pop_mode_selector_rgb_mic);
        // Only the red, green and blue channels are kept, so any alpha in the input colours is
        // dropped.
        Arrays.stream(colors).forEach(color -> {
            colorList.add(new MusicColor(Color.red(color), Color.green(color), Color.blue(color)));
        });
        init();
    }

    private void init() {
        this.colorSeekBar = getContentView().findViewById(R.id.sb_color);
        TextView cancel = getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnCancel);
        TextView confirm = (TextView) getContentView().findViewById(R.id.pop_mode_seletor_rgb_btnConfirm);
        this.recyclerView = getContentView().findViewById(R.id.recyclerView);
        confirm.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        // Uses the same reversed mapping as the slider listener: progress 0 gives hue 359, and
        // progress 359 gives hue 0.
        this.selectedColor = ColorUtils.hsvToColor(359 - this.colorSeekBar.getProgress(), 1.0d, 1.0d);
        this.colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RgbMicPopup.this.selectedColor = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1.0d, 1.0d);
            }
        });
        MusicColorAdapter adapter = new MusicColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnColorActionListener(new MusicColorAdapter.ColorActionListener() {
            @Override
            public void onAddClick() {
                // The list is capped at 20 entries. Past that, a toast is shown and nothing is
                // added.
                if (colorList.size() >= 20) {
                    Toast.makeText(RgbMicPopup.this.getContext(), RgbMicPopup.this.getContext().getString(R.string.str_color_tips1), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each edit builds a new list before changing it, so the list object already
                // passed to updateColors is never modified in place.
                colorList = new ArrayList<>(colorList);
                colorList.add(new MusicColor(Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor)));
                adapter.updateColors(colorList);
            }

            @Override
            public void onColorClick(int position) {
                colorList = new ArrayList<>(colorList);
                // Tapping an entry overwrites it with the currently selected colour.
                colorList.set(position, new MusicColor(Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor)));
                adapter.updateColors(colorList);
            }

            @Override
            public void onColorLongClick(MusicColor color) {
                // At least one entry must remain, so a long press on the last one only shows a
                // toast. remove deletes the first entry that is equal to color under MusicColor's
                // equals.
                if (colorList.size() <= 1) {
                    Toast.makeText(RgbMicPopup.this.getContext(), RgbMicPopup.this.getContext().getString(R.string.str_color_tips2), Toast.LENGTH_SHORT).show();
                    return;
                }
                colorList = new ArrayList<>(colorList);
                colorList.remove(color);
                adapter.updateColors(colorList);
            }
        });
        adapter.updateColors(colorList);
    }

    private void handleClick(View view) {
        if (view.getId() == R.id.pop_mode_seletor_rgb_btnConfirm) {
            dismiss();
            // An empty list, which happens when the constructor got an empty array and nothing was
            // added, yields an empty array here.
            int[] rgb = new int[this.colorList.size()];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = this.colorList.get(i).getRGB();
            }
            onConfirm(rgb);
        } else if (view.getId() == R.id.pop_mode_seletor_rgb_btnCancel) {
            dismiss();
        }
    }

    @Override
    public void show(View view) {
        this.popupWindow = new PopupWindow(getContentView(), -1, -1, true);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setSoftInputMode(16);
        this.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
