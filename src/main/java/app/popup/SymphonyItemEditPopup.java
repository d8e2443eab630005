/*
 * Edits one step of a sequence in a full-screen popup: the effect, its speed, and up to two
 * colors. The constructor copies four fields of the passed DeviceInfo2 into working fields: mode
 * becomes effectId, version becomes speed, brightness becomes foregroundColor and saturation
 * becomes backgroundColor. Pickers and the seek bar change only those copies, and each picker then
 * calls refreshView to redraw. Confirm writes the copies back into the same item and hands it to
 * onConfirmed. Preview packs them into a fresh DeviceInfo2 for onPreview and leaves the item
 * untouched. Cancel discards them.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyEffect;
import com.welrerio.wifi.view.BorderTextView;

import app.christmas.SymphonyHelper;
import app.scene2.DeviceInfo2;

import util.ColorUtils;

import java.util.ArrayList;

public abstract class SymphonyItemEditPopup extends BasePopup {

    public SymphonyItemEditPopup(Context context, DeviceInfo2 item) {
        super(context);
        this.context = context;
        this.item = item;
        inflateContent(R.layout.pop_symphony_item_edit);
        bindViews();

        // These working copies are written back into item only on confirm; until then the item
        // keeps its old values.
        effectId = item.getMode();
        speed = item.getVersion();
        foregroundColor = item.getBrightness();
        backgroundColor = item.getSaturation();

        refreshView();
    }

    private void refreshView() {
        // The step shown to the user is one-based, so a type of 0 is titled as step 1.
        int stepNo = item.getType() + 1;
        String str1 = context.getString(R.string.symphony_pop_item_edit_StepNo);
        // The regex matches the literal text {StepNo} with its braces and replaces every
        // occurrence with the step number.
        String str2 = str1.replaceAll("[{]StepNo[}]", String.valueOf(stepNo));
        titleText.setText(str2);

        SymphonyEffect effect = SymphonyHelper.getEffect(this.effectId);
        // An id with no matching effect leaves the color rows and the confirm and preview buttons
        // hidden, so a step cannot be confirmed or previewed until an effect is picked.
        if (effect != null) {
            bindEffect(effect);

            float bri;
            int color;
            bri = ColorUtils.getBrightness(this.foregroundColor);
            // The swatch shows the color redrawn at brightness 1f, and the brightness appears
            // separately as a percentage.
            color = ColorUtils.applyBrightness(this.foregroundColor, 1f);
            // A color whose brightness is 0 is shown as a black swatch.
            if (bri == 0) {
                color = Color.BLACK;
            }
            foregroundRgbText.setBackgroundColor(color);
            // The brightness is multiplied by 100 and rounded, so 0.504 is shown as 50%.
            foregroundBrightnessText.setText(Math.round(bri * 100) + "%");


            bri = ColorUtils.getBrightness(this.backgroundColor);
            color = ColorUtils.applyBrightness(this.backgroundColor, 1f);
            if (bri == 0) {
                color = Color.BLACK;
            }
            backgroundRgbText.setBackgroundColor(color);
            backgroundBrightnessText.setText(Math.round(bri * 100) + "%");

            confirmButton.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.VISIBLE);

        } else {
            effectNameText.setText(R.string.symphony_pop_item_PleaseSelect);

            setForegroundRowVisibility(View.GONE);
            setBackgroundRowVisibility(View.GONE);
            foregroundLabel.setText("");
            backgroundLabel.setText("");

            confirmButton.setVisibility(View.GONE);
            previewButton.setVisibility(View.GONE);


        }
        // The speed view is refreshed in both branches, so the slider matches speed even when no
        // effect is selected.
        updateSpeedView();
    }

    private void updateSpeedView() {
        // This uses the reverse range pair of getSpeedFromProgress. When setProgress changes the
        // progress, the seek bar listener recomputes speed from the new progress, so speed passes
        // through both mappings and their rounding.
        int calcSpeed = Math.round(ColorUtils.mapRange(1, 100, 0, 100, speed));
        speedSeekBar.setProgress(calcSpeed);

        // The label shows speed, not the bar position.
        speedText.setText(Math.round(speed) + "%");
    }

    private void bindEffect(SymphonyEffect effect) {
        effectNameText.setText(effect.name);
        // Only the UIType_Only_BackgroundColor case reaches its label without reassigning id, so
        // that label is always the generic color string.
        int id = R.string.symphony_edit_item_Color;
        // There is no default case, so a uiType not listed here leaves the row visibility and
        // labels as they were.
        switch (effect.uiType) {
            case UIType_ForegroundColor_BackgroundColor:
                setForegroundRowVisibility(View.VISIBLE);
                setBackgroundRowVisibility(View.VISIBLE);
                foregroundLabel.setText(R.string.symphony_edit_item_ForegroundCorlor);
                id = R.string.symphony_edit_item_BackgroundCorlor;
                backgroundLabel.setText(id);
                break;
            case UIType_StartColor_EndColor:
                setForegroundRowVisibility(View.VISIBLE);
                setBackgroundRowVisibility(View.VISIBLE);
                foregroundLabel.setText(R.string.symphony_edit_item_StartCorlor);
                id = R.string.symphony_edit_item_EndCorlor;
                backgroundLabel.setText((id));
                break;
            case UIType_FirstColor_SecondColor:
                setForegroundRowVisibility(View.VISIBLE);
                setBackgroundRowVisibility(View.VISIBLE);
                foregroundLabel.setText(R.string.symphony_edit_item_FirstColor);
                id = R.string.symphony_edit_item_SecondColor;
                backgroundLabel.setText(id);
                break;

            case UIType_Only_ForegroundColor:
                setForegroundRowVisibility(View.VISIBLE);
                setBackgroundRowVisibility(View.GONE);
                foregroundLabel.setText(R.string.symphony_edit_item_Color);
                backgroundLabel.setText("");
                break;

            case IType_NoColor:
                setForegroundRowVisibility(View.GONE);
                setBackgroundRowVisibility(View.GONE);
                foregroundLabel.setText("");
                backgroundLabel.setText("");
                break;
            case UIType_Only_BackgroundColor:
                setForegroundRowVisibility(View.GONE);
                setBackgroundRowVisibility(View.VISIBLE);
                foregroundLabel.setText("");
                backgroundLabel.setText(id);
                break;
        }
    }

    private int getSpeedFromProgress() {
        int v = 0;
        // This maps progress 0..100 back to a speed in 1..100.
        v = Math.round(ColorUtils.mapRange(0, 100, 1, 100, speedSeekBar.getProgress()));
        return v;
    }

    int effectId;
    int speed;
    int foregroundColor;
    int backgroundColor;


    DeviceInfo2 item;

    TextView cancelButton;
    TextView confirmButton;
    TextView previewButton;
    TextView titleText;

    LinearLayout effectLayout;
    TextView effectNameText;

    View foregroundLine;
    TextView foregroundLabel;
    LinearLayout foregroundActionLayout;

    BorderTextView foregroundRgbText;
    TextView foregroundBrightnessText;

    View backgroundLine;
    TextView backgroundLabel;
    LinearLayout backgroundActionLayout;
    BorderTextView backgroundRgbText;
    TextView backgroundBrightnessText;

    TextView speedText;
    SeekBar speedSeekBar;


    Context context;

    private void bindViews() {
        cancelButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnCancel);
        confirmButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnConfirm);
        previewButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnPreview);
        titleText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvTitle);
        effectLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBtnEffect);
        effectNameText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvEffectName);
        foregroundLine = getContentView().findViewById(R.id.pop_symphony_item_edit_viewForegroundLine);
        foregroundLabel = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundLable);
        foregroundActionLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutForegroundAction);
        foregroundRgbText = (BorderTextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundRGB);
        foregroundBrightnessText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundBrightness);
        backgroundLine = getContentView().findViewById(R.id.pop_symphony_item_edit_viewBackgroundLine);
        backgroundLabel = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundLable);
        backgroundActionLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBackgroundAction);
        backgroundRgbText = (BorderTextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundRGB);
        backgroundBrightnessText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundBrightness);
        speedText = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvSpeed);
        speedSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_symphony_item_edit_seekBarSpeed);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) popupWindow.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window is closed first, and the item is updated before onConfirmed receives
                // it, so the callback always sees the edited values.
                if (popupWindow != null) popupWindow.dismiss();

                item.setMode(effectId);
                item.setVersion(speed);
                item.setBrightness(foregroundColor);
                item.setSaturation(backgroundColor);

                onConfirmed(item);
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A separate DeviceInfo2 is built here so that previewing never changes the item
                // being edited.
                DeviceInfo2 tempItem = new DeviceInfo2(false);
                tempItem.setMode(effectId);
                tempItem.setVersion(speed);
                tempItem.setBrightness(foregroundColor);
                tempItem.setSaturation(backgroundColor);

                onPreview(tempItem);
            }
        });

        effectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickEffect();
            }
        });

        foregroundActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickForegroundColor();
            }
        });

        backgroundActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickBackgroundColor();
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This also runs when updateSpeedView sets the progress, so speed and its label
                // change live during a drag and not only on release.
                speed = getSpeedFromProgress();
                speedText.setText(Math.round(speed) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                speed = getSpeedFromProgress();
                speedText.setText(Math.round(speed) + "%");
            }
        });
    }

    /**
     * This hides or shows all five views of the background row together, so none of them is left
     * visible alone.
     */
    private void setBackgroundRowVisibility(int visibility) {
        backgroundLine.setVisibility(visibility);
        backgroundLabel.setVisibility(visibility);
        backgroundActionLayout.setVisibility(visibility);
        backgroundRgbText.setVisibility(visibility);
        backgroundBrightnessText.setVisibility(visibility);
    }

    private void setForegroundRowVisibility(int visibility) {
        foregroundLine.setVisibility(visibility);

        foregroundLabel.setVisibility(visibility);
        foregroundActionLayout.setVisibility(visibility);
        foregroundRgbText.setVisibility(visibility);
        foregroundBrightnessText.setVisibility(visibility);
    }

    private void pickBackgroundColor() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext()) {
            @Override
            public void onColorSelected(int r, int g, int b) {
                // The picked color is stored fully opaque, from its three channels only.
                backgroundColor = Color.rgb(r, g, b);
                refreshView();
            }
        };
        dialog.setColor(backgroundColor);
        // The picker is anchored to anchorView, which show2 assigns, so this popup must be shown
        // before any color is picked.
        dialog.show2(anchorView);
    }

    private void pickForegroundColor() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext()) {
            @Override
            public void onColorSelected(int r, int g, int b) {
                foregroundColor = Color.rgb(r, g, b);
                refreshView();
            }
        };
        dialog.setColor(foregroundColor);
        dialog.show2(anchorView);
    }

    private void pickEffect() {
        ArrayList<ListValueItem> items = new ArrayList<>();
        for (SymphonyEffect effect : SymphonyHelper.getEffects()) {
            // Each entry is labeled as id, a dot and the effect name; the current effect is
            // pre-checked.
            ListValueItem item = new ListValueItem(effect.effectId, effect.effectId + ". " + effect.name);
            if (effect.effectId == effectId) item.setChecked(true);
            items.add(item);
        }

        SingleItemPickerDialog dialog = new SingleItemPickerDialog(context, items, new SingleItemPickerDialog.OnItemPickedListener() {
            @Override
            public void onItemPicked(ListValueItem item) {
                // Only the effect id changes; the colors and speed keep their values, and
                // refreshView then redraws the rows for the new effect's uiType.
                effectId = item.value;
                refreshView();
            }
        });
        dialog.show();
    }

    PopupWindow popupWindow;
    View anchorView;

    @Override
    public void show2(View anchor) {
        // The anchor is kept for the color pickers, which open over the same view.
        anchorView = anchor;
        // Each call makes a new full-screen, focusable window over a black background at alpha 200
        // of 255, replacing the reference the buttons dismiss.
        popupWindow = new PopupWindow(getContentView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public abstract void onConfirmed(DeviceInfo2 item);

    public abstract void onPreview(DeviceInfo2 item);
}
