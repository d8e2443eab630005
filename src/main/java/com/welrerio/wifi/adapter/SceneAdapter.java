/*
 * Feeds a list with one row per SceneAction, showing the target device's name and icon plus a text
 * summary of the action's settings. getView reuses a recycled row when it gets one and keeps the
 * row's bound views in a ViewHolder stored as the row tag. It then finds the device in the live
 * connection set or builds one from the stored record. Next it branches on modeType to fill either
 * the normal text line or the 16-cell custom-mode panel. setSceneList swaps in a whole new list
 * and asks the list view to redraw.
 */
package com.welrerio.wifi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.Models.SoCustomMode;
import com.welrerio.wifi.view.BorderTextView;
import com.welrerio.wifi.view.Color16View;

import device.SymphonyControl;

import app.christmas.CustomModeDao;
import app.christmas.CustomModeRepository;
import app.christmas.CustomSymphonyModeDao;
import app.christmas.DeviceInfoDao;
import app.christmas.SymphonyHelper;

import app.scene2.Scene;
import app.scene2.SceneAction;
import app.scene2.SceneGroup;

import app.util.AppPrefs;

import util.ColorUtils;
import util.HexUtils;

import json.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class SceneAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list itself, so later changes to
     * that list appear after the next notifyDataSetChanged.
     */
    private List<SceneAction> sceneList = new ArrayList<>();

    private Context context;

    public SceneAdapter(Context context, ArrayList<SceneAction> sceneList) {
        super();
        this.sceneList = sceneList;
        this.context = context;
    }

    public void setSceneList(List<SceneAction> sceneList) {
        this.sceneList = sceneList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sceneList.size();
    }

    @Override
    public Object getItem(int position) {
        return sceneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is no recycled view; getHolder below then handles
        // both new and recycled rows.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.list_item_scene, null);
        }

        SceneAction item = this.sceneList.get(position);
        ViewHolder holder = ViewHolder.getHolder(convertView);

        {
            // The live device is preferred; if the target id is not among the current connections,
            // a device object is built from the stored DeviceInfo and the action's deviceType.
            BaseDeviceInfo bd = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(item.targetUniId);
            if (bd == null) {

                {
                    DeviceInfo deviceInfo = DeviceInfoDao.getInstance().getDevice(item.targetUniId);
                    bd = DeviceUiFactory.createDevice(item.deviceType, deviceInfo);
                    // The fallback object is given the action's target id so it carries the same
                    // address as the live device would.
                    bd.setMacAddressValue(item.targetUniId);
                }
            }

            holder.tv_name.setText(bd.getName());
            holder.tv_action.setText(item.getDescription());
            // Every row is reset to the normal panel first, because a recycled row may still show
            // the custom panel left by an earlier modeType 6, type 1 item.
            holder.ll_custom.setVisibility(View.GONE);
            holder.ll_normal.setVisibility(View.VISIBLE);

            switch (item.modeType) {
                case 0:
                case 1:
                    holder.tv_color.setVisibility(View.GONE);
                    // INVISIBLE keeps the brightness text's space in the layout, while GONE on the
                    // colour swatch removes it.
                    holder.tv_brightness.setVisibility(View.INVISIBLE);
                    break;
                case 2: {
                    holder.tv_color.setVisibility(View.VISIBLE);
                    // value1 to value3 are taken as red, green and blue, and value4 is shown
                    // unchanged as the percentage.
                    int rgba = Color.rgb(item.value1, item.value2, item.value3);
                    rgba = ColorUtils.applyBrightness(rgba, 1f);
                    holder.tv_color.setBackgroundColor(rgba);
                    holder.tv_brightness.setVisibility(View.VISIBLE);
                    holder.tv_brightness.setText(item.value4 + "%");
                }
                break;
                case 3:
                case 7: {
                    holder.tv_color.setVisibility(View.GONE);
                    holder.tv_brightness.setVisibility(View.VISIBLE);
                    // value1 on a 0 to 255 scale becomes a whole percent by integer division, for
                    // example 128 * 100 / 255 = 50%.
                    holder.tv_brightness.setText((item.value1 * 100 / 0xFF) + "%");
                }
                break;
                case 4: {
                    holder.tv_color.setVisibility(View.GONE);
                    holder.tv_brightness.setVisibility(View.VISIBLE);
                    // Warm and cool levels are scaled like the brightness above and then
                    // truncated, for example cw 64 gives 6400 / 255 = 25.09, shown as 25%.
                    float ww = item.value1;
                    float cw = item.value2;
                    String text = context.getString(R.string.TIMER_modeRunMode_CCT)
                            .replace("{WW}", (int) (ww * 100 / 0xFF) + "%");

                    text = text.replace("{CW}", (int) (cw * 100 / 0xFF) + "%");
                    holder.tv_brightness.setText(text);
                }
                break;
                case 5: {
                    // For this device kind, value1 is shown as a bare mode number, value2 as speed
                    // and value3 as brightness, and the action text is replaced.
                    if (bd instanceof SymphonyControl) {
                        holder.tv_color.setVisibility(View.GONE);
                        holder.tv_brightness.setVisibility(View.VISIBLE);
                        holder.tv_brightness.setText(App.getResourceString(R.string.txt_speed) + item.value2 + "% , " + App.getResourceString(R.string.str_Brightness) + item.value3 + "%");
                        holder.tv_action.setText(App.getResourceString(R.string.str_mode) + item.value1);
                    } else {
                        holder.tv_color.setVisibility(View.GONE);
                        holder.tv_brightness.setVisibility(View.VISIBLE);
                        holder.tv_brightness.setText(App.getResourceString(R.string.txt_speed) + item.value2 + "%");
                        List<ListValueItem> items;
                        // The label list depends on the device subtype; the first entry whose
                        // value equals value1 supplies the action text, and if none matches, the
                        // description set earlier stays.
                        if (bd.isSubtypeH()) {
                            items = SymphonyHelper.getBuildItems(App.getInstance());
                        } else {
                            items = CustomModeRepository.getModeItems(App.getInstance());
                        }
                        for (final ListValueItem listValueItem : items) {
                            if (listValueItem.value == item.value1) {
                                holder.tv_action.setText(listValueItem.label);
                                break;
                            }
                        }
                    }
                }
                break;
                case 6: {
                    String description = "";
                    // value5 holds either a JSON custom mode, detected by a brace, or the unique
                    // id of a stored group or scene handled in the else branch.
                    if (item.value5.contains("{")) {
                        SoCustomMode soCustomMode = GsonHelper.getInstance().fromJson(item.value5, SoCustomMode.class);
                        switch (soCustomMode.type) {
                            default:
                                holder.tv_color.setVisibility(View.GONE);
                                holder.tv_brightness.setVisibility(View.GONE);
                                holder.tv_action.setText(soCustomMode.name);
                                break;
                            case 1:
                                holder.ll_custom.setVisibility(View.VISIBLE);
                                holder.ll_normal.setVisibility(View.GONE);

                                // cmdHex here is read as one skipped byte, sixteen 4-byte R,G,B,W
                                // slots at bytes 1 to 64, then the speed byte at 65 and the mode
                                // byte at 66; ro starts at 1 and ends at 65.
                                byte[] hex = HexUtils.hexToBytes(soCustomMode.cmdHex);
                                int ro = 1;
                                for (int i = 0; i < 16; i++) {
                                    int r = hex[ro++] & 0xFF;
                                    int g = hex[ro++] & 0xFF;
                                    int b = hex[ro++] & 0xFF;
                                    int w = hex[ro++] & 0xFF;

                                    // 01 02 03 00 marks an unused slot
                                    if (r == 0x1 && g == 0x2 && b == 0x3 && w == 0x0) {

                                        // Slot bytes 01 02 03 00 leave the cell at colour 0, which
                                        // is fully transparent.
                                        holder.colorView.setCellColor(i, 0);
                                        continue;
                                    }
                                    // The W byte is read but not drawn; each used cell gets full
                                    // alpha and its R, G, B.
                                    holder.colorView.setCellColor(i, Color.argb(0xFF, r, g, b));
                                }
                                holder.tv_mode.setText(soCustomMode.name);
                                // The speed byte is inverted and shifted by one for display, so
                                // byte 31 shows as 1 and byte 1 shows as 31.
                                int v = 31 - hex[ro];
                                String m = context.getString(R.string.txt_gradual);
                                // Mode byte 0x3B selects transition, 0x3C strobe, and any other
                                // value keeps gradual.
                                if (hex[ro + 1] == 0x3B) {

                                    m = context.getString(R.string.txt_transition);
                                } else if (hex[ro + 1] == 0x3C) {
                                    m = context.getString(R.string.txt_Strobe);
                                }
                                String description1 = m + " , " + context.getString(R.string.txt_speed) + String.valueOf(v + 1);
                                holder.tv_type.setText(description1);
                                break;
                            case 6:
                                holder.tv_color.setVisibility(View.GONE);
                                holder.tv_brightness.setVisibility(View.GONE);
                                byte[] pd = HexUtils.hexToBytes(soCustomMode.cmdHex);
                                // Bytes 2 to 9 are four red/blue pairs for stages A to D, each
                                // scaled to a percent, for example 204 * 100 / 255 = 80%.
                                int AR = pd[2] & 0xFF;
                                int AB = pd[3] & 0xFF;
                                int BR = pd[4] & 0xFF;
                                int BB = pd[5] & 0xFF;
                                int CR = pd[6] & 0xFF;
                                int CB = pd[7] & 0xFF;
                                int DR = pd[8] & 0xFF;
                                int DB = pd[9] & 0xFF;
                                description = App.getResourceString(R.string.TIMER_plant_light_detail)
                                        .replace("{redLightA}", (AR * 100 / 255) + "%")
                                        .replace("{blueLightA}", (AB * 100 / 255) + "%")
                                        .replace("{redLightB}", (BR * 100 / 255) + "%")
                                        .replace("{blueLightB}", (BB * 100 / 255) + "%")
                                        .replace("{redLightC}", (CR * 100 / 255) + "%")
                                        .replace("{blueLightC}", (CB * 100 / 255) + "%")
                                        .replace("{redLightD}", (DR * 100 / 255) + "%")
                                        .replace("{blueLightD}", (DB * 100 / 255) + "%");
                                holder.tv_action.setText(description);
                                break;
                            case 7:
                            case 8:
                            case 9:
                                // For types 7 to 9, bytes 2 to 4 give the colour (drawn only for
                                // type 7), byte 5 speed, byte 6 brightness shown as is, and byte 7
                                // the amplitude level.
                                byte[] hex1 = HexUtils.hexToBytes(soCustomMode.cmdHex);
                                String str1 = App.getResourceString(R.string.speed);
                                String str2 = App.getResourceString(R.string.str_Brightness);
                                String mode = App.getResourceString(R.string.str_amplitude);
                                // Levels 1 to 3 add low, medium or high; any other value leaves
                                // only the amplitude label.
                                switch (hex1[7]) {
                                    case 1:
                                        mode += App.getResourceString(R.string.str_low);
                                        break;
                                    case 2:
                                        mode += App.getResourceString(R.string.str_medium);
                                        break;
                                    case 3:
                                        mode += App.getResourceString(R.string.str_high);
                                        break;
                                }
                                // Speed byte s maps to (31 - s) * 100 / 30 percent: s = 1 gives
                                // 100%, s = 30 gives 3%.
                                int spr = ((30 - (hex1[5] & 0xFF)) + 1) * 100 / 30;
                                holder.tv_action.setText(soCustomMode.name);
                                switch (soCustomMode.type) {
                                    case 7:
                                        holder.tv_color.setVisibility(View.VISIBLE);
                                        holder.tv_brightness.setVisibility(View.VISIBLE);
                                        holder.tv_color.setBackgroundColor(Color.rgb(hex1[2] & 0xFF, hex1[3] & 0xFF, hex1[4] & 0xFF));
                                        holder.tv_brightness.setText(str1 + spr + "%" + " " + str2 + (hex1[6] & 0xFF) + "%" + " " + mode);
                                        break;
                                    case 8:
                                        holder.tv_color.setVisibility(View.GONE);
                                        holder.tv_brightness.setVisibility(View.VISIBLE);
                                        // Byte 2 is used directly as the cool-white percent and
                                        // warm white is its complement, so 30 shows as WW 70%, CW
                                        // 30%.
                                        String str3 = context.getString(R.string.TIMER_modeRunMode_CCT)
                                                .replace("{WW}", (100 - hex1[2]) + "%")
                                                .replace("{CW}", (int) (hex1[2]) + "%");
                                        holder.tv_brightness.setText(str3 + "\n" + str1 + spr + "% " + str2 + (hex1[6] & 0xFF) + "% " + mode);
                                        break;
                                    default:
                                        holder.tv_color.setVisibility(View.GONE);
                                        holder.tv_brightness.setVisibility(View.VISIBLE);
                                        holder.tv_brightness.setText(str1 + spr + "%" + " " + str2 + (hex1[6] & 0xFF) + "%" + " " + mode);
                                        break;
                                }
                                break;
                        }
                    } else {
                        // Without JSON, value1 == 1 means value5 is a group id; any other value
                        // means a scene id; an unknown id shows the "does not exist" text.
                        holder.tv_color.setVisibility(View.GONE);
                        holder.tv_brightness.setVisibility(View.GONE);

                        if (item.value1 == 0x01) {
                            SceneGroup group = CustomModeDao.getInstance().findByUniId(item.value5);
                            if (group != null) {
                                holder.tv_action.setText(group.getName());
                            } else {
                                holder.tv_action.setText(App.getResourceString(R.string.str_no_exist));
                            }
                        } else {

                            Scene scene = CustomSymphonyModeDao.getInstance().findByUniId(item.value5);

                            if (scene != null) {
                                holder.tv_action.setText(scene.getName());
                            } else {
                                holder.tv_action.setText(App.getResourceString(R.string.str_no_exist));
                            }
                        }
                    }
                }
                break;
                case 8: {
                    holder.tv_color.setVisibility(View.VISIBLE);
                    int rgba = Color.rgb(item.value1, item.value2, item.value3);
                    // The shown percent is the colour's own brightness, read before
                    // applyBrightness, times 100 and truncated; value4 is scaled to a warm-white
                    // percent separately.
                    int cc = (int) (ColorUtils.getBrightness(rgba) * 100);
                    rgba = ColorUtils.applyBrightness(rgba, 1f);
                    holder.tv_color.setBackgroundColor(rgba);
                    holder.tv_brightness.setVisibility(View.VISIBLE);
                    String t = cc + "%, " +
                            App.getResourceString(R.string.TIMER_modeRunModeWW).replace("{WW}", (item.value4 * 100 / 0xFF) + "%");

                    holder.tv_brightness.setText(t);
                }
                break;
                case 9: {
                    holder.tv_color.setVisibility(View.GONE);
                    holder.tv_brightness.setVisibility(View.VISIBLE);

                    float ww = item.value1;
                    float cw = item.value2;
                    float aw = item.value3;

                    // The ceiling template, with its extra AW value, is used only when the assist
                    // preference is on for this target and the device has subtype A.
                    boolean isOpen = AppPrefs.getInstance().isCeilingLightAssistOn(item.targetUniId) && bd.isSubtypeA();
                    String text = isOpen ? App.getResourceString(R.string.TIMER_modeRunMode_CEILING) : App.getResourceString(R.string.TIMER_modeRunMode_CCT);

                    text = text.replace("{WW}", (int) (ww * 100 / 0xFF) + "%")
                            .replace("{CW}", (int) (cw * 100 / 0xFF) + "%");

                    if (isOpen) {
                        text = text.replace("{" + "AW}", (int) (aw * 100 / 0xFF) + "%");
                    }
                    holder.tv_brightness.setText(text);
                }
                break;
                case 10: {
                    holder.tv_color.setVisibility(View.GONE);
                    holder.tv_brightness.setVisibility(View.VISIBLE);
                    float cw = item.value1;
                    // value1 is already a cool-white percent and warm white is the remainder, so
                    // 40 shows as WW 60%, CW 40%.
                    String text = context.getString(R.string.TIMER_modeRunMode_CCT)
                            .replace("{WW}", (int) (100 - cw) + "%");
                    text = text.replace("{CW}", (int) (cw) + "%");
                    holder.tv_brightness.setText(text);
                }
                break;
                default:
                    holder.tv_color.setVisibility(View.GONE);
                    holder.tv_brightness.setVisibility(View.VISIBLE);
                    // Any modeType not listed above shows the "no action" text.
                    holder.tv_brightness.setText(App.getResourceString(R.string.scene_not_action));
                    break;
            }

            // The icon is set after the switch, so every modeType, including the default, gets the
            // device's image resource.
            holder.iv_icon.setImageResource(bd.getSupportedModes());
        }

        return convertView;
    }

    /**
     * Holds the row's child views; the generated binding class fills these package-private fields
     * when ButterKnife.bind runs in the constructor.
     */
    static class ViewHolder {
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_action)
        TextView tv_action;
        @BindView(R.id.tv_brightness)
        TextView tv_brightness;
        @BindView(R.id.tv_color)
        BorderTextView tv_color;

        @BindView(R.id.iv_icon)
        ImageView iv_icon;

        @BindView(R.id.ll_normal)
        LinearLayout ll_normal;

        @BindView(R.id.ll_custom)
        LinearLayout ll_custom;

        @BindView(R.id.list_item_custom_mode_colorView1)
        Color16View colorView;

        @BindView(R.id.list_item_custom_mode_tvModeName)
        TextView tv_mode;

        @BindView(R.id.list_item_custom_mode_tvModeType)
        TextView tv_type;

        private ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        private static ViewHolder getHolder(View view) {
            // The holder lives in the row's tag, so binding happens once per row view and recycled
            // rows reuse it.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
