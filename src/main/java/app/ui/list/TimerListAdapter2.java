/*
 * Renders each timer as one list row: its time, a one-off date or weekday line, and a description
 * of its action, dimmed to half alpha when the timer is disabled. getView binds the switch and the
 * time fields, then calls bindAction. bindAction chooses among on/off text, colour values,
 * sunrise/sunset ranges and mode names, going by the device mode given to the constructor and the
 * item's duration code. bindValues further splits colour output by device family and subMode. The
 * show* helpers share the row views tvMode, viewRGB and tvCCT, and each helper sets their
 * visibility and text for its own case. notifyDataSetChanged sorts the shared list by hour and
 * minute before every refresh, and toggling a row's switch writes enabled back into its item and
 * then reports it.
 */
package app.ui.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.all.view.SwitchButton;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.TimerDetailItem;
import com.welrerio.wifi.view.BorderTextView;

import util.ColorUtils;
import utils.TimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.AppPrefs;
import app.util.AppUtils;

import app.christmas.ChristmasModes;
import app.christmas.CustomModeRepository;
import app.christmas.SymphonyHelper;

/**
 * Adapter for the timer list (BaseAdapter-based).
 * Handles:
 * - Showing time, date, mode name, and color preview in each row
 * - Formatting based on device type (RGB, CCT, effects, etc.)
 * - Triggering a change listener when a timer is toggled on/off
 */
public class TimerListAdapter2 extends BaseAdapter {

    // Inflater for creating row views
    private final LayoutInflater inflater;

    // Context, list of items, and config
    private Context context;
    /**
     * Held by reference, so the sort in notifyDataSetChanged reorders the caller's list too; that
     * list has to be modifiable for Collections.sort to work.
     */
    private List<TimerDetailItem> items;

    // Device type/mode settings
    private int mode = 0;
    /**
     * Read only by bindValues for modes 6, 0x48 and 0x25; the constructor always replaces this
     * initial value.
     */
    private int subMode = 5;  // e.g., RGB vs RGBW
    /**
     * Only the first entry is read, in showCctCeiling, so the list needs at least one element
     * whenever a 0xE1 or 0xE2 timer shows its values.
     */
    private ArrayList<String> deviceTypes = new ArrayList<>();

    /**
     * Listener for handling timer on/off changes.
     */
    public interface OnTimerChangeListener {
        /**
         * Called after a switch toggle, with item.enabled already set to the new state.
         */
        void onTimerChanged(TimerDetailItem item);
    }

    private OnTimerChangeListener changeListener;

    /**
     * Constructor.
     */
    public TimerListAdapter2(
            Context context,
            List<TimerDetailItem> items,
            int mode,
            int subMode,
            ArrayList<String> deviceTypes
    ) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.subMode = subMode;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.deviceTypes = deviceTypes;
    }

    /**
     * Set a listener to react to timer switch toggles.
     */
    public void setOnTimerChangeListener(OnTimerChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Binds the main action (EG: mode name, on/off, etc.) of a TimerDetailItem.
     */
    private void bindAction(TimerDetailItem item, TextView tvMode, View viewRGB, TextView tvCCT) {
        // Both views are made visible again on every bind, because showBrightnessOnly and
        // showWarmWhite hide tvMode, and showSunTimes and showModeName hide tvCCT, in views that
        // may be reused.
        tvMode.setVisibility(View.VISIBLE);
        tvCCT.setVisibility(View.VISIBLE);
        // For mode 209 the duration is an action code: 0 is off, 1 is on, and any other value
        // means no light action. A param1 of 1 adds an alarm, so duration 1 with param1 1 shows
        // the on-with-alarm text.
        if (mode == 209) {
            // Shows on/off and alarm actions
            viewRGB.setVisibility(View.INVISIBLE);
            tvCCT.setText("");

            if (item.duration == 0) {
                tvMode.setText(
                        item.param1 != 1
                                ? context.getString(R.string.TIMER_Edit_Action_Off)
                                : context.getString(R.string.TIMER_Edit_Action_Off_Alarm)
                );
            } else if (item.duration == 1) {
                tvMode.setText(
                        item.param1 != 1
                                ? context.getString(R.string.TIMER_Edit_Action_On)
                                : context.getString(R.string.TIMER_Edit_Action_On_Alarm)
                );
            } else {
                tvMode.setText(
                        item.param1 == 1
                                ? context.getString(R.string.TIMER_Edit_Action_Alarm)
                                : context.getString(R.string.srt_none)
                );
            }
        } else if (mode == 24) {
            // Plant light: red/blue channel levels
            viewRGB.setVisibility(View.INVISIBLE);
            tvCCT.setText("");

            // For mode 24, duration 0xF0 means on, any other non-zero value means off, and 0 shows
            // eight channel levels.
            if (item.duration == 0xF0) {
                tvMode.setText(context.getString(R.string.TIMER_Edit_Action_On));
            } else if (item.duration != 0) {
                tvMode.setText(context.getString(R.string.TIMER_Edit_Action_Off));
            } else {
                // Each byte is read as unsigned and scaled to a truncated percent; a value of 0x80
                // gives 128 * 100 / 255 = 50, so "50%" replaces its placeholder.
                tvMode.setText(
                        App.getResourceString(R.string.TIMER_plant_light_detail)
                                .replace("{redLightA}", ((item.param1 & 0xFF) * 100) / 255 + "%")
                                .replace("{blueLightA}", ((item.param2 & 0xFF) * 100) / 255 + "%")
                                .replace("{redLightB}", ((item.param3 & 0xFF) * 100) / 255 + "%")
                                .replace("{blueLightB}", ((item.param4 & 0xFF) * 100) / 255 + "%")
                                .replace("{redLightC}", ((item.param5 & 0xFF) * 100) / 255 + "%")
                                .replace("{blueLightC}", ((item.reserved1 & 0xFF) * 100) / 255 + "%")
                                .replace("{redLightD}", ((item.reserved2 & 0xFF) * 100) / 255 + "%")
                                .replace("{blueLightD}", ((item.reserved3 & 0xFF) * 100) / 255 + "%")
                );
            }
        } else {
            // An inactive timer shows Off whatever its duration holds.
            if (!item.active) {
                tvMode.setText(context.getString(R.string.TIMER_Edit_Action_Off));
                viewRGB.setVisibility(View.INVISIBLE);
                tvCCT.setText("");
                return;
            }

            // 0x00 is plain on, 0x61 and 0x41 carry stored colour values, and any unlisted code is
            // treated as a mode number. Sunrise and sunset appear in both signed and unsigned
            // form: -95 and 161 (0xA1), -94 and 162 (0xA2).
            switch (item.duration) {
                case 0x00:
                    tvMode.setText(context.getString(R.string.TIMER_Edit_Action_On));
                    viewRGB.setVisibility(View.INVISIBLE);
                    tvCCT.setText("");
                    break;
                case 0x61:
                case 0x41:
                    bindValues(item, tvMode, viewRGB, tvCCT);
                    break;
                case -256 + 162:  // Sunset
                case -256 + 161:  // Sunrise
                case 162:
                case 161:
                    showSunTimes(item, tvMode, viewRGB, tvCCT);
                    break;
                default:
                    showModeName(item, tvMode, viewRGB, tvCCT);
                    break;
            }
        }
    }

    /**
     * Display RGB/CCT/brightness based on device type and mode.
     */
    private void bindValues(TimerDetailItem item, TextView tvMode, View viewRGB, TextView tvCCT) {
        // Order matters: the BaseDeviceInfo classifiers are checked first, so a mode they accept
        // never reaches the numeric branches further down.
        int r, g, b, w, cw;

        // Brightness-only devices
        if (BaseDeviceInfo.isBrightnessOnlyDevice(this.mode)) {
            showBrightnessOnly(item.param1 & 0xFF, tvMode, viewRGB, tvCCT);
            return;
        }

        // CCT devices
        if (BaseDeviceInfo.isCctDevice(this.mode)) {
            w = item.param1 & 0xFF;
            cw = item.param2 & 0xFF;
            showCctValues(w, cw, tvMode, viewRGB, tvCCT);
            return;
        }

        // RGB+CCT devices: fallback to CCT only if no RGB info
        if (BaseDeviceInfo.isRgbCctDevice(this.mode)) {
            r = item.param1 & 0xFF;
            g = item.param2 & 0xFF;
            b = item.param3 & 0xFF;
            w = item.param4 & 0xFF;
            cw = item.param5 & 0xFF;
            // RGB is shown when any colour channel is non-zero; with r, g and b all 0 and w at
            // 200, the white levels are shown instead.
            if (r > 0 || g > 0 || b > 0) {
                showRgbValues(r, g, b, tvMode, viewRGB, tvCCT);
            } else {
                showCctValues(w, cw, tvMode, viewRGB, tvCCT);
            }
            return;
        }

        // Devices with known color support
        if (mode == 0x33 || mode == 8) {
            r = item.param1 & 0xFF;
            g = item.param2 & 0xFF;
            b = item.param3 & 0xFF;
            showRgbValues(r, g, b, tvMode, viewRGB, tvCCT);
            return;
        }

        // Fallback logic depending on mode
        if (mode == 4) {
            r = item.param1 & 0xFF;
            g = item.param2 & 0xFF;
            b = item.param3 & 0xFF;
            w = item.param4 & 0xFF;
            showRgbwValues(r, g, b, w, tvMode, viewRGB, tvCCT);
        } else if (mode == 0xE2 || mode == 0xE1) {
            int ww = item.param1 & 0xFF;
            int c = item.param2 & 0xFF;
            int a = item.param3 & 0xFF;
            // The helper expects fractions from 0 to 1, so each byte is divided by 255 here and
            // multiplied by 100 there.
            showCctCeiling((float) ww / 255f, (float) c / 255f, (float) a / 255f, tvMode, viewRGB, tvCCT);
        } else if (mode == 9 || mode == 0x1C) {
            // param3 is read as a brightness percent and param2 as the cold share in percent.
            // Brightness 80 with a share of 25 gives pv = 20400 * 0.75 / 100 = 153 and wv = 20400
            // * 0.25 / 100 = 51.
            float brightness = item.param3;
            float colorPercent = item.param2;
            int pv = (int) ((brightness * 255f) * (1 - colorPercent / 100f) / 100f);
            int wv = (int) ((brightness * 255f) * (colorPercent / 100f) / 100f);
            showCctValues(pv, wv, tvMode, viewRGB, tvCCT);
        } else if (mode == 6 || mode == 0x48) {
            r = item.param1 & 0xFF;
            g = item.param2 & 0xFF;
            b = item.param3 & 0xFF;
            w = item.param4 & 0xFF;
            // subMode 3 always shows RGBW; any other subMode shows RGB, or warm white when all
            // colour channels are 0.
            if (this.subMode == 3) {
                showRgbwValues(r, g, b, w, tvMode, viewRGB, tvCCT);
            } else {
                if (r > 0 || g > 0 || b > 0) {
                    showRgbValues(r, g, b, tvMode, viewRGB, tvCCT);
                } else {
                    showWarmWhite((float) w / 255f, tvMode, viewRGB, tvCCT);
                }
            }
        } else if (mode == 0x25) {
            r = item.param1 & 0xFF;
            g = item.param2 & 0xFF;
            b = item.param3 & 0xFF;
            w = item.param4 & 0xFF;
            cw = item.param5 & 0xFF;

            // subMode 1 is RGB, 2 and 3 are RGBW, 6 shows brightness from param4, and 7 shows the
            // white pair. Any other value falls back to RGB when a colour channel is set, and to
            // the white pair otherwise.
            switch (this.subMode) {
                case 1:
                    showRgbValues(r, g, b, tvMode, viewRGB, tvCCT);
                    break;
                case 2:
                    showRgbwValues(r, g, b, w, tvMode, viewRGB, tvCCT);
                    break;
                case 3:
                    showRgbwValues(r, g, b, w, tvMode, viewRGB, tvCCT);
                    break;
                case 6:
                    showBrightnessOnly(item.param4 & 0xFF, tvMode, viewRGB, tvCCT);
                    break;
                case 7:
                    showCctValues(w, cw, tvMode, viewRGB, tvCCT);
                    break;
                default:
                    if (r > 0 || g > 0 || b > 0) {
                        showRgbValues(r, g, b, tvMode, viewRGB, tvCCT);
                    } else {
                        showCctValues(w, cw, tvMode, viewRGB, tvCCT);
                    }
                    break;
            }
        } else {
            // Final fallback for unlisted modes: RGB from the first three bytes, or warm white
            // from param4 when they are all 0.
            r = item.param1 & 0xFF;
            g = item.param2 & 0xFF;
            b = item.param3 & 0xFF;
            w = item.param4 & 0xFF;

            if (r > 0 || g > 0 || b > 0) {
                showRgbValues(r, g, b, tvMode, viewRGB, tvCCT);
            } else {
                showWarmWhite((float) w / 255f, tvMode, viewRGB, tvCCT);
            }
        }
    }

    // Display brightness as a percentage only
    private void showBrightnessOnly(int brightness, TextView tvMode, View viewRGB, TextView tvCCT) {
        // tvMode and viewRGB become GONE here. bindAction makes tvMode visible again on every
        // bind, and viewRGB is set by each display path.
        tvMode.setVisibility(View.GONE);
        viewRGB.setVisibility(View.GONE);
        // Brightness is scaled from 0–255 to a rounded percent; 128 gives 12800 / 255 = 50.2,
        // shown as 50%.
        tvCCT.setText(
                context.getString(R.string.TIMER_Edit_Action_brightness)
                        + ":"
                        + String.valueOf(Math.round(((float) brightness) * 100f / 255f))
                        + "%"
        );
    }

    // Show CCT values as "WW: x%, CW: y%"
    private void showCctValues(int ww, int cw, TextView tvMode, View viewRGB, TextView tvCCT) {
        viewRGB.setVisibility(View.INVISIBLE);
        tvCCT.setText("");
        // Both levels are rounded percents of 255; ww 255 and cw 64 give "100%" and "25%" in the
        // template.
        tvMode.setText(
                context.getString(R.string.TIMER_modeRunMode_CCT)
                        .replace("{WW}", String.valueOf(Math.round(((float) ww / 255f) * 100f)) + "%")
                        .replace("{CW}", String.valueOf(Math.round(((float) cw / 255f) * 100f)) + "%")
        );
    }

    // Show warm white percentage only
    private void showWarmWhite(float warmWhite, TextView tvMode, View viewRGB, TextView tvCCT) {
        // Takes a 0–1 fraction, not a byte; 0.5 shows as 50%.
        tvMode.setVisibility(View.GONE);
        viewRGB.setVisibility(View.GONE);
        tvCCT.setText(
                context.getString(R.string.TIMER_modeRunModeWW)
                        .replace("{WW}", String.valueOf(Math.round(warmWhite * 100f)) + "%")
        );
    }

    // Sunrise/sunset mode info
    private void showSunTimes(TimerDetailItem item, TextView tvMode, View viewRGB, TextView tvCCT) {
        viewRGB.setVisibility(View.INVISIBLE);
        // tvCCT is made INVISIBLE here and in showModeName. bindAction makes it visible again on
        // every bind.
        tvCCT.setVisibility(View.INVISIBLE);
        tvMode.setVisibility(View.VISIBLE);

        // Stays empty only if the duration is none of the four sun codes, which bindAction does
        // not pass here.
        String modeName = "";
        int d = item.duration;
        if (d == 0xA1 || d == -95) {
            modeName = context.getString(R.string.TIMER_SUN_Sunrise);
        } else if (d == 0xA2 || d == -94) {
            modeName = context.getString(R.string.TIMER_SUN_Sunset);
        }

        // Start and end levels are read as unsigned, but param1 is kept as a signed byte and
        // multiplied by 60 before formatting. param2 0, param3 255 and param1 30 give "0% → 100%"
        // and formatDuration(context, 1800).
        int start = item.param2 & 0xFF;
        int end = item.param3 & 0xFF;
        byte minutes = item.param1;

        tvMode.setText(
                modeName
                        + ", "
                        + Math.round(((float) start) * 100f / 255f)
                        + "%"
                        + " \u2192 "
                        + Math.round(((float) end) * 100f / 255f)
                        + "%"
                        + ", "
                        + AppUtils.formatDuration(context, minutes * 60)
        );
    }

    // Show custom RGBW color values
    private void showRgbwValues(int r, int g, int b, int w, TextView tvMode, View viewRGB, TextView tvCCT) {
        tvMode.setText("RGB:");
        tvMode.setVisibility(View.VISIBLE);
        viewRGB.setVisibility(View.VISIBLE);
        int c = ColorUtils.toColor(r, g, b);
        int brightness = (int) (ColorUtils.getBrightness(r, g, b) * 100f);
        viewRGB.setBackgroundColor(c);
        // W is a rounded percent of 255; w of 191 gives 74.9, shown as 75%.
        tvCCT.setText(brightness + "%, W: " + Math.round(((float) w) / 255f * 100f) + "%");
    }

    // Show RGB-only color info
    private void showRgbValues(int r, int g, int b, TextView tvMode, View viewRGB, TextView tvCCT) {
        tvMode.setText("RGB:");
        tvMode.setVisibility(View.VISIBLE);
        viewRGB.setVisibility(View.VISIBLE);
        int c = ColorUtils.toColor(r, g, b);
        int brightness = (int) (ColorUtils.getBrightness(r, g, b) * 100f);
        viewRGB.setBackgroundColor(c);
        tvCCT.setText(brightness + "%");
    }

    // Display CCT with possible ceiling AW
    private void showCctCeiling(float ww, float cw, float aw, TextView tvMode, View viewRGB, TextView tvCCT) {
        viewRGB.setVisibility(View.INVISIBLE);
        tvCCT.setText("");
        // The AW value appears only for mode 0xE2 with the ceiling-assist preference on for the
        // first device type; for 0xE1 the plain white template is used and aw is ignored.
        boolean isAwActive = AppPrefs.getInstance().isCeilingLightAssistOn(this.deviceTypes.get(0))
                && mode == 0xE2;
        String template = App.getResourceString(isAwActive
                ? R.string.TIMER_modeRunMode_CEILING
                : R.string.TIMER_modeRunMode_CCT
        ).replace("{WW}", Math.round(ww * 100f) + "%")
                .replace("{CW}", Math.round(cw * 100f) + "%");

        if (isAwActive) {
            template = template.replace("{AW}", Math.round(aw * 100f) + "%");
        }
        tvMode.setText(template);
    }

    // Display pre-defined mode name from ListValueItem mapping
    private void showModeName(TimerDetailItem item, TextView tvMode, View viewRGB, TextView tvCCT) {
        viewRGB.setVisibility(View.INVISIBLE);
        tvCCT.setVisibility(View.INVISIBLE);
        tvCCT.setText("");
        ListValueItem listValueItem;
        // The mode picks the lookup. 0xA1 uses SymphonyHelper on duration; 0xA2 to 0xA9 build a
        // label from param2 as a number; 0x10 and 0x1A look up param1, not duration; every other
        // mode looks up duration in CustomModeRepository.
        switch (mode) {
            case 0xA1:
                listValueItem = SymphonyHelper.getBuildItem(item.duration, this.context);
                break;

            case 0xA2:
            case 0xA3:
            case 0xA4:
            case 0xA6:
            case 0xA7:
            case 0xA9:
                listValueItem = new ListValueItem(
                        item.duration,
                        context.getString(R.string.str_mode) + ((int) item.param2)
                );
                break;

            case 0x10:
            case 0x1A:
                listValueItem = ChristmasModes.findModeByValue(item.param1, this.context);
                break;

            default:
                listValueItem = CustomModeRepository.findModeItem(item.duration, this.context);
                break;
        }

        // A failed lookup leaves the text blank rather than showing stale text from a reused row.
        if (listValueItem != null) {
            tvMode.setText(listValueItem.label);
        } else {
            tvMode.setText("");
        }
    }

    // Format date and days of week for each timer row
    private void showTimeAndDays(TextView tvDate, TimerDetailItem item, DecimalFormat df) {
        StringBuilder sb = null;
        boolean[] days = item.getDayFlags();
        CharSequence ch = "";

        // No weekday flags means a one-off timer: the stored year is an offset added to 2000, and
        // each part is padded to at least two digits.
        if (TimerDetailItem.allFalse(days)) {
            // Timer only set for a single date
            sb = new StringBuilder()
                    .append(df.format(2000 + item.year))
                    .append("-")
                    .append(df.format(item.month))
                    .append("-")
                    .append(df.format(item.day));
            ch = sb.toString();
        } else if (TimerDetailItem.allTrue(days)) {
            ch = context.getString(R.string.TIMER_Every_Day);
        } else {
            // Index 0 is Sunday through index 6 Saturday. Selected days stay plain and the others
            // are wrapped in grey font tags, and the joined string is then parsed as HTML.
            for (int i = 0; i < days.length; i++) {
                boolean value = days[i];
                String s = "";
                if (i == 0) {
                    s = context.getString(R.string.TIMER_Su) + " ";
                } else if (i == 1) {
                    s = context.getString(R.string.TIMER_Mo) + " ";
                } else if (i == 2) {
                    s = context.getString(R.string.TIMER_Tu) + " ";
                } else if (i == 3) {
                    s = context.getString(R.string.TIMER_We) + " ";
                } else if (i == 4) {
                    s = context.getString(R.string.TIMER_Th) + " ";
                } else if (i == 5) {
                    s = context.getString(R.string.TIMER_Fr) + " ";
                } else if (i == 6) {
                    s = context.getString(R.string.TIMER_Sa) + " ";
                }
                ch = value ? ((String) ch) + s : ((String) ch) + wrapGray(s);
            }
            ch = Html.fromHtml((String) ch);
        }
        tvDate.setText(ch);
    }

    // Apply gray color for inactive parts (e.g., some days not selected)
    private String wrapGray(String str_SAMPLE) {
        // Theme value 3 picks the lighter grey and any other value the dark one; when the
        // preference is unset, 1 is assumed.
        return AppPrefs.getInstance().getInt("AppTheme", 1) == 3
                ? new StringBuilder().append("<font color=\"#a0a0a0\">").append(str_SAMPLE).append("</font>").toString()
                : new StringBuilder().append("<font color=\"#202020\">").append(str_SAMPLE).append("</font>").toString();
    }

    // ===============================
    // Standard BaseAdapter overrides
    // ===============================

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_timer_list, null);
        }

        SwitchButton switchButton = view.findViewById(R.id.list_item_timer_list_SwitchButton);
        TextView tvTime = view.findViewById(R.id.list_item_timer_list_tvTime);
        TextView tvDate = view.findViewById(R.id.list_item_timer_list_tvDate);
        TextView tvMode = view.findViewById(R.id.list_item_timer_list_tvMode);
        TextView tvCCT = view.findViewById(R.id.list_item_timer_list_tvCCT);
        BorderTextView viewRGB = view.findViewById(R.id.list_item_timer_list_viewRGB);

        // Detach listener to avoid recycling issues
        switchButton.setOnCheckedChangeListener(null);

        final TimerDetailItem item = items.get(position);
        // Pads to at least two digits, so 7 formats as "07"; shared by every date part of this
        // row.
        DecimalFormat twoDecimalZero = new DecimalFormat("00");

        tvTime.setText(TimeFormatter.formatTime(context, item.hour, item.minute));
        showTimeAndDays(tvDate, item, twoDecimalZero);
        bindAction(item, tvMode, (View) viewRGB, tvCCT);

        // Disabled timers are drawn at half opacity across all text and the colour swatch.
        float alpha = item.enabled ? 1.0f : 0.5f;

        tvTime.setAlpha(alpha);
        tvMode.setAlpha(alpha);
        tvDate.setAlpha(alpha);
        ((View) viewRGB).setAlpha(alpha);
        tvCCT.setAlpha(alpha);

        // The checked state is set while no listener is attached, so binding a row never reports a
        // toggle.
        switchButton.setChecked(item.enabled);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // enabled is only written when a listener is set; without one the switch moves but
                // the item keeps its old value.
                if (changeListener != null) {
                    item.enabled = isChecked;
                    changeListener.onTimerChanged(item);
                }
            }
        });

        return view;
    }

    // Sort by time (hour, then minute) when dataset changes
    @Override
    public void notifyDataSetChanged() {
        // Every refresh reorders items first, so positions passed to getItem and getView refer to
        // the sorted order.
        Collections.sort(items, (a, b) -> compareItems(a, b));
        super.notifyDataSetChanged();
    }

    private static int compareItems(TimerDetailItem lhs, TimerDetailItem rhs) {
        if (lhs.hour != rhs.hour) {
            // Orders by hour, then minute. 7:30 against 7:05 gives 30 - 5 = 25, so 7:05 sorts
            // first; Collections.sort is stable, so equal times keep their previous order.
            return lhs.hour - rhs.hour;
        }
        return lhs.minute - rhs.minute;
    }
}
