/*
 * Reads a light strip's point, segment, wiring, color-order and music settings from one device,
 * lets the user edit them, and writes them back. onCreate finds the device from the "mac" extra,
 * then loadSettings queries it and parses the reply into the shared fields. refreshViews redraws
 * every label from those fields, and checkMusicLayout decides whether the separate music panel is
 * needed. The range dialogs and action sheets change one field at a time and update the matching
 * labels. confirm packs all six numeric fields into a single settings command, sends it and closes
 * the screen.
 */
package com.welrerio.wifi.activity.NewSymphony;

import aa.BeadsDeviceInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.ActivityOtherBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyICTypeItem;
import com.welrerio.wifi.UserControl.ucPopupSymphonySettingNew$ListItemValue;

import util.HexUtils;

import app.popup.ActionSheetPopup;

import java.util.ArrayList;
import java.util.Iterator;

import app.christmas.SymphonyHelper;

import app.device.query.CommandBuilder;

public class NewSymphonyActivity extends ActivityOtherBase {
    private Context activityContext;
    /**
     * Music segments and points are kept in the ranges the music dialogs allow: at most 150 points
     * per segment and at most 960 in total.
     */
    private int musicPartCount;
    private int musicPointCount;
    @BindView(R.id.ll_music)
    LinearLayout ll_music;
    private BaseDeviceInfo deviceInfo;
    /**
     * Main segments and points are kept in the ranges the main dialogs allow: at most 300 points
     * per segment and at most 2048 in total.
     */
    private int partCount;
    private int pointCount;
    @BindView(R.id.root)
    View root;
    /**
     * Values 0–5 index the six color orders in sortingItems; refreshViews looks the name up by
     * value.
     */
    private int sortingType;
    private ArrayList<ucPopupSymphonySettingNew$ListItemValue> sortingItems;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_music_part)
    TextView tv_music_part;
    @BindView(R.id.tv_music_point)
    TextView tv_music_point;
    @BindView(R.id.tv_music_sum)
    TextView tv_music_sum;
    @BindView(R.id.tv_part)
    TextView tv_part;
    @BindView(R.id.tv_point)
    TextView tv_point;
    @BindView(R.id.tv_sorting)
    TextView tv_sorting;
    @BindView(R.id.tv_sum)
    TextView tv_sum;
    @BindView(R.id.tv_wiring)
    TextView tv_wiring;
    /**
     * Matched by value against wiringItems; sendSettings turns sound on only when this is 11.
     */
    private int wiringType;
    private ArrayList<SymphonyICTypeItem> wiringItems;

    private void applyMusicVisibility(boolean visible) {
        // 设计思路：根据选择显示或隐藏音乐设置，若音乐点数或段数为 0 则重置为默认值，并更新UI
        ll_music.setVisibility(visible ? View.VISIBLE : View.GONE);
        // A zero in either music value means no usable music layout, so both are reset to 150
        // points and as many segments as fit in 960 before the panel is shown. This happens whether the user answered yes or no.
        if (musicPointCount == 0 || musicPartCount == 0) {
            musicPointCount = 150;
            // With 150 points this gives 960 / 150 = 6 segments, a total of 900.
            musicPartCount = 960 / musicPointCount;
            // Needed because the music labels would otherwise still show the zero values.
            this.refreshViews();
        }
    }

    /**
     * The main layout can drive music directly only when it has at most 150 points, at most 64
     * segments and a product of at most 960. For example, 30 × 10 = 300 is copied, while 200
     * points or 100 × 12 = 1200 asks the user.
     */
    private void checkMusicLayout() {
        if (pointCount > 150 || partCount > 64 || pointCount * partCount > 960) {
            showYesNoDialog("", getString(R.string.str_need_set_music), yes -> {
                applyMusicVisibility(yes);
            });
        } else {
            // 点数与段数在音乐范围内时，音乐参数直接沿用
            ll_music.setVisibility(View.GONE);
            // When the layouts match, the music panel stays hidden and the music values mirror the
            // main ones, so confirm sends equal pairs.
            musicPointCount = pointCount;
            musicPartCount = partCount;
        }
    }

    /**
     * The option lists are built before the query because refreshViews resolves names through
     * them. A retry calls this method again, which rebuilds both lists and reissues the query.
     */
    private void loadSettings() {
        sortingItems = new ArrayList<>();
        sortingItems.add(new ucPopupSymphonySettingNew$ListItemValue(0, "RGB"));
        sortingItems.add(new ucPopupSymphonySettingNew$ListItemValue(1, "RBG"));
        sortingItems.add(new ucPopupSymphonySettingNew$ListItemValue(2, "GRB"));
        sortingItems.add(new ucPopupSymphonySettingNew$ListItemValue(3, "GBR"));
        sortingItems.add(new ucPopupSymphonySettingNew$ListItemValue(4, "BRG"));
        sortingItems.add(new ucPopupSymphonySettingNew$ListItemValue(5, "BGR"));
        // The wiring choices depend on the LED version the device reports.
        wiringItems = SymphonyHelper.getFullIcTypes(deviceInfo.getLedVersion());

        showLoading();
        // 设计思路：根据设备连接状态构建指令并发送，读取设备当前设置并处理响应结果
        byte[] timerEnableCommand = CommandBuilder.buildTimerEnable(
                deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi ||
                        deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE);
        sendDeviceCommand(activityContext, deviceInfo, timerEnableCommand, 9, new ActivityOtherBase.Callback<byte[]>() {
            // Answering yes restarts the whole load; answering no leaves the screen.
            private void onRetryChoice(boolean retry) {
                if (retry) {
                    NewSymphonyActivity.this.loadSettings();
                } else {
                    NewSymphonyActivity.this.finish();
                }
            }

            @Override
            public void onSuccess(byte[] bytes) {
                // 设计思路：解析字节数组响应，更新点数、段数等配置；若未设置则重置默认值；刷新界面并检查音乐布局
                NewSymphonyActivity.this.dismissLoading();
                // Reply layout: bytes 2–3 hold points and bytes 4–5 hold segments, each high byte
                // first. Bytes 6 and 7 hold wiring and sorting, and bytes 8–9 hold the music
                // values. Masking with 255 turns the signed bytes into 0–255.
                int pointHigh = bytes[2] & 255, pointLow = bytes[3] & 255;
                int partHigh = bytes[4] & 255, partLow = bytes[5] & 255;
                // The pair is rebuilt low byte first before it is passed to bytesToInt.
                NewSymphonyActivity.this.pointCount = HexUtils.bytesToInt(new byte[]{(byte) pointLow, (byte) pointHigh});
                NewSymphonyActivity.this.partCount = HexUtils.bytesToInt(new byte[]{(byte) partLow, (byte) partHigh});
                NewSymphonyActivity.this.wiringType = bytes[6] & 255;
                NewSymphonyActivity.this.sortingType = bytes[7] & 255;
                // Each music value is a single byte, so it is read as 0–255.
                NewSymphonyActivity.this.musicPointCount = bytes[8] & 255;
                NewSymphonyActivity.this.musicPartCount = bytes[9] & 255;
                // A zero in either count also overwrites the music values just read from bytes
                // 8–9.
                if (NewSymphonyActivity.this.pointCount == 0 || NewSymphonyActivity.this.partCount == 0) {
                    NewSymphonyActivity.this.resetDefaults();
                }
                NewSymphonyActivity.this.refreshViews();
                // Runs after the redraw, so if the main layout fits the music limits the music
                // values read above are replaced by the main ones.
                NewSymphonyActivity.this.checkMusicLayout();
            }

            @Override
            public void onFailure(String message, int retryCount) {
                NewSymphonyActivity.this.dismissLoading();
                // Fallback is wiring 0 and sorting 2, which is GRB in sortingItems. The 30 × 10
                // defaults are shown behind the retry dialog.
                NewSymphonyActivity.this.wiringType = 0;
                NewSymphonyActivity.this.sortingType = 2;
                NewSymphonyActivity.this.resetDefaults();
                NewSymphonyActivity.this.refreshViews();
                NewSymphonyActivity.this.checkMusicLayout();
                NewSymphonyActivity.this.showCustomYesNoDialog("", NewSymphonyActivity.this.getString(R.string.str_getinfo_failed),
                        NewSymphonyActivity.this.getString(R.string.str_Yes), NewSymphonyActivity.this.getString(R.string.str_No), this::onRetryChoice);
            }
        });
    }

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * No range check is done here; the musicPart dialog caps the input.
     */
    private void setMusicPart(int numPart) {
        musicPartCount = numPart;
        tv_music_part.setText(musicPartCount + "");
        tv_music_sum.setText((musicPointCount * musicPartCount) + "");
    }

    /**
     * The part dialog caps the input at 2048 / pointCount, so the total stays at most 2048.
     */
    private void setPart(int numPart) {
        partCount = numPart;
        tv_part.setText(partCount + "");
        tv_sum.setText((pointCount * partCount) + "");
        checkMusicLayout();
    }

    private void setPoint(int density) {
        pointCount = density;
        tv_point.setText(pointCount + "");
        // Shrinks the segment count to fit. For example, 300 points with 10 segments is 3000 >
        // 2048, so partCount becomes 2048 / 300 = 6, for a total of 1800.
        if (partCount * pointCount > 2048) {
            partCount = 2048 / pointCount;
            tv_part.setText(partCount + "");
        }
        tv_sum.setText((pointCount * partCount) + "");
        checkMusicLayout();
    }

    /**
     * If a value has no matching option, the sorting or wiring label keeps its previous text.
     */
    private void refreshViews() {
        tv_point.setText(pointCount + "");
        tv_part.setText(partCount + "");
        tv_sum.setText((pointCount * partCount) + "");
        tv_music_point.setText(musicPointCount + "");
        tv_music_part.setText(musicPartCount + "");
        tv_music_sum.setText((musicPointCount * musicPartCount) + "");
        ucPopupSymphonySettingNew$ListItemValue listItem = ucPopupSymphonySettingNew$ListItemValue.findByValue(sortingType, sortingItems);
        if (listItem != null) {
            tv_sorting.setText(listItem.getName());
        }
        SymphonyICTypeItem icTypeItem = SymphonyICTypeItem.findByValue(wiringType, wiringItems);
        if (icTypeItem != null) {
            tv_wiring.setText(icTypeItem.getName());
        }
    }

    // 函数用于发送设备设置指令，包括点数、分组、接线方式、排序类型和音乐模式参数
    private void sendSettings() {
        // 创建设备列表，并添加当前设备信息
        ArrayList<BaseDeviceInfo> deviceList = new ArrayList<>();
        deviceList.add(deviceInfo);

        // 处理特殊设备类型的组合值设置
        if (deviceInfo.isSubtypeH() && deviceInfo.hasState()) {
            // 将当前点数与分组数相乘作为组合值设置到设备信息中
            ((BeadsDeviceInfo) deviceInfo).setCombinedValue(pointCount * partCount);
        }

        // 构建设置指令，包含点数、分组、接线方式、排序类型、音乐点数和音乐分组
        byte[] command = CommandBuilder.buildTimeSettings(pointCount, partCount, wiringType, sortingType, musicPointCount, musicPartCount);
        // 发送指令到指定设备列表
        sendCommandToDevices(command, deviceList);

        // 遍历设备列表，设置声音模式状态
        for (BaseDeviceInfo device : deviceList) {
            // 当接线方式为11时启用声音模式
            ((Ctrl_Mini_RGB_Symphony_new_0xa2) device).setSoundEnabled(wiringType == 11);
        }

        // 结束当前活动
        finish();
    }

    /**
     * 30 × 10 = 300 is within the music limits, so a following checkMusicLayout copies these
     * values and hides the panel.
     */
    private void resetDefaults() {
        pointCount = 30;
        partCount = 10;
        musicPointCount = 30;
        musicPartCount = 10;
    }

    @OnClick({R.id.btn_cancel})
    void cancel() {
        finish();
    }

    @OnClick({R.id.btn_confirm})
    void confirm() {
        sendSettings();
    }

    @OnClick({R.id.rl_music_part})
    void musicPart() {
        final NewSymphonyActivity activitySelf = this;
        // The upper bound depends on the current music points; with 150 points the limit is 6.
        showIntRangeDialog("", "", musicPartCount, 1, 960 / musicPointCount, numPart -> {
            activitySelf.setMusicPart(numPart);
        });
    }

    @OnClick({R.id.rl_music_point})
    void musicPoint() {
        showIntRangeDialog("", "", musicPointCount, 1, 150, new ActivityBase.IntCallback() {
            @Override
            public void onResult(int density) {
                musicPointCount = density;
                tv_music_point.setText(musicPointCount + "");
                // For example, 100 points with 12 segments is 1200 > 960, so segments drop to 9,
                // for a total of 900.
                if (musicPointCount * musicPartCount > 960) {
                    musicPartCount = 960 / musicPointCount;
                    tv_music_part.setText(musicPartCount + "");
                }
                tv_music_sum.setText((musicPointCount * musicPartCount) + "");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_symphony);

        String deviceMacAddress = getIntent().getStringExtra("mac");
        deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(deviceMacAddress);
        // Finishing before the bind means no views are bound and no query is sent for an unknown
        // address.
        if (deviceInfo == null) {
            finish();
            return;
        }
        // Binding must come before loadSettings, because the reply handlers write into these
        // views.
        ButterKnife.bind(this);

        this.activityContext = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final NewSymphonyActivity activitySelf = this;
        toolbar.setNavigationOnClickListener(v -> {
            activitySelf.onNavigationClick(v);
        });

        loadSettings();
    }

    @OnClick({R.id.rl_part})
    void part() {
        final NewSymphonyActivity activitySelf = this;
        // For example, with 300 points per segment the largest choice is 6.
        showIntRangeDialog("", "", partCount, 1, 2048 / pointCount, new ActivityBase.IntCallback() {
            @Override
            public void onResult(int numPart) {
                activitySelf.setPart(numPart);
            }
        });
    }

    @OnClick({R.id.rl_point})
    void point() {
        final NewSymphonyActivity activitySelf = this;
        // A higher point value can lower partCount inside setPoint.
        showIntRangeDialog("", "", pointCount, 1, 300, pointValue -> {
            activitySelf.setPoint(pointValue);
        });
    }

    @OnClick({R.id.rl_sorting})
    void sorting() {
        ArrayList<ListValueItem> items = new ArrayList<ListValueItem>();
        Iterator<ucPopupSymphonySettingNew$ListItemValue> colors = this.sortingItems.iterator();
        while (colors.hasNext()) {
            ucPopupSymphonySettingNew$ListItemValue color = (ucPopupSymphonySettingNew$ListItemValue) colors.next();
            items.add(new ListValueItem(color.getValue(), color.getName()));
        }
        ActionSheetPopup actionSheet = new ActionSheetPopup(this.context) {
            @Override
            public void onItemSelected(int which, ListValueItem item) {
                // item.value comes from the sortingItems entry, so it stays within 0–5.
                NewSymphonyActivity.this.sortingType = item.value;
                NewSymphonyActivity.this.refreshViews();
            }
        };
        actionSheet.setItems(items);
        actionSheet.showAt(this.root);
    }

    @OnClick({R.id.rl_wiring})
    void wiring() {
        ArrayList<ListValueItem> items = new ArrayList<ListValueItem>();
        Iterator<SymphonyICTypeItem> colors = this.wiringItems.iterator();
        while (colors.hasNext()) {
            SymphonyICTypeItem color = (SymphonyICTypeItem) colors.next();
            items.add(new ListValueItem(color.value, color.getName()));
        }
        ActionSheetPopup actionSheet = new ActionSheetPopup(this.context) {
            @Override
            public void onItemSelected(int which, ListValueItem item) {
                // The chosen value comes from wiringItems, so refreshViews can always resolve its
                // name.
                NewSymphonyActivity.this.wiringType = item.value;
                NewSymphonyActivity.this.refreshViews();
            }
        };
        actionSheet.setItems(items);
        actionSheet.showAt(this.root);
    }
}
