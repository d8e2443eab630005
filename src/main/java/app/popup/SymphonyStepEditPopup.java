/*
 * Edits one step of a lighting sequence. The user picks an animation effect from a numbered list,
 * sets foreground and background colors, speed, direction and a section switch, and watches the
 * effect run on a StripView. The constructor copies the step's values out of DeviceInfo2 into
 * working fields: mode becomes the effect number, version the speed, and brightness and saturation
 * the two colors. updateView redraws every row from those fields. Confirm writes the fields back
 * into the same stepInfo and passes it to onConfirm, and preview copies them into a new
 * DeviceInfo2 for onPreview. The direction and section toggles write into stepInfo as soon as they
 * change, so those two values are kept even when the user cancels.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import animation.AlternatingChasePattern;
import animation.AlternatingColorPattern;
import animation.BlockScroll;
import animation.BrightnessCycle;
import animation.BrightnessRampPattern;
import animation.CenterFill;
import animation.ChaseEvery4th;
import animation.ColorBlockFade;
import animation.ColorProgress;
import animation.ColorRampPattern;
import animation.ColorStepFill;
import animation.ColorSweepPattern;
import animation.ColorWavePattern;
import animation.AlternatingPattern;
import animation.RotatingPattern;
import animation.FadeTrail;
import animation.FillBar;
import animation.GradientFadePattern;
import animation.GradientScroll;
import animation.InterleavedSegments;
import animation.MultiColorSweep;
import animation.PulsePattern;
import animation.PulseWave;
import animation.QuadColorCyclePattern;
import animation.RainbowBands;
import animation.RainbowFade;
import animation.RgbCycle;
import animation.RollingColorPattern;
import animation.ScrollingPalettePattern;
import animation.SolidColorCycle;
import animation.SolidColorCyclePattern;
import animation.StripAnimation;
import animation.StripeScroll;
import animation.GradientPattern;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.NewSymphony.view.StripView;
import com.welrerio.wifi.view.BorderTextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.scene2.DeviceInfo2;
import util.ColorUtils;

public abstract class SymphonyStepEditPopup extends BasePopup {

    /**
     * This is a 1-based effect number. Zero or any value outside the list size means no effect has
     * been chosen yet.
     */
    int effectIndex;
    /**
     * The speed percentage comes from the seek bar through readSpeedProgress and is stored in the
     * step's version field.
     */
    int speed;
    /**
     * A packed color int, stored in the step's brightness field. backgroundColor uses the
     * saturation field in the same way.
     */
    int foregroundColor;
    int backgroundColor;
    Context context;
    /**
     * This is set by show2. The color picker dialogs anchor on it, so they can only open after the
     * popup is shown.
     */
    View anchorView;
    /**
     * It stays null until show2 runs, which is why cancel and confirm check it before dismissing.
     */
    PopupWindow stepPopupWindow;
    AlertDialog pickerDialog;
    DeviceInfo2 stepInfo;
    ListView pickerList;
    View pickerView;
    StepEffectAdapter pickerAdapter;
    TextView cancelButton;
    TextView confirmButton;
    TextView previewButton;
    TextView titleView;
    LinearLayout effectButtonLayout;
    TextView effectNameView;
    StripView stripView;
    View foregroundLine;
    TextView foregroundLabel;
    LinearLayout foregroundActionLayout;
    BorderTextView foregroundRgbView;
    TextView foregroundBrightnessView;
    View backgroundLine;
    TextView backgroundLabel;
    LinearLayout backgroundActionLayout;
    BorderTextView backgroundRgbView;
    TextView backgroundBrightnessView;
    TextView speedView;
    SeekBar speedSeekBar;
    View directionLine;
    RelativeLayout directionLayout;
    ImageView directionIcon;
    View sectionLine;
    RelativeLayout sectionLayout;
    SwitchCompat sectionSwitch;
    private BaseDeviceInfo deviceInfo;
    /**
     * This list is static, so every popup instance and the static getEffect share it, and each
     * initEffects call rebuilds it for all of them.
     */
    private static ArrayList<StripAnimation> effects = new ArrayList<>();

    /**
     * A placeholder with an empty reset and no step. It lets updateView call restart on
     * currentEffect before any real effect has been picked.
     */
    private StripAnimation currentEffect = new StripAnimation() {
        @Override
        public void reset() {
        }

        @Override
        protected Runnable createStep() {
            return null;
        }
    };

    /**
     * The call order matters. initPicker runs initEffects, so the effect list is filled before
     * updateView checks its size. bindViews must come before updateView because updateView writes
     * to those views.
     */
    public SymphonyStepEditPopup(Context context, DeviceInfo2 stepInfo, BaseDeviceInfo baseDeviceInfo) {
        super(context);
        this.context = context;
        this.stepInfo = stepInfo;
        this.deviceInfo = baseDeviceInfo;
        inflateContent(R.layout.pop_symphony_item_edit_new);
        initPicker();
        bindViews();
        this.effectIndex = stepInfo.getMode();
        this.speed = stepInfo.getVersion();
        this.foregroundColor = stepInfo.getBrightness();
        this.backgroundColor = stepInfo.getSaturation();
        updateView();
        // The colors are applied after updateView, so the effect that updateView chose receives
        // the step's saved colors.
        this.currentEffect.setForeColor(this.foregroundColor);
        this.currentEffect.setBackColor(this.backgroundColor);
    }

    // Effect numbers start at 1.
    public static StripAnimation getEffect(int index) {
        // This fills the list lazily for static callers that run before any popup has been built.
        if (effects.size() == 0) {
            initEffects();
        }
        // Index 0 or below, or above the list size, throws IndexOutOfBoundsException; callers
        // check the 1..list size range first.
        return effects.get(index - 1);
    }

    public static void initEffects() {
        // Each old effect's stop is called before the list is cleared, so the replaced objects are
        // shut down rather than simply dropped.
        Iterator it = effects.iterator();
        while (it.hasNext()) {
            ((StripAnimation) it.next()).stop();
        }
        effects.clear();
        // List order fixes the effect numbers: position n here is effect n+1, which is what gets
        // stored in the step and sent in a preview. Inserting or reordering entries changes the
        // meaning of saved steps.
        effects.add(new BlockScroll(Color.WHITE, Color.BLUE));
        effects.add(new StripeScroll(Color.WHITE, Color.BLUE));
        effects.add(new ChaseEvery4th(-1));
        effects.add(new CenterFill(Color.WHITE, Color.BLUE));
        effects.add(new FillBar(-1));
        effects.add(new AlternatingChasePattern(-1));
        effects.add(new PulsePattern());
        effects.add(new ColorWavePattern());
        effects.add(new ColorRampPattern());
        effects.add(new RgbCycle());
        effects.add(new BrightnessCycle());
        effects.add(new BrightnessRampPattern());
        effects.add(new SolidColorCyclePattern());
        effects.add(new AlternatingColorPattern());
        effects.add(new QuadColorCyclePattern());
        effects.add(new SolidColorCycle());
        effects.add(new FadeTrail(-1));
        effects.add(new PulseWave(-1));
        effects.add(new ColorProgress(-1));
        effects.add(new GradientPattern());
        effects.add(new RainbowFade());
        effects.add(new ColorBlockFade());
        effects.add(new ColorStepFill());
        effects.add(new ColorSweepPattern());
        effects.add(new GradientFadePattern(Color.WHITE, Color.BLUE));
        effects.add(new RollingColorPattern());
        effects.add(new ScrollingPalettePattern());
        effects.add(new GradientScroll());
        effects.add(new RainbowBands());
        effects.add(new MultiColorSweep());
        effects.add(new AlternatingPattern(Color.WHITE, Color.BLUE));
        effects.add(new RotatingPattern(Color.WHITE, Color.BLUE));
        effects.add(new InterleavedSegments());
    }

    private void updateView() {
        // The regex matches a literal {StepNo} placeholder and replaces it with the step type plus
        // one, so type 0 is shown as step 1.
        String title = this.context.getString(R.string.symphony_pop_item_edit_StepNo).replaceAll("[{]StepNo[}]", String.valueOf(this.stepInfo.getType() + 1));
        this.titleView.setText(title);
        // Out of range, including the 0 of a step with no effect yet, shows the select prompt and
        // hides confirm and preview so an empty step cannot be saved. The upper bound is the
        // number of effects built in initEffects.
        if (this.effectIndex < 1 || this.effectIndex > effects.size()) {
            this.effectNameView.setVisibility(View.VISIBLE);
            this.stripView.setVisibility(View.GONE);
            this.effectNameView.setText(R.string.symphony_pop_item_PleaseSelect);
            setForegroundRowVisibility(View.GONE);
            setBackgroundRowVisibility(View.GONE);
            this.confirmButton.setVisibility(View.GONE);
            this.previewButton.setVisibility(View.GONE);
            this.directionLine.setVisibility(View.GONE);
            this.directionLayout.setVisibility(View.GONE);
            this.sectionLine.setVisibility(View.GONE);
            this.sectionLayout.setVisibility(View.GONE);
        } else {
            // The outgoing effect is restarted first. Then the chosen effect is bound to this
            // popup's strip view and started.
            this.currentEffect.restart();
            this.currentEffect = getEffect(this.effectIndex);
            this.currentEffect.setStripView(stripView);
            this.effectNameView.setVisibility(View.GONE);
            this.stripView.setVisibility(View.VISIBLE);
            this.currentEffect.start();
            // The foreground row appears only for effect numbers that DeviceInfo2.isSupportedType
            // accepts.
            if (DeviceInfo2.isSupportedType(this.effectIndex)) {
                setForegroundRowVisibility(View.VISIBLE);
                this.foregroundLabel.setText(R.string.symphony_edit_item_ForegroundCorlor);
                // The swatch shows the color through applyBrightness at 1.0, and the percentage
                // shows the brightness on its own. A brightness of 0.5 reads as "50%", and a
                // brightness of 0 forces a black swatch.
                int color = ColorUtils.applyBrightness(this.foregroundColor, 1.0f);
                float brightness = ColorUtils.getBrightness(this.foregroundColor);
                if (brightness == 0.0f) {
                    color = Color.BLACK;
                }
                this.foregroundRgbView.setBackgroundColor(color);
                this.foregroundBrightnessView.setText(Math.round(brightness * 100.0f) + "%");
            } else {
                setForegroundRowVisibility(View.GONE);
            }
            // The background row follows stepInfo.isRgbMode for the chosen effect number. Its
            // swatch and percentage work like the foreground ones.
            if (this.stepInfo.isRgbMode(this.effectIndex)) {
                setBackgroundRowVisibility(View.VISIBLE);
                this.backgroundLabel.setText(R.string.symphony_edit_item_BackgroundCorlor);
                int color2 = ColorUtils.applyBrightness(this.backgroundColor, 1.0f);
                float brightness2 = ColorUtils.getBrightness(this.backgroundColor);
                if (brightness2 == 0.0f) {
                    color2 = Color.BLACK;
                }
                this.backgroundRgbView.setBackgroundColor(color2);
                this.backgroundBrightnessView.setText(Math.round(brightness2 * 100.0f) + "%");
            } else {
                setBackgroundRowVisibility(View.GONE);
            }
            this.confirmButton.setVisibility(View.VISIBLE);
            this.previewButton.setVisibility(View.VISIBLE);
            // The direction row appears only for effects that stepInfo.isControllable accepts. A
            // stored value of 1 shows the left icon, and any other value shows the right one.
            if (!this.stepInfo.isControllable(this.effectIndex)) {
                this.directionLine.setVisibility(View.GONE);
                this.directionLayout.setVisibility(View.GONE);
            } else {
                this.directionLine.setVisibility(View.VISIBLE);
                this.directionLayout.setVisibility(View.VISIBLE);
                this.directionIcon.setImageResource(this.stepInfo.getValue() == 1 ? R.drawable.left : R.drawable.right);
            }
            if (this.stepInfo.isAdjustable(this.effectIndex)) {
                this.sectionLine.setVisibility(View.VISIBLE);
                // For device type 167 the section row is hidden while its divider line stays
                // visible. A null deviceInfo shows the row. In both cases the switch is set from
                // stepInfo.isEnabled.
                if (this.deviceInfo == null || this.deviceInfo.getDeviceType() != 167) {
                    this.sectionLayout.setVisibility(View.VISIBLE);
                } else {
                    this.sectionLayout.setVisibility(View.GONE);
                }
                this.sectionSwitch.setChecked(this.stepInfo.isEnabled());
            } else {
                this.sectionLine.setVisibility(View.GONE);
                this.sectionLayout.setVisibility(View.GONE);
            }
        }
        // The speed is refreshed in both branches, so it is shown even before an effect is chosen.
        updateSpeedView();
    }

    private void setForegroundRowVisibility(int visibility) {
        this.foregroundLine.setVisibility(visibility);
        this.foregroundLabel.setVisibility(visibility);
        this.foregroundActionLayout.setVisibility(visibility);
        this.foregroundRgbView.setVisibility(visibility);
        this.foregroundBrightnessView.setVisibility(visibility);
    }

    private void setBackgroundRowVisibility(int visibility) {
        this.backgroundLine.setVisibility(visibility);
        this.backgroundLabel.setVisibility(visibility);
        this.backgroundActionLayout.setVisibility(visibility);
        this.backgroundRgbView.setVisibility(visibility);
        this.backgroundBrightnessView.setVisibility(visibility);
    }

    private void updateSpeedView() {
        // mapRange gets the 1..100 speed bounds first and the 0..100 seek bar bounds second.
        // readSpeedProgress passes the same bounds in swapped order to convert back.
        this.speedSeekBar.setProgress(Math.round(ColorUtils.mapRange(1.0f, 100.0f, 0.0f, 100.0f, (float) this.speed)));
        this.speedView.setText(Math.round(this.speed) + "%");
    }

    private int readSpeedProgress() {
        return Math.round(ColorUtils.mapRange(0.0f, 100.0f, 1.0f, 100.0f, (float) this.speedSeekBar.getProgress()));
    }

    private void pickBackgroundColor() {
        // Each color change redraws the whole popup and then applies both colors to currentEffect
        // again. The pickForegroundColor handler below does the same.
        ColorPickerDialog dialog = new ColorPickerDialog(getContext()) {
            @Override
            public void onColorChanged(int r, int g, int b) {
                SymphonyStepEditPopup.this.backgroundColor = Color.rgb(r, g, b);
                SymphonyStepEditPopup.this.updateView();
                SymphonyStepEditPopup.this.currentEffect.setForeColor(SymphonyStepEditPopup.this.foregroundColor);
                SymphonyStepEditPopup.this.currentEffect.setBackColor(SymphonyStepEditPopup.this.backgroundColor);
            }
        };
        dialog.setColor(this.backgroundColor);
        dialog.show(this.anchorView);
    }

    private void pickForegroundColor() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext()) {
            @Override
            public void onColorChanged(int r, int g, int b) {
                SymphonyStepEditPopup.this.foregroundColor = Color.rgb(r, g, b);
                SymphonyStepEditPopup.this.updateView();
                SymphonyStepEditPopup.this.currentEffect.setForeColor(SymphonyStepEditPopup.this.foregroundColor);
                SymphonyStepEditPopup.this.currentEffect.setBackColor(SymphonyStepEditPopup.this.backgroundColor);
            }
        };
        dialog.setColor(this.foregroundColor);
        dialog.show(this.anchorView);
    }

    private void initPicker() {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.pickerView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.dialog_single_item_picker, null);
        this.pickerList = (ListView) this.pickerView.findViewById(R.id.d_single_item_picker_ListView);
        this.pickerAdapter = new StepEffectAdapter();
        this.pickerList.setAdapter(this.pickerAdapter);
        this.pickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List position 0 is effect 1, which matches the numbering that getEffect uses.
                SymphonyStepEditPopup.this.effectIndex = i + 1;
                // Every effect in the shared list is restarted and detached from the picker row
                // view it was drawing into, before the chosen one is attached to the popup's strip
                // view.
                for (int eIndex = 0; eIndex < SymphonyStepEditPopup.effects.size(); eIndex++) {
                    StripAnimation effect = (StripAnimation) SymphonyStepEditPopup.effects.get(eIndex);
                    effect.restart();
                    effect.setStripView(null);
                }
                SymphonyStepEditPopup.this.pickerDialog.dismiss();
                // These effects start with a blue background, all others with black.
                SymphonyStepEditPopup.this.backgroundColor = (SymphonyStepEditPopup.this.effectIndex == 1 || SymphonyStepEditPopup.this.effectIndex == 2 || SymphonyStepEditPopup.this.effectIndex == 4 || SymphonyStepEditPopup.this.effectIndex == 25 || SymphonyStepEditPopup.this.effectIndex == 31 || SymphonyStepEditPopup.this.effectIndex == 32) ? Color.BLUE : Color.BLACK;
                SymphonyStepEditPopup.this.updateView();
                // A stored value of 1 means left, so the effect runs forward only when the value
                // is anything other than 1.
                SymphonyStepEditPopup.this.currentEffect.setForward(SymphonyStepEditPopup.this.stepInfo.getValue() != 1);
                SymphonyStepEditPopup.this.currentEffect.setForeColor(SymphonyStepEditPopup.this.foregroundColor);
                SymphonyStepEditPopup.this.currentEffect.setBackColor(SymphonyStepEditPopup.this.backgroundColor);
            }
        });
        // The dialog is created once and shown again each time the effect button is tapped.
        this.pickerDialog = new AlertDialog.Builder(getContext()).create();
        this.pickerDialog.setView(this.pickerView);
        initEffects();
    }

    private void bindViews() {
        this.directionLine = getContentView().findViewById(R.id.line_direction);
        this.sectionLine = getContentView().findViewById(R.id.line_section);
        this.sectionLayout = getContentView().findViewById(R.id.rl_section);
        this.directionLayout = getContentView().findViewById(R.id.rl_direction);
        this.sectionSwitch = getContentView().findViewById(R.id.sw_section);
        this.directionIcon = getContentView().findViewById(R.id.iv_direction);
        // Toggling the switch writes into stepInfo straight away, not into a working field.
        this.sectionSwitch.setOnCheckedChangeListener((compoundButton, b) -> onSectionChecked(compoundButton, b));
        this.directionLayout.setOnClickListener((view) -> onDirectionClick(view));
        this.cancelButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnCancel);
        this.confirmButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnConfirm);
        this.previewButton = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_btnPreview);
        this.titleView = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvTitle);
        this.effectButtonLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBtnEffect);
        this.effectNameView = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvEffectName);
        this.stripView = (StripView) getContentView().findViewById(R.id.sv);
        this.foregroundLine = getContentView().findViewById(R.id.pop_symphony_item_edit_viewForegroundLine);
        this.foregroundLabel = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundLable);
        this.foregroundActionLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutForegroundAction);
        this.foregroundRgbView = (BorderTextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundRGB);
        this.foregroundBrightnessView = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvForegroundBrightness);
        this.backgroundLine = getContentView().findViewById(R.id.pop_symphony_item_edit_viewBackgroundLine);
        this.backgroundLabel = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundLable);
        this.backgroundActionLayout = (LinearLayout) getContentView().findViewById(R.id.pop_symphony_item_edit_layoutBackgroundAction);
        this.backgroundRgbView = (BorderTextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundRGB);
        this.backgroundBrightnessView = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvBackgroundBrightness);
        this.speedView = (TextView) getContentView().findViewById(R.id.pop_symphony_item_edit_tvSpeed);
        this.speedSeekBar = (SeekBar) getContentView().findViewById(R.id.pop_symphony_item_edit_seekBarSpeed);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hands stepInfo back unchanged for effect, speed and colors. Direction and
                // section changes made by the toggles are still in it.
                if (SymphonyStepEditPopup.this.stepPopupWindow != null) {
                    SymphonyStepEditPopup.this.stepPopupWindow.dismiss();
                }
                SymphonyStepEditPopup.this.onCancel(SymphonyStepEditPopup.this.stepInfo);
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SymphonyStepEditPopup.this.stepPopupWindow != null) {
                    SymphonyStepEditPopup.this.stepPopupWindow.dismiss();
                }
                // The working fields are written back using the same field mapping the constructor
                // read them with.
                SymphonyStepEditPopup.this.stepInfo.setMode(SymphonyStepEditPopup.this.effectIndex);
                SymphonyStepEditPopup.this.stepInfo.setVersion(SymphonyStepEditPopup.this.speed);
                SymphonyStepEditPopup.this.stepInfo.setBrightness(SymphonyStepEditPopup.this.foregroundColor);
                SymphonyStepEditPopup.this.stepInfo.setSaturation(SymphonyStepEditPopup.this.backgroundColor);
                SymphonyStepEditPopup.this.onConfirm(SymphonyStepEditPopup.this.stepInfo);
            }
        });
        this.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview sends a separate object, so stepInfo keeps its old effect, speed and
                // colors until confirm is pressed.
                DeviceInfo2 info2 = new DeviceInfo2(true);
                info2.setMode(SymphonyStepEditPopup.this.effectIndex);
                info2.setVersion(SymphonyStepEditPopup.this.speed);
                info2.setBrightness(SymphonyStepEditPopup.this.foregroundColor);
                info2.setSaturation(SymphonyStepEditPopup.this.backgroundColor);
                // Enabled and direction are read from stepInfo because the toggles write there
                // directly.
                info2.setEnabled(SymphonyStepEditPopup.this.stepInfo.isEnabled());
                info2.setValue(SymphonyStepEditPopup.this.stepInfo.getValue());
                SymphonyStepEditPopup.this.onPreview(info2);
            }
        });
        this.effectButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SymphonyStepEditPopup.this.showEffectPicker();
            }
        });
        this.foregroundActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SymphonyStepEditPopup.this.pickForegroundColor();
            }
        });
        this.backgroundActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SymphonyStepEditPopup.this.pickBackgroundColor();
            }
        });
        this.speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress argument is not used; speed is read back from the bar through
                // readSpeedProgress. onStopTrackingTouch does the same.
                SymphonyStepEditPopup.this.speed = SymphonyStepEditPopup.this.readSpeedProgress();
                SymphonyStepEditPopup.this.speedView.setText(Math.round(SymphonyStepEditPopup.this.speed) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SymphonyStepEditPopup.this.speed = SymphonyStepEditPopup.this.readSpeedProgress();
                SymphonyStepEditPopup.this.speedView.setText(Math.round(SymphonyStepEditPopup.this.speed) + "%");
            }
        });
    }

    private void onSectionChecked(CompoundButton compoundButton, boolean b) {
        this.stepInfo.setEnabled(b);
    }

    private void onDirectionClick(View view) {
        // Flips the value between 1 and 0, and any value other than 1 becomes 1. For example, 0
        // becomes 1 (left icon) and 1 becomes 0 (right icon).
        this.stepInfo.setValue(this.stepInfo.getValue() != 1 ? 1 : 0);
        this.directionIcon.setImageResource(this.stepInfo.getValue() == 1 ? R.drawable.left : R.drawable.right);
        this.currentEffect.restart();
        // The direction is flipped from the effect's own flag, not recomputed from the stored
        // value.
        this.currentEffect.setForward(!this.currentEffect.getForward());
        this.currentEffect.start();
    }

    private void showEffectPicker() {
        // The effect list is rebuilt each time the picker opens, so its rows get new effect
        // objects. currentEffect still points at an object from the old list until another effect
        // is picked.
        initEffects();
        this.pickerDialog.show();
        // The dialog must be showing first. The list is then set to row 8 at once and to row 0
        // after a 30 ms post on the main handler.
        this.pickerList.setSelection(8);
        App.getMainHandler().postDelayed(() -> SymphonyStepEditPopup.this.scrollPickerToTop(), 30);
        // Any key event, including Back, starts currentEffect again. Returning false leaves the
        // dialog's normal key handling in place.
        this.pickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                SymphonyStepEditPopup.this.currentEffect.start();
                return false;
            }
        });
    }

    private void scrollPickerToTop() {
        this.pickerList.setSelection(0);
    }

    public abstract void onCancel(DeviceInfo2 deviceInfo2);

    public abstract void onConfirm(DeviceInfo2 deviceInfo2);

    public abstract void onPreview(DeviceInfo2 deviceInfo2);

    @Override
    public void show2(View anchor) {
        this.anchorView = anchor;
        // Here -1 is MATCH_PARENT, 16 is SOFT_INPUT_ADJUST_RESIZE and 17 is Gravity.CENTER. This
        // is the same full-screen, dimmed setup that ActionSheetPopup.show uses.
        this.stepPopupWindow = new PopupWindow(getContentView(), -1, -1, true);
        this.stepPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        this.stepPopupWindow.setOutsideTouchable(true);
        this.stepPopupWindow.setFocusable(true);
        this.stepPopupWindow.setSoftInputMode(16);
        this.stepPopupWindow.showAtLocation(anchor, 17, 0, 0);
    }

    /**
     * The adapter reads the static effect list directly, so it reflects the list as rebuilt by the
     * most recent initEffects call.
     */
    private class StepEffectAdapter extends BaseAdapter {
        @Override
        public StripAnimation getItem(int position) {
            return SymphonyStepEditPopup.effects.get(position);
        }

        @Override
        public int getCount() {
            return SymphonyStepEditPopup.effects.size();
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view is ignored. Binding the
            // same effect again moves it to the newest row's StripView, so each effect draws into
            // only one row at a time.
            View itemView = View.inflate(SymphonyStepEditPopup.this.getContext(), R.layout.list_item_settled_custom, null);
            ((TextView) itemView.findViewById(R.id.sort)).setText(String.valueOf(position + 1));
            StripView sv = itemView.findViewById(R.id.sv);
            StripAnimation effect = getItem(position);
            effect.setStripView(sv);
            effect.start();
            return itemView;
        }
    }
}
