/*
 * Drives music-reactive light effects on the tab activity's local and remote devices from a
 * two-mode control screen. Mode 1 offers 30 banner effects with a point or gradient color pair,
 * and mode 2 offers 16 effects with one color. Seek bar releases, banner page changes, the loop
 * toggle and the mode buttons update fields and call scheduleSend, which posts sendModePackets to
 * build a LightEffectProtocol for local devices and, if any exist, one for remote devices. While
 * play is on, a bound RecordService streams spectrum values that sendSoundLevel turns into
 * SingleValueProtocol commands for local devices. Both send paths wait for isReadyToSend, which
 * loadDeviceStatus sets once the device state is known, and isSending throttles the sound-level
 * traffic.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import banner.AutoScroller;
import banner.BannerAdapter;
import banner.BannerItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.LightEffectProtocol;
import com.welrerio.wifi.COMM.Protocol.SingleValueProtocol;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;
import com.welrerio.wifi.Record.RecordService;
import com.welrerio.wifi.activity.NewSymphony.view.AutoFilingRecyclerView.AutoFilingRecyclerView;

import async.AsyncTaskRunner;

import util.ColorUtils;

import app.device.query.DeviceQueries;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import result.Result2;

import java.util.ArrayList;

public class MusicModeFragmentWithoutMic extends BaseFragment {

    @BindView(R.id.ll_device_mic)
    LinearLayout llDeviceMic;
    @BindView(R.id.rl_sensitive)
    RelativeLayout rl_sensitive;
    @BindView(R.id.rl_light)
    RelativeLayout rl_light;
    @BindView(R.id.rl_color)
    RelativeLayout rl_color;
    @BindView(R.id.btn_mode1)
    Button btn_mode1;
    @BindView(R.id.btn_mode2)
    Button btn_mode2;
    @BindView(R.id.ll_1)
    LinearLayout ll_1;
    @BindView(R.id.ll_2)
    LinearLayout ll_2;
    @BindView(R.id.fl_1)
    FrameLayout fl_1;
    @BindView(R.id.fl_2)
    FrameLayout fl_2;
    @BindView(R.id.banner1)
    AutoFilingRecyclerView banner1;
    @BindView(R.id.banner2)
    AutoFilingRecyclerView banner2;
    @BindView(R.id.ll_app_mic)
    LinearLayout llAppMic;
    @BindView(R.id.iv_sensitive)
    ImageView iv_sensitive;
    @BindView(R.id.iv_bright)
    ImageView iv_bright;
    @BindView(R.id.iv_col)
    ImageView iv_col;
    @BindView(R.id.iv_point)
    ImageView iv_point;
    @BindView(R.id.iv_top)
    ImageView iv_top;
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.sb_sensitive)
    SeekBar sb_sensitive;
    @BindView(R.id.sb_sensitive_2)
    SeekBar sb_sensitive_2;
    @BindView(R.id.sb_color)
    SeekBar sb_color;
    @BindView(R.id.sb_point)
    SeekBar sb_point;
    @BindView(R.id.sb_col)
    SeekBar sb_col;
    @BindView(R.id.sb_light)
    SeekBar sb_light;
    @BindView(R.id.sb_light_2)
    SeekBar sb_light_2;
    @BindView(R.id.llUnable)
    LinearLayout llUnable;
    @BindView(R.id.tvUnable)
    TextView tvUnable;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; the bound view fields
     * must not be used after that.
     */
    private Unbinder unbinder;

    private BannerAdapter bannerAdapter1;
    private BannerAdapter bannerAdapter2;
    /// banner的自动滚动工具类
    private AutoScroller autoScroll1 = null;
    private AutoScroller autoScroll2 = null;

    private ArrayList<BannerItem> items1 = new ArrayList<>();// 模式1的banner
    private ArrayList<BannerItem> items2 = new ArrayList<>();// 模式2的banner

    private boolean isMode2 = false;//标记当前是否是模式2
    private boolean isPlaying = false;//标记是否在录音
    private boolean isLooping = false;//标记是否循环
    private boolean isPointMode = true;// 标记灯带的颜色模式：单点还是渐变

    private int currentId1 = 0;//当前的模式1种子号
    private int currentId2 = 0;//当前的模式2种子号
    private int pointColor = Color.RED;//灯带颜色1：单点模式或者渐变开始颜色
    private int colColor = Color.RED;//灯带颜色2：单点模式或者渐变结束颜色
    private int color2 = Color.RED;//标记当前选择的模式2的种子号的颜色
    private int lightLevel = 100;//标记当前的灯带亮度等级

    private boolean isReady = false;
    private boolean isRecording = false;
    private boolean isReadyToSend=false;// 设备状态读取完成后才允许发送
    private boolean isSending=false;// 正在发送中，用于限制发送频率
    /**
     * Set in onServiceConnected and cleared in stopRecording; sensitivity changes reach the
     * service only while it is non-null.
     */
    private RecordService.RecordBinder recordBinder;
    /**
     * Created at most once per recording session in startRecording and nulled after unbinding, so
     * a non-null value means a bind was requested through the tab activity.
     */
    private RecordServiceConnection recordConnection;

    /**
     * Spectrum callback registered on the binder. It scales each spectrum value with
     * ColorUtils.mapRange over the ranges 0–1 and 0–150, truncates it to an int and hands it to
     * sendSoundLevel, which may drop it while a send is pending.
     */
    private RecordService.SpectrumListener recordCallback = new RecordService.SpectrumListener() {
        @Override
        public void onSpectrum(int mode,float sectrum, byte[] data) {
            float tem = ColorUtils.mapRange(0, 1,0, 150, sectrum);
            sendSoundLevel((int) (tem));
        }
    };

    /**
     * Held as one Runnable instance so that removeCallbacks in scheduleSend can cancel the same
     * object that sendModePackets and sendSoundLevel posted; a fresh lambda on each call could not
     * be removed this way.
     */
    private Runnable sendRunnable = () -> clearSendPending();

    public MusicModeFragmentWithoutMic() {
    }

    /**
     * Receives the RecordService binder, wires the spectrum listener into it and pushes the
     * current sensitivity, so the first spectrum values already use the slider setting.
     */
    class RecordServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // A null binder leaves recordBinder unset, so the slider listeners skip setSensitivity
            // and no spectrum listener is attached.
            if (iBinder != null) {
                // 获取RecordService对象中的RecordBinder对象
                recordBinder = (RecordService.RecordBinder) iBinder;
                if (recordCallback != null) {
                    recordBinder.setListener(recordCallback);
                }
                // Reads sb_sensitive, the mode 1 slider; the listeners mirror it into
                // sb_sensitive_2, so both hold the same value when the service connects.
                recordBinder.setSensitivity(sb_sensitive.getProgress());
            }
        }

        /**
         * Leaves recordBinder as it is; only stopRecording clears it.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // do nothing
        }
    }

    /**
     * Entry point for starting recording. On API 23 and above, a missing RECORD_AUDIO grant
     * triggers a permission request and returns, and onRequestPermissionsResult resumes the flow.
     * Otherwise recording starts at once.
     */
    @TargetApi(23)
    private void requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO // 申请录音权限
                    };
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    ) {

                // Request code 110 is the value onRequestPermissionsResult matches to call
                // startRecording.
                requestPermissions(permissions, 110);
                return;
            }
        }
        // Permission OK
        startRecording();
    }

    /**
     * Switches the current connection into music mode and binds RecordService with
     * BIND_AUTO_CREATE, so the service is created if it is not already running. stopRecording
     * undoes each of these steps.
     */
    private void startRecording() {

        if (ConnectionManager.getCurrent() != null)
            ConnectionManager.getCurrent().changeMusicMode(true);

        Intent serviceIntent = new Intent(activity, RecordService.class);

        if (recordConnection==null)
            recordConnection = new RecordServiceConnection();

        // sessionCounter is set to 1 for a bulb tab activity and 2 for an RGB one; for any other
        // activity type it keeps its old value.
        if (activity instanceof ActivityTabForBulb) {
            App.getInstance().sessionCounter=1;
        } else if (activity instanceof ActivityTabForRGB){
            App.getInstance().sessionCounter=2;
        }

        // Binding and unbinding both go through getTabActivity(), because unbindService must use
        // the same Context that bound the connection.
        getTabActivity().bindService(serviceIntent, recordConnection, Context.BIND_AUTO_CREATE);
        // Keeps the tab activity's stop-query flag off while recording; stopRecording turns it
        // back on.
        getTabActivity().setStopQueryOnStop(false);
    }

    /**
     * Can be called when nothing is recording, for example from onDestroyView, because every step
     * is guarded by a null check.
     */
    private void stopRecording() {
        if (ConnectionManager.getCurrent() != null)
            ConnectionManager.getCurrent().changeMusicMode(false);

        if (recordBinder != null)
            recordBinder = null;

        if (getTabActivity() != null)
        {
            getTabActivity().setStopQueryOnStop(true);
            // Unbinding a connection that is not bound throws IllegalArgumentException, so the
            // connection is nulled after the first unbind and later calls skip it.
            if (recordConnection != null) {
                getTabActivity().unbindService(recordConnection);
                recordConnection=null;
            }
        }
    }

    /**
     * Reads the online device's state before sends are allowed. A device not in music mode unlocks
     * sending after 500 ms. A remote-only device in music mode shows the unable overlay and never
     * unlocks sending. Any other device in music mode has its raw status queried asynchronously,
     * and handleStatusResponse or handleStatusError unlocks sending.
     */
    private void loadDeviceStatus()
    {
        // The cast assumes the online device is a Ctrl_Mini_RGB_Symphony_new_0xa2; any other type
        // throws ClassCastException here.
        Ctrl_Mini_RGB_Symphony_new_0xa2 dev=(Ctrl_Mini_RGB_Symphony_new_0xa2)getTabActivity().getOnlineDevice();
        // With no online device, isReadyToSend stays false, so scheduleSend and sendSoundLevel
        // return without sending.
        if(dev==null)return;

        if(dev.isMusicMode()) {

            if(dev.getConnectionStatus()==BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly)
            {
                tvUnable.setOnClickListener(this::openFaq);
                // The no-op listener makes the overlay clickable, so it takes taps on its own area
                // instead of passing them on.
                llUnable.setOnClickListener(MusicModeFragmentWithoutMic::ignoreClick);
                llUnable.setVisibility(View.VISIBLE);
            }else
            {

                getTabActivity().showLoading();

                // The loading indicator shown above is dismissed on both the success and the error
                // callback.
                AsyncTaskRunner.run(Observable.create(this::emitDeviceStatus))
                        .subscribe(response -> handleStatusResponse(response)
                                , error -> handleStatusError(error));
            }

        }else{
            // A device not in music mode has no status to restore, so sending is unlocked after a
            // 500 ms delay.
            App.getMainHandler().postDelayed(this::enableSendAfterDelay, 500);
        }
    }

    /**
     * Opens a fixed FAQ page through the tab activity when the unable text is tapped.
     */
    private void openFaq(View v)
    {
        String url= "http://faqsys.example:8089/wifi/faqLocalOffline?webType=Android&appFrom=DemoApp";
        getTabActivity().openUrl(url);
    }

    private static void ignoreClick(View v) {/*nothing*/}

    /**
     * Runs inside the Observable built in loadDeviceStatus. It queries the online device's raw
     * status bytes, passing 3000 to DeviceQueries, and emits the Result2 as a single item.
     */
    private void emitDeviceStatus(ObservableEmitter emitter)
    {
        Result2<byte[]> bytes= DeviceQueries.getRawBytes(getTabActivity().getOnlineDevice(),3000);
        emitter.onNext(bytes);
    }

    /**
     * Applies the status only when the result code is 0 and data is present. In every case it
     * schedules the unlock and dismisses the loading indicator, so a failed query still leaves the
     * controls usable.
     */
    private void handleStatusResponse(Object response)
    {
        Result2 result2=(Result2)response;
        byte[] data = (byte[]) result2.getData();
        if(result2.getCode()==0)
        {
            if(data!=null)
            {
                applyDeviceStatus(data);
            }
        }

        // The setProgress calls in applyDeviceStatus fire no sends, because the listeners act only
        // on stop-tracking. Banner page callbacks that arrive during this 500 ms delay reach
        // scheduleSend while it still returns early, so restored state is not sent back at once.
        App.getMainHandler().postDelayed(this::enableSendAfterResponse, 500);
        getTabActivity().dismissLoading();

    }

    /**
     * enableSendAfterResponse, enableSendAfterError and enableSendAfterDelay all set the same
     * flag; each is posted 500 ms after its own path: status applied, query failed, or device not
     * in music mode.
     */
    private void enableSendAfterResponse() {
        isReadyToSend = true;
    }

    /**
     * On failure no status is applied, so the sliders and banners keep the defaults from
     * setupBanners and setupSeekBarListeners.
     */
    private void handleStatusError(Throwable throwable)
    {
        getTabActivity().dismissLoading();

        App.getMainHandler().postDelayed(this::enableSendAfterError, 500);
    }

    private void enableSendAfterError() {
        isReadyToSend = true;
    }

    private void enableSendAfterDelay() {
        isReadyToSend = true;
    }

    /**
     * Fills both banner lists, attaches an AutoScroller to each, and only then registers the page
     * listeners. It must run before loadDeviceStatus, because applyDeviceStatus scrolls both
     * scrollers and indexes both lists.
     */
    private void setupBanners() {
        // 模式1的效果数据
        items1.clear();
        // Each item's first argument runs 1 to 30 in list order, so the item with index n sits at
        // items1[n - 1]; the page handlers and slider listeners rely on this.
        items1.add(new BannerItem(1, R.drawable.banner_1_1, R.drawable.banner_1_2, false, false, 1));
        items1.add(new BannerItem(2, R.drawable.banner_1_1, R.drawable.banner_1_2, false, true, 1));
        items1.add(new BannerItem(3, R.drawable.banner_1_1, R.drawable.banner_1_2, false, true, 2));
        items1.add(new BannerItem(4, R.drawable.banner_2_1, R.drawable.banner_2_2, false, false, 1));
        items1.add(new BannerItem(5, R.drawable.banner_2_1, R.drawable.banner_2_2, false, true, 3));
        items1.add(new BannerItem(6, R.drawable.banner_2_1, R.drawable.banner_2_2, false, true, 4));
        items1.add(new BannerItem(7, R.drawable.banner_3_1, R.drawable.banner_3_2, false, false, 1));
        items1.add(new BannerItem(8, R.drawable.banner_3_1, R.drawable.banner_3_2, false, true, 1));
        items1.add(new BannerItem(9, R.drawable.banner_3_1, R.drawable.banner_3_2, false, true, 2));
        items1.add(new BannerItem(10, R.drawable.banner_4_1, R.drawable.banner_4_2, false, false, 1));
        items1.add(new BannerItem(11, R.drawable.banner_4_1, R.drawable.banner_4_2, false, true, 3));
        items1.add(new BannerItem(12, R.drawable.banner_4_1, R.drawable.banner_4_2, false, true, 4));
        items1.add(new BannerItem(13, R.drawable.banner_5_1, R.drawable.banner_5_2, false, false, 1));
        items1.add(new BannerItem(14, R.drawable.banner_5_1, R.drawable.banner_5_2, false, true, 1));
        items1.add(new BannerItem(15, R.drawable.banner_5_1, R.drawable.banner_5_2, false, true, 2));
        items1.add(new BannerItem(16, R.drawable.banner_6_1, R.drawable.banner_6_2, false, false, 1));
        items1.add(new BannerItem(17, R.drawable.banner_6_1, R.drawable.banner_6_2, false, true, 3));
        items1.add(new BannerItem(18, R.drawable.banner_6_1, R.drawable.banner_6_2, false, true, 4));
        items1.add(new BannerItem(19, R.drawable.banner_7_1, R.drawable.banner_7_2, true, false, 1));
        items1.add(new BannerItem(20, R.drawable.banner_7_1, R.drawable.banner_7_2, true, true, 1));
        items1.add(new BannerItem(21, R.drawable.banner_7_1, R.drawable.banner_7_2, true, true, 2));
        items1.add(new BannerItem(22, R.drawable.banner_8_1, R.drawable.banner_8_2, true, false, 1));
        items1.add(new BannerItem(23, R.drawable.banner_8_1, R.drawable.banner_8_2, true, true, 3));
        items1.add(new BannerItem(24, R.drawable.banner_8_1, R.drawable.banner_8_2, true, true, 4));
        items1.add(new BannerItem(25, R.drawable.banner_9_1, R.drawable.banner_9_2, false, false, 1));
        items1.add(new BannerItem(26, R.drawable.banner_9_1, R.drawable.banner_9_2, false, true, 1));
        items1.add(new BannerItem(27, R.drawable.banner_9_1, R.drawable.banner_9_2, false, true, 2));
        items1.add(new BannerItem(28, R.drawable.banner_10_1, R.drawable.banner_10_2, true, false, 1));
        items1.add(new BannerItem(29, R.drawable.banner_10_1, R.drawable.banner_10_2, true, true, 1));
        items1.add(new BannerItem(30, R.drawable.banner_10_1, R.drawable.banner_10_2, true, true, 2));

        // 设置模式1的banner1
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getTabActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);
        banner1.setLayoutManager(layoutManager1);

        bannerAdapter1 = new BannerAdapter(items1);

        banner1.setAdapter(bannerAdapter1);

        // 自动滚动
        autoScroll1 = new AutoScroller();
        // The scroller starts 300000 into the endless list so that the user can page both ways.
        // That position maps to the first effect, so the current id starts at 1.
        autoScroll1.setInterval(300000);
        currentId1 = 1;
        autoScroll1.attach(banner1);

        // 模式2的效果数据
        items2.clear();
        // The indices also run 1 to 16 in list order, so items2[n - 1] has index n.
        items2.add(new BannerItem(1, R.drawable.banner1, false));
        items2.add(new BannerItem(2, R.drawable.banner2, false));
        items2.add(new BannerItem(3, R.drawable.banner3, false));
        items2.add(new BannerItem(4, R.drawable.banner4, false));
        items2.add(new BannerItem(5, R.drawable.banner5, false));
        items2.add(new BannerItem(6, R.drawable.banner6, false));
        items2.add(new BannerItem(7, R.drawable.banner7, false));
        items2.add(new BannerItem(8, R.drawable.banner8, false));
        items2.add(new BannerItem(9, R.drawable.banner9, false));
        items2.add(new BannerItem(10, R.drawable.banner10, false));
        items2.add(new BannerItem(11, R.drawable.banner11, true));
        items2.add(new BannerItem(12, R.drawable.banner12, false));
        items2.add(new BannerItem(13, R.drawable.banner13, false));
        items2.add(new BannerItem(14, R.drawable.banner14, true));
        items2.add(new BannerItem(15, R.drawable.banner15, true));
        items2.add(new BannerItem(16, R.drawable.banner16, false));

        // 设置模式2的banner2
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getTabActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);
        banner2.setLayoutManager(layoutManager2);

        bannerAdapter2 = new BannerAdapter(items2);

        banner2.setAdapter(bannerAdapter2);

        autoScroll2 = new AutoScroller();
        // 1300000 is 81250 × 16, so this start position maps to items2[0] (index 1), just as
        // 300000 is 10000 × 30 for items1.
        autoScroll2.setInterval(1300000);
        currentId2 = 1;
        autoScroll2.attach(banner2);

        // 设置两个banner的页面滚动播放事件监听回调
        banner1.setOnPageChangeListener(this::onBanner1PageSelected);
        banner2.setOnPageChangeListener(this::onBanner2PageSelected);

    }

    /**
     * Maps the endless-list position onto items1 by modulo. For example, position 300004 gives
     * 300004 % 30 = 4, which is items1[4], so currentId1 becomes 5. The current point and gradient
     * colors are copied onto the selected item and a send is scheduled.
     */
    private void onBanner1PageSelected(int position) {
        BannerItem item = items1.get(position % items1.size());
        bannerAdapter1.setSelectedItem(item);
        currentId1 = item.index;// 存储当前选中的mode模式的id
        // Effects whose item is not enabled grey out the gradient-end slider; setLoopMode
        // re-enables it while looping.
        setSeekBarEnabled(sb_col, item.enabled);
        // Indexing by currentId1 - 1 picks the same item as above, because index n is stored at n
        // - 1.
        items1.get(currentId1 - 1).setPrimaryColor(pointColor);
        items1.get(currentId1 - 1).setSecondaryColor(colColor);
        scheduleSend();
    }

    /**
     * Same as the mode 1 handler but for items2. For example, position 1300004 gives 1300004 % 16
     * = 4, so currentId2 becomes 5. Only the secondary color is set, because mode 2 has a single
     * color.
     */
    private void onBanner2PageSelected(int position) {
        BannerItem item = items2.get(position % items2.size());
        bannerAdapter2.setSelectedItem(item);
        currentId2 = item.index;// 存储当前选中的mode模式的id
        setSeekBarEnabled(sb_color, item.enabled);
        items2.get(currentId2 - 1).setSecondaryColor(color2);
        scheduleSend();
    }

    /**
     * While looping, sendModePackets sends effect id 0xFF instead of a selected id, and both color
     * sliders stay enabled. Turning looping off restores each slider's state from the current item
     * of its mode.
     */
    private void setLoopMode(boolean isLoop) {
        this.isLooping = isLoop;
        iv_top.setImageResource(isLoop ? R.drawable.loop2 : R.drawable.loop1);// 设置循环图标
        setSeekBarEnabled(sb_col, isLooping ? true : items1.get(currentId1 - 1).enabled);
        setSeekBarEnabled(sb_color, isLooping ? true : items2.get(currentId2 - 1).enabled);
        scheduleSend();
    }

    /**
     * Enables or disables the slider and swaps its progress drawable between the normal and the
     * grey shape.
     */
    private void setSeekBarEnabled(SeekBar seekBar, boolean enable) {
        seekBar.setEnabled(enable);
        seekBar.setClickable(enable);
        seekBar.setFocusable(enable);
        Drawable drawable = getTabActivity().getResources().getDrawable(enable ? R.drawable.shape_seek_bar : R.drawable.shape_seek_bar_gray);
        // A drawable loaded from resources starts with empty bounds, so the old bounds are copied
        // onto it; otherwise the track would not draw until the next layout pass.
        Rect rect = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(drawable);
        seekBar.getProgressDrawable().setBounds(rect);
    }

    /**
     * Swaps the visible controls between the two modes. Mode 2 shows the color, light and
     * sensitivity rows and hides the mode 1 rows. A mode change also ends looping and stops both
     * auto-scrollers before scheduling a send.
     */
    private void setSecondMode(boolean isMode2) {
        this.isMode2 = isMode2;
        if (isMode2) {
            rl_color.setVisibility(View.VISIBLE);
            rl_light.setVisibility(View.VISIBLE);
            rl_sensitive.setVisibility(View.VISIBLE);
            ll_1.setVisibility(View.GONE);
            ll_2.setVisibility(View.GONE);
            fl_1.setVisibility(View.GONE);
            fl_2.setVisibility(View.GONE);
            btn_mode1.setSelected(false);
            btn_mode2.setSelected(true);
            // INVISIBLE rather than GONE keeps the hidden banner's space, so switching modes does
            // not shift the layout.
            banner1.setVisibility(View.INVISIBLE);
            banner2.setVisibility(View.VISIBLE);
        } else {
            btn_mode1.setSelected(true);
            btn_mode2.setSelected(false);
            banner1.setVisibility(View.VISIBLE);
            banner2.setVisibility(View.INVISIBLE);
            rl_color.setVisibility(View.GONE);
            rl_light.setVisibility(View.GONE);
            rl_sensitive.setVisibility(View.GONE);
            ll_1.setVisibility(View.VISIBLE);
            ll_2.setVisibility(View.VISIBLE);
            fl_1.setVisibility(View.VISIBLE);
            fl_2.setVisibility(View.VISIBLE);
        }
        // In setupSeekBarListeners this runs before setupBanners, when both scrollers are still
        // null. It is skipped there only because onCreateView has just reset isLooping to false.
        if (isLooping) {
            setLoopMode(false);// 其实这里已经调用了scheduleSend
            autoScroll2.stop();
            autoScroll1.stop();
        }
        scheduleSend();
    }

    /**
     * Reads the status bytes at fixed offsets: byte 2 selects the mode, byte 3 is the effect id,
     * bytes 4–6 and 7–9 are two RGB colors, byte 10 is the sensitivity and byte 11 the brightness.
     * Each byte is masked with 0xFF to read it as 0–255. The array must hold at least 12 bytes.
     */
    private void applyDeviceStatus(byte[] data) {

        // The device is in mode 2 only when byte 2 equals 38; any other value restores mode 1.
        boolean secondMode = data[2] == 38;
        int modeId = data[3] & 0xFF;
        int color1 = Color.rgb(data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF);
        // This local shadows the color2 field, so the field, pointColor and colColor keep their
        // old values; only the sliders show the device's colors until one of them is released.
        int color2 = Color.rgb(data[7] & 0xFF, data[8] & 0xFF, data[9] & 0xFF);
        int sensitivity = data[10] & 0xFF;
        int brightness = data[11] & 0xFF;

        setSecondMode(secondMode);

        float[] tHsv = new float[3];// hsv颜色
        if (secondMode) {
            currentId2 = modeId;
            Color.colorToHSV(color2, tHsv);
            // Sliders store hue inverted as 359 - hue. For example, a green color with hue 120
            // sets progress 239, and the listeners turn 239 back into hue 120.
            sb_color.setProgress(359 - (int) tHsv[0]);
            // Scrolls to the base position plus modeId - 1. For example, modeId 3 gives 1300002,
            // and 1300002 % 16 = 2 selects items2[2], which has index 3.
            autoScroll2.scrollTo(modeId + 1300000 - 1);
        } else {
            currentId1 = modeId;
            Color.colorToHSV(color2, tHsv);
            sb_col.setProgress(359 - (int) tHsv[0]);

            Color.colorToHSV(color1, tHsv);
            sb_point.setProgress(359 - (int) tHsv[0]);
            autoScroll1.scrollTo(modeId + 300000 - 1);
        }
        // Both copies of each slider are set, because each mode's send reads a slider that the
        // other mode's listener keeps mirrored.
        sb_sensitive_2.setProgress(sensitivity);
        sb_sensitive.setProgress(sensitivity);
        sb_light.setProgress(brightness);
        sb_light_2.setProgress(brightness);
        this.lightLevel = brightness;
    }

    /**
     * Puts the screen into mode 1, hides both microphone panels and attaches a release listener to
     * each slider. Values are applied only on onStopTrackingTouch, so dragging sends nothing until
     * the finger lifts.
     */
    private void setupSeekBarListeners() {
        // 设置模式1
        btn_mode1.setSelected(true);
        btn_mode2.setSelected(false);

        // 隐藏麦克风相关界面
        llAppMic.setVisibility(View.GONE);
        llDeviceMic.setVisibility(View.GONE);
        // isReadyToSend was just reset in onCreateView, so the scheduleSend inside returns without
        // sending.
        setSecondMode(false);// 初始化为模式1

        // 监听seekbar1
        sb_point.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hue comes from the inverted progress, saturation is fixed at 1, and brightness
                // comes from sb_light as a fraction. For example, progress 239 and light 50 give
                // hue 120 with value 0.5, a half-bright green.
                int color1 = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1.0, (double) sb_light.getProgress() / 100);
                pointColor = color1;
                int pos = currentId1 - 1;
                // Only the upper bound is checked; currentId1 is 1 or more once setupBanners has
                // run.
                if (pos < items1.size()) {
                    items1.get(pos).setPrimaryColor(color1);
                }
                bannerAdapter1.updatePointColor(color1);
                bannerAdapter2.updatePointColor(color1);
                scheduleSend();
            }
        });

        sb_col.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The gradient-end color always uses full brightness; in gradient mode the
                // brightness travels separately as lightLevel.
                int color1 = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1.0, 1.0);
                colColor = color1;
                int pos = currentId1 - 1;
                if (pos < items1.size()) {
                    items1.get(pos).setSecondaryColor(color1);
                }
                bannerAdapter1.updateColColor(color1);
                bannerAdapter2.updateColColor(color1);
                scheduleSend();
            }
        });

        sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The mode 2 color also uses full brightness; mode 2 brightness is sent from
                // sb_light_2.
                int color1 = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1.0, 1.0);
                color2 = color1;

                int pos = currentId2 - 1;
                if (pos < items2.size()) {
                    items2.get(pos).setSecondaryColor(color1);
                }
                scheduleSend();
            }
        });
        sb_sensitive.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The mirror into sb_sensitive_2 comes after scheduleSend but still lands before
                // the send, because sendModePackets runs 300 ms later and reads sb_sensitive_2 in
                // mode 1.
                if (!isMode2) {
                    if (recordBinder != null)
                        recordBinder.setSensitivity(seekBar.getProgress());
                    scheduleSend();
                    sb_sensitive_2.setProgress(seekBar.getProgress());
                }
            }
        });

        sb_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isMode2) {
                    // In point mode, brightness is folded into pointColor and lightLevel does not
                    // change. In gradient mode, brightness is kept in lightLevel and mirrored to
                    // the mode 2 slider.
                    if (isPointMode) {// 如果是单点模式， 则设置点触灯的亮度
                        int color1;
                        color1 = ColorUtils.hsvToColor(359 - sb_point.getProgress(), 1.0, seekBar.getProgress() / (double) 100);
                        pointColor = color1;
                    } else {// 如果是渐变模式， 则设置渐变灯的亮度
                        lightLevel = seekBar.getProgress();//记录色彩亮度等级
                        sb_light_2.setProgress(seekBar.getProgress());//同步改变模式2的色彩亮度等级
                    }
                    scheduleSend();
                }
            }
        });

        sb_light_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Mode 2 sends read sb_light_2 directly, so lightLevel is not updated here;
                // sb_light only receives the mirrored value.
                if(isMode2){
                    sb_light.setProgress(seekBar.getProgress());//同步改变模式1的色彩亮度等级
                    scheduleSend();
                }
            }
        });

        sb_sensitive_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In mode 2, sendModePackets reads sb_sensitive; the mirror below updates it
                // before the delayed send runs.
                if (isMode2) {
                    if (recordBinder != null)
                        recordBinder.setSensitivity(seekBar.getProgress());
                    scheduleSend();
                    sb_sensitive.setProgress(seekBar.getProgress());
                }
            }
        });

    }

    /**
     * Does nothing until isReadyToSend is true. Otherwise it marks a send as pending, cancels any
     * queued clear of that mark, and posts sendModePackets 300 ms later. Sound-level sends are
     * held back from now until 100 ms after that send.
     */
    private void scheduleSend()
    {
        if (!isReadyToSend) return;

        isSending=true;

        // Without this removal, a clear queued by an earlier send could reset isSending before the
        // new mode packets go out, letting sound-level sends slip in.
        App.getMainHandler().removeCallbacks(sendRunnable);

        // Each call posts its own sendModePackets; nothing here removes ones already queued.
        App.getMainHandler().postDelayed(this::sendModePackets, 300);
    }

    /**
     * Builds the effect command from the current fields and sliders, sends it, marks each target
     * device's LED status, and queues the isSending clear.
     */
    private void sendModePackets()
    {

        ArrayList<BaseDeviceInfo> local=getTabActivity().getLocalDevices();
        ArrayList<BaseDeviceInfo> remote= getTabActivity().getRemoteDevices();
        // Looping sends 0xFF as the effect id. In mode 2, both color arguments are color2 and
        // brightness comes from sb_light_2. In mode 1, they are pointColor and colColor with
        // lightLevel.
        LightEffectProtocol cmd1=new LightEffectProtocol(local
                ,false
                ,isMode2
                ,isLooping?0xFF:(isMode2?currentId2:currentId1)
                ,isMode2?color2:pointColor
                ,isMode2?color2:colColor
                ,(isMode2?sb_sensitive:sb_sensitive_2).getProgress()
                ,isMode2?sb_light_2.getProgress():lightLevel
        );

        LightEffectProtocol cmd2=null;
        // With no remote devices, cmd2 stays null and only the local command is sent.
        if(remote.size()>0)
        {
            cmd2=new LightEffectProtocol(remote
                    ,false
                    ,isMode2
                    ,isLooping?0xFF:(isMode2?currentId2:currentId1)
                    ,isMode2?color2:pointColor
                    ,isMode2?color2:colColor
                    ,(isMode2?sb_sensitive:sb_sensitive_2).getProgress()
                    ,isMode2?sb_light_2.getProgress():lightLevel
            );
        }

        getTabActivity().sendCommands(cmd1,cmd2,false);

        for (BaseDeviceInfo b:local
        ) {
            b.setLedStatus((byte)0x62);
        }

        for (BaseDeviceInfo b:remote
        ) {
            b.setLedStatus((byte)0x62);
        }

        // Releases the throttle 100 ms after the send, after which sendSoundLevel may send again.
        App.getMainHandler().postDelayed(sendRunnable, 100);
    }

    private void clearSendPending()
    {
        isSending=false;
    }

    /**
     * Turning on goes through the permission check; turning off unbinds at once.
     */
    private void setRecordingActive(boolean enable)
    {
        if (enable)
        {
            requestAudioPermission();
        } else {
            stopRecording();
        }
    }

    /**
     * Selects point mode. The next sb_light release then recomputes pointColor instead of changing
     * lightLevel.
     */
    @OnClick(R.id.btn_point)
    void point() {
        iv_point.setImageResource(R.drawable.cloose2);
        iv_col.setImageResource(R.drawable.cloose1);
        sb_point.setVisibility(View.VISIBLE);
        sb_col.setVisibility(View.GONE);
        isPointMode=true;// 标记选中的是单点模式
    }

    /**
     * Selects gradient mode. sb_light is reset to lightLevel because in point mode its position
     * set pointColor's brightness and may differ from the stored gradient brightness.
     */
    @OnClick(R.id.btn_col)
    void col() {
        iv_col.setImageResource(R.drawable.cloose2);
        iv_point.setImageResource(R.drawable.cloose1);
        sb_col.setVisibility(View.VISIBLE);
        sb_point.setVisibility(View.GONE);
        isPointMode=false;// 标记选中的是渐变模式
        // 同步灯带最新的亮度等级
        sb_light.setProgress(lightLevel);
    }

    /**
     * Shows the brightness slider in place of the sensitivity slider; no value changes and nothing
     * is sent.
     */
    @OnClick(R.id.btn_bright)
    void bright() {
        iv_bright.setImageResource(R.drawable.cloose2);
        iv_sensitive.setImageResource(R.drawable.cloose1);
        sb_light.setVisibility(View.VISIBLE);
        sb_sensitive.setVisibility(View.GONE);
    }

    /**
     * Shows the sensitivity slider in place of the brightness slider; no value changes and nothing
     * is sent.
     */
    @OnClick(R.id.btn_sensitive)
    void sensitive() {
        iv_sensitive.setImageResource(R.drawable.cloose2);
        iv_bright.setImageResource(R.drawable.cloose1);
        sb_sensitive.setVisibility(View.VISIBLE);
        sb_light.setVisibility(View.GONE);
    }

    /**
     * Toggles recording. The send is scheduled before recording starts or stops, so the device
     * gets the current mode packet either way.
     */
    @OnClick(R.id.iv_play)
    void play() {
        isPlaying = !isPlaying;
        iv_play.setImageResource(isPlaying ? R.drawable.play : R.drawable.stop);
        scheduleSend();

        setRecordingActive(isPlaying);
    }

    /**
     * Toggles looping and starts or stops only the scroller of the visible mode; the other mode's
     * scroller is already stopped by setSecondMode.
     */
    @OnClick(R.id.iv_top)
    void topClick() {
        setLoopMode(!isLooping);

        if(isLooping){
            (isMode2 ? autoScroll2 : autoScroll1).start();
        }else{
            (isMode2 ? autoScroll2 : autoScroll1).stop();
        }

    }

    /**
     * setSecondMode has already scheduled a send; this call posts one more.
     */
    @OnClick(R.id.btn_mode_1)
    void mode1() {
        setSecondMode(false);
        scheduleSend();
    }

    @OnClick(R.id.btn_mode_2)
    void mode2() {
        setSecondMode(true);
        scheduleSend();
    }

    /**
     * Sends one SingleValueProtocol value (0–150) to local devices only. Values that arrive while
     * isSending is true are dropped, so at most one goes out per send plus 100 ms window.
     */
    private void sendSoundLevel(int B)
    {
        if(!isReadyToSend)return;

        if(!isSending) {

            isSending=true;

            ArrayList<BaseDeviceInfo> local = getTabActivity().getLocalDevices();

            SingleValueProtocol cmd1 = new SingleValueProtocol(local, B);

            getTabActivity().sendCommands(cmd1,null,false);

            for (BaseDeviceInfo b:local
            ) {
                b.setLedStatus((byte)0x62);
            }

            App.getMainHandler().postDelayed(sendRunnable, 100);
        }
    }

    /**
     * Inflates the layout, binds the views, resets per-view flags and sizes both banners to 93% of
     * the screen width at a 1004:574 aspect ratio. For example, width 1080 gives bannerW 1004 and
     * bannerH 1004 × 574 / 1004 = 574.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_new, null);
        int width = getTabActivity().getResources().getDisplayMetrics().widthPixels;
        int bannerW = (int) (width * 0.93f);
        int bannerH = (int) (bannerW * 574 / 1004f);

        unbinder = ButterKnife.bind(this, view);
        //初始化一些全局的参数
        isPlaying = false;//标记是否在录音
        isMode2 = false;//标记当前是否是模式2
        isLooping = false;//标记是否循环
        // Fields outlive the view, so the flags are reset for each new view. Sending stays blocked
        // until loadDeviceStatus finishes for it.
        isReadyToSend=false;
        isSending=false;

        ViewGroup.LayoutParams params1 = banner1.getLayoutParams();
        params1.height = bannerH;
        banner1.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = banner2.getLayoutParams();
        params2.height = bannerH;
        banner2.setLayoutParams(params2);
        // Needs the ButterKnife binding above, since it touches the bound sliders and buttons.
        setupSeekBarListeners();
        return view;

    }

    /**
     * Defers banner setup and the status load to the first global layout, then removes the
     * listener so later layouts do not run them again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        banner1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 由于此监听器是全局布局监听，这导致当界面稳定之后还将会不断被回调！特使用本函数来移除
                banner1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 播放特效之前，需要设置播放数据！
                setupBanners();
                // Runs after setupBanners because applyDeviceStatus uses both scrollers and the
                // filled item lists.
                loadDeviceStatus();
            }
        });
    }

    /**
     * Unbinds the views and stops any recording; stopRecording works through the tab activity and
     * touches no bound views.
     */
    @Override
    public void onDestroyView() {
        unbinder.unbind();
        stopRecording();
        super.onDestroyView();
    }

    /**
     * When the fragment becomes hidden while recording, play() toggles recording off and schedules
     * a send.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (isPlaying) {
                play();
            }
        }
    }

    /**
     * Handles the answer to the request made with code 110. A grant starts recording. A denial
     * with no rationale to show means the system will not ask again, so a dialog offers to open
     * the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 110) {

            // An empty grantResults array means the request was cancelled; it is treated as a
            // denial.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {//权限被允许

               startRecording();

            } else {//权限被拒绝
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO
                )) {
                    final String title = getString(R.string.permission_apply);
                    final String message = getString(R.string.apply_permission_message);
                    activity.showYesNoDialog(title, message, new ActivityBase.BooleanCallback() {
                        @Override
                        public void onResult(boolean res) {
                            if (res) {
                                // Builds a package: URI from the app's package name so the
                                // settings screen opens on this app's details page.
                                Uri localUri = Uri.parse("package:" + App.getInstance().getAppPackageName());
                                Intent localIntent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", localUri);
                                startActivity(localIntent2);
                                startActivityForResult(localIntent2, 121);
                            }
                        }
                    });
                }

            }
        }
    }

}
