/*
 * Edits a strip's layout settings: wiring type, color sort, points per segment, segment count, and
 * separate music point and segment counts. onCreate finds the device by the "mac" extra and
 * queries its current settings. On success the reply is decoded into fields; on failure defaults
 * are used and a retry is offered. Each row opens a picker or range dialog that updates a field
 * and the text views. refreshUi rebuilds the wiring and sort option lists, which depend on
 * hasWhite and wiringType. Point and segment changes run checkMusicSetting, and confirm sends all
 * six values in one command.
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

import app.christmas.SymphonyHelper;

import app.device.query.CommandBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public class SymphonySettingForA3 extends ActivityOtherBase {

    private Context context7;

    private BaseDeviceInfo deviceInfo;


    private int wiringType;//sortItems wiringItems选择的值
    private int sortType;

    private ArrayList<SymphonyICTypeItem> wiringItems;
    private ArrayList<ucPopupSymphonySettingNew$ListItemValue> sortItems;
    private boolean hasWhite;
    private int pointNum;
    private int partNum;

    private int musicPointNum;
    private int musicPartNum;

    /**
     * Set by refreshUi to true when the 12 W-including sort options are offered, and copied onto
     * the device in saveSettings.
     */
    private boolean useRgbwSort = false;//用于新协议 修改 RGB与RGBW

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.root)
    View root;

    // 设置
    @BindView(R.id.tv_wiring)
    TextView tv_wiring;//点按 显示接线方式弹框
    @BindView(R.id.tv_sorting)
    TextView tv_sorting;
    @BindView(R.id.tv_point)
    TextView tv_point;//设置灯点数
    @BindView(R.id.tv_part)
    TextView tv_part;//设置段点数
    @BindView(R.id.tv_sum)
    TextView tv_sum;//灯点*段点

    @BindView(R.id.ll_music)
    LinearLayout ll_music;
    // Music
    @BindView(R.id.tv_music_point)
    TextView tv_music_point;//设置音乐灯点数
    @BindView(R.id.tv_music_part)
    TextView tv_music_part;//设置音乐段点数
    @BindView(R.id.tv_music_sum)
    TextView tv_music_sum;

    /**
     * Runs with the user's yes/no answer from checkMusicSetting. The fallback runs whatever the
     * answer: 960 / 150 = 6 segments by integer division, 900 in total.
     */
    private void setMusicVisible(boolean visible) {
        ll_music.setVisibility(visible ? View.VISIBLE : View.GONE);
        // If music values were never set, they default to 150 points and as many segments as fit
        // in the 960 total used elsewhere.
        if (musicPointNum == 0 || musicPartNum == 0) {//若未有音乐点数
            musicPointNum = 150;
            musicPartNum = 960 / musicPointNum;
            refreshUi();//更新设置值
        }
    }

    /**
     * The limits are 150 points, 64 segments and 960 in total. Example: 300 points x 4 segments =
     * 1200 asks the user, while 100 x 9 = 900 hides the music row and copies the main counts into
     * the music counts.
     */
    private void checkMusicSetting() {
        if (pointNum>150||partNum>64||(pointNum*partNum) >960) {//检查音乐隐藏
            showYesNoDialog("", getString(R.string.str_need_set_music), this::setMusicVisible);
        } else {
            ll_music.setVisibility(View.GONE);
            musicPointNum = pointNum;
            musicPartNum = partNum;
        }
    }


    private void queryDeviceSettings() {
        showLoading();
        // The flag is true exactly when the status is not OnLineLocal_Wifi.
        byte[] cmd = CommandBuilder.buildTimerEnable(deviceInfo.getConnectionStatus() != BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi ||
                deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE);
        sendDeviceCommand(context7, deviceInfo, cmd, 9, new Callback<byte[]>() {
            // Yes reruns the whole query, showing the loading view again; no closes the screen.
            private void onRetryChoice(boolean retry) {
                if (retry) queryDeviceSettings();
                else finish();
            }
            @Override
            public void onSuccess(byte[] data) {
                dismissLoading();
                // Each count comes from a two-byte pair whose bytes are swapped before
                // HexUtils.bytesToInt, so byte 3 and byte 5 go first.
                hasWhite = data[0] == 1;
                byte pointByte0 = data[2];
                byte pointByte1 = data[3];
                byte partByte0 = data[4];
                byte partByte1 = data[5];
                byte[] bytes = new byte[]{pointByte1, pointByte0};
                pointNum = HexUtils.bytesToInt(bytes);
                bytes = new byte[]{partByte1, partByte0};
                partNum = HexUtils.bytesToInt(bytes);
                // & 255 reads the bytes unsigned, so 0xC8 gives 200 rather than -56.
                wiringType = data[6] & 255;
                sortType = data[7] & 255;
                musicPointNum = data[8] & 255;
                musicPartNum = data[9] & 255;
                // A zero point or segment count replaces all four counts, music included, with the
                // defaults.
                if (pointNum == 0 || partNum == 0) {
                    setDefaults();//设置亮点与段点
                }
                refreshUi();//更新设置值
                checkMusicSetting();//若点数大于限制则显示音乐点设置
            }

            @Override
            public void onFailure(String message, int code) {
                dismissLoading();
                wiringType = 0;
                // Sort 2 is GRB in the RGB list. The screen is filled before the retry dialog
                // shows.
                sortType = 2;
                setDefaults();
                refreshUi();
                checkMusicSetting();
                showCustomYesNoDialog("", getString(R.string.str_getinfo_failed), getString(R.string.str_Yes), getString(R.string.str_No), retry -> onRetryChoice(retry));
            }
        });
    }

    private void setMusicPart(int part) {
        musicPartNum = part;
        tv_music_part.setText("" + musicPartNum);
        tv_music_sum.setText(("" + (musicPointNum * musicPartNum)));
    }

    /**
     * Lists the wiring options built by refreshUi. Choosing one calls refreshUi again, which
     * rebuilds the sort options because they depend on the wiring type.
     */
    @OnClick(R.id.rl_wiring)
    void wiring() {
        ArrayList<ListValueItem> items = new ArrayList();
        Iterator iterator = wiringItems.iterator();

        while (iterator.hasNext()) {
            SymphonyICTypeItem icTypeItem = (SymphonyICTypeItem) iterator.next();
            items.add(new ListValueItem(icTypeItem.type, icTypeItem.getName()));
        }

        ActionSheetPopup popup = new ActionSheetPopup(context) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                wiringType = item.value;
                refreshUi();//更新设置值
            }
        };

        popup.setItems(items);
        popup.show2(root);
    }

    @OnClick(R.id.rl_sorting)
    void sorting() {
        ArrayList<ListValueItem> items = new ArrayList<>();
        Iterator iterator = sortItems.iterator();

        while (iterator.hasNext()) {
            ucPopupSymphonySettingNew$ListItemValue sortItem = (ucPopupSymphonySettingNew$ListItemValue) iterator.next();
            items.add(new ListValueItem(sortItem.getValue(), sortItem.getName()));//数字，字名
        }

        ActionSheetPopup popup = new ActionSheetPopup(context) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                sortType = item.value;
                refreshUi();
            }
        };
        popup.setItems(items);
        popup.show2(root);
    }
    @OnClick(R.id.rl_point)
    void point() {
        // Points may be 1 to 300.
        showIntRangeDialog("", "", pointNum, 1, 300, this::setPoint);
    }
    @OnClick(R.id.rl_part)
    void part() {
        // The upper bound keeps points x segments at or under 2048; for example, 300 points allow
        // 2048 / 300 = 6 segments. pointNum is at least 1 once the query has filled it.
        showIntRangeDialog("", "", partNum, 1, 2048/pointNum, this::setPart);
    }

    @OnClick(R.id.rl_music_point)
    void musicPoint() {
        // Music points may be 1 to 150. If the product goes over 960, the segment count is cut
        // back; for example, 150 points with 8 segments (1200) becomes 960 / 150 = 6.
        showIntRangeDialog("", "", this.musicPointNum, 1, 150, new ActivityBase.IntCallback() {
            @Override
            public void onResult(int value) {
                musicPointNum = value;
                tv_music_point.setText("" + musicPointNum);
                if (musicPointNum * musicPartNum> 960) {//若设置音乐段点后大于960
                    musicPartNum = 960 / musicPointNum;//修正音乐段点
                    tv_music_part.setText(""+SymphonySettingForA3.this.musicPartNum);
                }
                tv_music_sum.setText("" + (musicPointNum * musicPartNum));
            }
        });
    }

    @OnClick(R.id.rl_music_part)
    void musicPart() {
        // The bound keeps the music total at or under 960; for example, 150 music points allow 6
        // segments.
        showIntRangeDialog("", "", musicPartNum, 1, 960/musicPointNum, this::setMusicPart);
    }

    // Bottom
    @OnClick(R.id.btn_cancel)
    void cancel() {
        finish();
    }

    @OnClick(R.id.btn_confirm)
    void confirm() {
        saveSettings();
    }


    /**
     * The dialog's upper bound already keeps the total within 2048, so no clamp is needed here.
     */
    private void setPart(int part) {
        partNum = part;
        tv_part.setText(""+partNum);//更新段点
        tv_sum.setText(("" + (pointNum * partNum)));

        checkMusicSetting();//判断是否需要配置音乐
    }

    private void setPoint(int point) {
        pointNum = point;
        tv_point.setText(""+pointNum);
        // Example: 300 points with 10 segments (3000) cuts segments to 2048 / 300 = 6.
        if(pointNum * partNum> 2048){//若设置灯点数后大于极限
            partNum=2048/pointNum;//修正段点
            tv_part.setText(""+partNum);
        }
        tv_sum.setText("" + (pointNum * partNum));

        checkMusicSetting();
    }

    private void refreshUi() {
        tv_point.setText(""+pointNum);
        tv_part.setText(""+partNum);
        tv_sum.setText("" + (pointNum * partNum));
        tv_music_point.setText(""+musicPointNum);
        tv_music_part.setText(""+musicPartNum);
        tv_music_sum.setText("" + (musicPointNum * musicPartNum));

        wiringItems = SymphonyHelper.getModeIcTypes(hasWhite, deviceInfo.getLedVersion());
        sortItems = new ArrayList<>();
        // W-including orders are offered for wiring 5 or 7 when the device has white, or for 3, 7
        // or 9 when it does not. Values 0 to 11 are used in the first case and 0 to 5 otherwise.
        if (hasWhite && (wiringType == 5 || wiringType == 7) || !hasWhite && (wiringType == 3 || wiringType == 7 || wiringType == 9)) {
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(0, "RGBW"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(1, "RBGW"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(2, "GRBW"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(3, "GBRW"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(4, "BRGW"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(5, "BGRW"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(6, "WRGB"));//排序里面包含 W 0-11
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(7, "WRBG"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(8, "WGRB"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(9, "WGBR"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(10, "WBRG"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(11, "WBGR"));
            useRgbwSort = true;
        } else {
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(0, "RGB"));//0-5
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(1, "RBG"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(2, "GRB"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(3, "GBR"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(4, "BRG"));
            sortItems.add(new ucPopupSymphonySettingNew$ListItemValue(5, "BGR"));
            useRgbwSort = false;
        }

        ucPopupSymphonySettingNew$ListItemValue typeItem = ucPopupSymphonySettingNew$ListItemValue.findByValue(sortType, sortItems);
        if (typeItem == null) {
            //未找到时排序值减6后重新查找
            typeItem = ucPopupSymphonySettingNew$ListItemValue.findByValue(sortType -= 6, sortItems);
        }

        if (typeItem != null) {
            tv_sorting.setText(typeItem.getName());//显示设置排序名
        }

        SymphonyICTypeItem ICTypeItem = SymphonyICTypeItem.findByType(wiringType, wiringItems);
        if (ICTypeItem != null) {
            tv_wiring.setText(ICTypeItem.getName());//显示接线名
        }
    }

    private void saveSettings() {
        ArrayList<BaseDeviceInfo> deviceInfos = new ArrayList<>();
        deviceInfos.add(deviceInfo);

        // Only subtype H devices with state get the point count stored on the BeadsDeviceInfo
        // object.
        if(deviceInfo.isSubtypeH()&&deviceInfo.hasState()) {
            ((BeadsDeviceInfo)deviceInfo).setPointCount(pointNum);
        }

        byte[] cmd = CommandBuilder.buildTimeSettings(pointNum, partNum, wiringType, sortType, musicPointNum, musicPartNum);
        sendCommandToDevices(cmd, deviceInfos);
        for (BaseDeviceInfo deviceInfo : deviceInfos) {
            ((Ctrl_Mini_RGB_Symphony_new_0xa2) deviceInfo).setUseRgbwSort(useRgbwSort);
        }
        setResult(10086);
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }




    /**
     * 30 x 10 = 300 is under every music limit, so the checkMusicSetting call that follows hides
     * the music row and copies these counts.
     */
    private void setDefaults() {//设置亮点与段点
        pointNum = 30;
        partNum = 10;
        musicPointNum = 30;
        musicPartNum = 10;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_symphony);
        String mac = getIntent().getStringExtra("mac");
        deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(mac);
        // Without a matching device the screen closes before binding, so every other method can
        // assume deviceInfo and the views are set.
        if (deviceInfo == null) {
            finish();
        } else {
            ButterKnife.bind(this);
            context7 = this;
            setSupportActionBar(toolbar);//显示一种由Toolbar提供的Activity栏
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener((View view) -> onBackClick(view));
            queryDeviceSettings();//查询设备设置
        }
    }
}
