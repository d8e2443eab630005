/*
 * Drives a list of strip animation modes that preview on screen. When the user picks a mode,
 * colors, brightness or speed, it sends the resulting settings to the current local and remote
 * devices. Slider and button handlers update the fore and back colors and the selected mode, then
 * call sendToDevices, which builds one DualColorCommand per device list and marks each device as
 * in settle mode. When the page is shown with its view ready, refreshFromDevice reads the device's
 * current settings, and applyStatusBytes pushes them back into the sliders, buttons and mode list.
 * The updatesEnabled flag is shared by these paths: while it is false, nothing is sent.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import animation.BouncingTrail;
import animation.Breathe;
import animation.Blink;
import animation.ChaseDot;
import animation.ChaseEveryFourthPattern;
import animation.ChasePattern;
import animation.ChasePixel;
import animation.ColorFadePattern;
import animation.SingleColorFill;
import animation.StripAnimation;
import animation.TrailSweep;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.COMM.Protocol.DualColorCommand;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.NewSymphony.view.StripView;

import device.SymphonyControl;

import util.ColorUtils;
import util.HexUtils;

import app.scene.WebServiceClient;

import async.AsyncTaskRunner;
import callback.RequestErrorCallback;

import java.util.ArrayList;

import result.Result2;

import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;

import io.reactivex.Observable;

public class SettledModeFragment extends BaseFragment{
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.btn_fore)
    Button btn_fore;
    @BindView(R.id.btn_back)
    Button btn_back;
    @BindView(R.id.sb_color)
    SeekBar sb_color;
    @BindView(R.id.sb_light)
    SeekBar sb_light;
    @BindView(R.id.sb_speed)
    SeekBar sb_speed;
    @BindView(R.id.sb_color_back)
    SeekBar sb_color_back;
    @BindView(R.id.sb_light_back)
    SeekBar sb_light_back;
    @BindView(R.id.sb_bulb)
    SeekBar sb_bulb;
    @BindView(R.id.ll_fore)
    LinearLayout ll_fore;
    @BindView(R.id.ll_back)
    LinearLayout ll_back;
    @BindView(R.id.ll_bulb)
    LinearLayout ll_bulb;
    private Unbinder unbinder;
    /**
     * Chooses which color, fore or back, the preset color buttons change; fore() sets it and
     * back() clears it.
     */
    private boolean foreSelected = true;
    private ArrayList<StripAnimation> modes = new ArrayList<>();
    private ModeListAdapter adapter;
    private StripAnimation currentMode;
    /**
     * Fore color with the sb_light brightness already applied; this is the value sent to devices.
     * It starts as opaque red.
     */
    private int foreColor = 0xFFFF0000;
    /**
     * Keeps the fore hue and saturation recoverable for the brightness slider. It equals foreColor
     * except when brightness is 0, where it holds the full-brightness color, because black
     * converted to HSV has no hue left to rebuild from.
     */
    private int foreColorHsvRgb;
    /**
     * Back counterpart of foreColor, with sb_light_back brightness applied; backColorHsvRgb plays
     * the role of foreColorHsvRgb for it.
     */
    private int backColor = 0x000000;
    private int backColorHsvRgb;
    /**
     * Cleared around code that sets the mode or sliders itself, and set again before the single
     * send that follows.
     */
    private boolean updatesEnabled = true;
    /**
     * viewCreated and visible together decide when refreshFromDevice runs.
     */
    private boolean viewCreated = false;
    private boolean visible= false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgment_settled_mode, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings are released when the view is torn down, so the bound widget fields are null
        // until onCreateView runs again.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSeekBars();
        // initModes must run before the adapter is created, since the adapter reads modes for its
        // rows.
        initModes();
        adapter = new ModeListAdapter();
        lv.setAdapter(adapter);
        btn_fore.setSelected(true);
        lv.setOnItemClickListener((parent, view1, position, id) -> onModeItemClick(parent, view1, position, id));
        viewCreated = true;
        // Device status is fetched only when both the view exists and the page is visible.
        // Whichever of this and setUserVisibleHint happens second does the fetch.
        if (visible) {
            refreshFromDevice();
        }
    }

    /**
     * Reads the current device's saved settings and applies them, but only when a device is
     * present and already in settle mode, which sendToDevices sets after each send. A remote-only
     * device is queried through the web service, whose reply is a hex string. Any other device is
     * queried through AsyncTaskRunner and DeviceQueries. Both paths show the loading indicator
     * first and hide it in their result or error callback.
     */
    private void refreshFromDevice() {
        Ctrl_Mini_RGB_Symphony_new_0xa2 ctrl = (Ctrl_Mini_RGB_Symphony_new_0xa2) getTabActivity().getCurrentDevice();
        if (ctrl == null) {
            return;
        }
        if (!ctrl.isSettleMode()) {
            return;
        }

        if (ctrl.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            getTabActivity().showLoading();
            byte[] command = CommandBuilder.buildFavoriteCommand(true);
            WebServiceClient.sendRequestCommand(ctrl.getMacAddress(), command, 14)
                    .subscribe(this::onRemoteString, new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException ex) {
                            getTabActivity().hideLoading();
                        }
                    });
        } else {
            getTabActivity().showLoading();
            AsyncTaskRunner.run(Observable.create(this::requestStatus))
                    .subscribe(this::onStatusReceived, this::onStatusError);
        }
    }

    private void setupSeekBars() {
        ll_bulb.setVisibility(View.GONE);
        sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentMode == null) {
                    return;
                }
                // Slider progress runs opposite to hue, with hue = 359 - progress, so progress 119
                // gives hue 240 (blue). Value is sb_light / 100, so 50 gives half brightness.
                foreColor = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1, sb_light.getProgress() / 100.0f);
                foreColorHsvRgb = foreColor;

                // At brightness 0 the color is black and carries no hue, so the full-brightness
                // version is kept for the brightness slider to rebuild from.
                if(sb_light.getProgress() == 0)
                {
                    foreColorHsvRgb = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1, 1);
                }

                if (currentMode != null) {
                    currentMode.setForeColor(foreColor);
                }

                sendToDevices();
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
                if (currentMode == null) {
                    return;
                }
                float[] hsv = new float[3];
                // Rebuilds the color from the stored hue and saturation with only the brightness
                // changed; progress 30 turns full red into the same red at value 0.3.
                Color.colorToHSV(foreColorHsvRgb, hsv);
                foreColor = ColorUtils.hsvToColor(hsv[0], hsv[1], seekBar.getProgress() / 100.0f);
                if (currentMode != null) {
                    currentMode.setForeColor(foreColor);
                }
                sendToDevices();
            }
        });
        sb_color_back.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentMode == null) {
                    return;
                }
                // Same hue mapping as the fore hue slider, paired with the back brightness slider.
                backColor = ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1, sb_light_back.getProgress() / 100.0f);
                backColorHsvRgb = backColor;

                if(sb_light_back.getProgress() == 0)
                {
                    backColorHsvRgb =  ColorUtils.hsvToColor(359 - seekBar.getProgress(), 1, 1);
                }

                if (currentMode != null) {
                    currentMode.setBackColor(backColor);
                }
                sendToDevices();
            }
        });
        sb_light_back.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentMode == null) {
                    return;
                }
                float[] hsv = new float[3];
                // Back counterpart of the fore brightness handler: hue and saturation come from
                // backColorHsvRgb, value from this slider.
                Color.colorToHSV(backColorHsvRgb, hsv);
                backColor = ColorUtils.hsvToColor(hsv[0], hsv[1], seekBar.getProgress() / 100.0f);
                if (currentMode != null) {
                    currentMode.setBackColor(backColor);
                }
                sendToDevices();
            }
        });
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // sendToDevices reads sb_speed itself, so this handler only needs to trigger a
                // send.
                sendToDevices();
            }
        });
    }

    /**
     * Rebuilds the mode list from fresh instances, stopping the old ones first, and keeps the
     * selection by list position. On the first call modes is empty, indexOf returns -1 and
     * currentMode stays null. When a mode was selected, the new instance at the same index gets
     * the current colors and the old instance's direction.
     */
    private void initModes() {
        StripAnimation previous = currentMode;
        int index = modes.indexOf(previous);
        for (StripAnimation mode : modes) {
            mode.stop();
        }
        modes.clear();
        // Only this mode is built with the current device; the others take no arguments.
        modes.add(new SingleColorFill((SymphonyControl) getTabActivity().getCurrentDevice()));
        modes.add(new ChasePixel());
        modes.add(new ChaseDot());
        modes.add(new ColorFadePattern());
        modes.add(new TrailSweep());
        modes.add(new ChasePattern());
        modes.add(new Breathe());
        modes.add(new Blink());
        modes.add(new ChaseEveryFourthPattern());
        modes.add(new BouncingTrail());
        currentMode = index >= 0 ? modes.get(index) : null;
        if (currentMode != null) {
            currentMode.setBackColor(backColor);
            currentMode.setForeColor(foreColor);
            // index >= 0 means previous was in the old list, so it is non-null here.
            currentMode.setForward(previous.getForward());
        }
    }

    /**
     * Web service reply path: the hex string is turned into bytes in the layout applyStatusBytes
     * expects.
     */
    private void onRemoteString(String string) {
        getTabActivity().hideLoading();
        byte[] result = HexUtils.hexToBytes(string);
        applyStatusBytes(result);
    }

    /**
     * Emits one result from DeviceQueries for the current device; onStatusReceived casts it to
     * Result2.
     */
    private void requestStatus(io.reactivex.ObservableEmitter emitter) {
        emitter.onNext(DeviceQueries.getBytesWithFlag(getTabActivity().getCurrentDevice(), 3000));
    }

    /**
     * Applies the reply only when its code is 0 and it carries data. Sends stay blocked while the
     * values are applied, and the loading indicator is hidden either way.
     */
    private void onStatusReceived(Object result) {
        updatesEnabled = false;
        Result2 res = (Result2) result;
        byte[] value = (byte[]) res.getData();
        if (res.getCode() == 0 && value != null) {
            applyStatusBytes(value);
        }
        getTabActivity().hideLoading();
        updatesEnabled = true;
    }

    /**
     * On failure the sliders keep their values; only the loading indicator and the send flag are
     * reset.
     */
    private void onStatusError(Throwable e) {
        getTabActivity().hideLoading();
        updatesEnabled = true;
    }

    /**
     * Makes the tapped row the current mode. The previous mode, if different, is restarted, and
     * the new one gets the current colors and is started. A non-looping mode disables the back
     * button and shows the fore panel, so sendToDevices then sends 0 as the back color. Sends are
     * held off until all of this is set, then one command goes out.
     */
    private void onModeItemClick(AdapterView<?> parent, View view, int position, long id) {
        updatesEnabled = false;
        StripAnimation mode = modes.get(position);
        if (currentMode != null && !currentMode.equals(mode)) {
            currentMode.restart();
        }
        currentMode = mode;
        currentMode.setBackColor(backColor);
        currentMode.setForeColor(foreColor);
        currentMode.start();

        if (currentMode.isLooping()) {
            btn_back.setEnabled(true);
        } else {
            btn_back.setEnabled(false);
            fore();
        }
        setSpeedEnabled(currentMode.isEnabled());
        updatesEnabled = true;
        sendToDevices();
    }

    /**
     * Applies a preset to the side foreSelected picks. mapId is the hue slider position, since hue
     * = 359 - progress: yellow's 300 puts the slider at hue 59, and blue's 120 at hue 239. A mapId
     * of -1, used for white, leaves the slider alone. The sent color is scaled by the current
     * brightness, while the matching HsvRgb field keeps the preset scaled by 1.
     */
    private void applyPresetColor(int rgb, int mapId) {
        if (currentMode == null) {
            return;
        }
        updatesEnabled = false;
        if (foreSelected) {
            currentMode.setForeColor(rgb);
            if (mapId != -1) {
                sb_color.setProgress(mapId);
            }
            foreColor = ColorUtils.applyBrightness(rgb, sb_light.getProgress() / 100.0f);
            foreColorHsvRgb = ColorUtils.applyBrightness(rgb, 1);
        } else {
            currentMode.setBackColor(rgb);
            if (mapId != -1) {
                sb_color_back.setProgress(mapId);
            }
            backColor = ColorUtils.applyBrightness(rgb, sb_light_back.getProgress() / 100.0f);
            backColorHsvRgb = ColorUtils.applyBrightness(rgb, 1);
        }
        updatesEnabled = true;
        sendToDevices();
    }

    /**
     * Builds one DualColorCommand for the local devices and, only if there are remote devices, a
     * second one for them; both carry the same mode type, colors, speed and direction. The back
     * color is 0 whenever btn_back is disabled, and speed is fixed at 1 for modes whose isEnabled
     * is false.
     */
    private void sendToDevices() {
        if (!updatesEnabled) {
            return;
        }

        if(currentMode == null)
        {
            return;
        }

        ArrayList<BaseDeviceInfo> devicesRGB = getTabActivity().getLocalDevices();
        ArrayList<BaseDeviceInfo> devicesW = getTabActivity().getRemoteDevices();

        DualColorCommand cmd = new DualColorCommand(devicesRGB, currentMode.getType(), foreColor,
                btn_back.isEnabled() ? backColor : 0,
                currentMode.isEnabled() ? sb_speed.getProgress() : 1,
                currentMode.getForward());

        DualColorCommand cmd2 = null;

        if (devicesW.size() > 0)
            cmd2 = new DualColorCommand(devicesW, currentMode.getType(), foreColor,
                    btn_back.isEnabled() ? backColor : 0,
                    currentMode.isEnabled() ? sb_speed.getProgress() : 1,
                    currentMode.getForward());

        getTabActivity().sendCommands(cmd, cmd2, true);

        // Each device in both lists is cast to Ctrl_Mini_RGB_Symphony_new_0xa2, so the lists must
        // hold only that type. Marking them as in settle mode is what later lets refreshFromDevice
        // read their state.
        for (BaseDeviceInfo device : devicesRGB) {
            ((Ctrl_Mini_RGB_Symphony_new_0xa2) device).setSettleMode();
        }
        for (BaseDeviceInfo device : devicesW) {
            ((Ctrl_Mini_RGB_Symphony_new_0xa2) device).setSettleMode();
        }
    }
    @Override
    public void onDestroy() {
        // Animations are stopped here because they outlive the view; the view bindings are
        // released separately in onDestroyView.
        for (StripAnimation mode : modes) {
            mode.stop();
        }
        super.onDestroy();
    }

    /**
     * Shows the fore color sliders and makes presets change the fore color; it is also called when
     * a non-looping mode is chosen.
     */
    @OnClick(R.id.btn_fore)
    void fore() {
        foreSelected = true;
        btn_fore.setSelected(true);
        btn_back.setSelected(false);
        ll_fore.setVisibility(View.VISIBLE);
        ll_back.setVisibility(View.GONE);
        sb_color.setVisibility(View.VISIBLE);
        sb_color_back.setVisibility(View.GONE);
    }

    /**
     * Shows the back color sliders; presets then change the back color.
     */
    @OnClick(R.id.btn_back)
    void back() {
        foreSelected = false;
        btn_fore.setSelected(false);
        btn_back.setSelected(true);
        ll_fore.setVisibility(View.GONE);
        ll_back.setVisibility(View.VISIBLE);
        sb_color.setVisibility(View.GONE);
        sb_color_back.setVisibility(View.VISIBLE);
    }

    /**
     * Each preset passes the hue slider position that matches its color; see applyPresetColor.
     */
    @OnClick(R.id.red)
    void red() {
        applyPresetColor(Color.RED, 0);
    }

    @OnClick(R.id.yellow)
    void yellow() {
        applyPresetColor(Color.YELLOW, 300);
    }

    @OnClick(R.id.green)
    void green() {
        applyPresetColor(Color.GREEN, 240);
    }

    @OnClick(R.id.cyan)
    void cyan() {
        applyPresetColor(Color.CYAN, 180);
    }

    @OnClick(R.id.blue)
    void blue() {
        applyPresetColor(Color.BLUE, 120);
    }

    @OnClick(R.id.purple)
    void purple() {
        applyPresetColor(Color.MAGENTA, 60);
    }

    @OnClick(R.id.white)
    void white() {
        applyPresetColor(Color.WHITE, -1);
    }

    /**
     * Counterpart of the check in onViewCreated: refreshes when the page becomes visible after its
     * view already exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (isVisibleToUser && viewCreated) {
            refreshFromDevice();
        }
    }

    /**
     * Turns the speed slider on or off and swaps its track drawable. The old drawable's bounds are
     * copied onto the new one so it is drawn at the same size.
     */
    private void setSpeedEnabled(boolean enabled) {
        sb_speed.setEnabled(enabled);
        sb_speed.setClickable(enabled);
        sb_speed.setFocusable(enabled);
        Drawable d = getTabActivity().getResources().getDrawable(enabled ? R.drawable.shape_seek_bar_normal : R.drawable.shape_seek_bar_gray);
        Rect bounds = sb_speed.getProgressDrawable().getBounds();
        sb_speed.setProgressDrawable(d);
        sb_speed.getProgressDrawable().setBounds(bounds);
    }

    // Layout: [2] mode number (1-based), [3..5] fore RGB, [6..8] back RGB,
    // [9] speed, [10] direction (0 = forward), [11] bulb value
    private void applyStatusBytes(byte[] bytes) {
        int progressPattern = bytes[2] & 0xFF;
        // The mode number is 1-based, so a byte value of 3 selects modes.get(2).
        currentMode = modes.get(progressPattern - 1);

        foreColor = Color.rgb(bytes[3] & 0xFF, bytes[4] & 0xFF, bytes[5] & 0xFF);
        foreColorHsvRgb = foreColor;
        float[] hsv = new float[3];
        // Sliders are set from the color's HSV. RGB (0, 0, 128) gives hue 240 and value about
        // 0.502, so sb_light goes to 50 and sb_color to 359 - 240 = 119.
        Color.colorToHSV(foreColor, hsv);
        sb_light.setProgress((int) (hsv[2] * 100));
        sb_color.setProgress(359 - (int) hsv[0]);

        backColor = Color.rgb(bytes[6] & 0xFF, bytes[7] & 0xFF, bytes[8] & 0xFF);
        backColorHsvRgb = backColor;
        Color.colorToHSV(backColor, hsv);
        sb_light_back.setProgress((int) (hsv[2] * 100));
        sb_color_back.setProgress(359 - (int) hsv[0]);

        sb_speed.setProgress(bytes[9] & 0xFF);
        sb_bulb.setProgress(bytes[11] & 0xFF);

        currentMode.setBackColor(backColor);
        currentMode.setForeColor(foreColor);

        // A direction byte of 0 means forward; any other value means backward.
        if (bytes[10] == 0x00) {
            currentMode.setForward(true);
        } else {
            currentMode.setForward(false);
        }

        if (currentMode.isLooping()) {
            btn_back.setEnabled(true);
        } else {
            btn_back.setEnabled(false);
            fore();
        }
        setSpeedEnabled(currentMode.isEnabled());
        // Rebinding the rows makes getView start the new current mode and restart the others; the
        // list is then moved to the chosen row.
        adapter.notifyDataSetChanged();
        lv.setSelection(progressPattern - 1);
    }

    /**
     * Shows one row per mode, and each row gives its mode a StripView to draw its preview on.
     */
    private class ModeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return modes.size();
        }

        @Override
        public StripAnimation getItem(int position) {
            return modes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, and the mode is attached to that row's
            // StripView.
            View view = View.inflate(getContext(), R.layout.list_item_settled, null);
            StripView sv = (StripView) view.findViewById(R.id.sv);
            final ImageView ivDirection = (ImageView) view.findViewById(R.id.iv_direction);
            final StripAnimation mode = getItem(position);
            mode.setStripView(sv);
            if (mode.equals(currentMode)) {
                mode.start();
            } else {
                mode.restart();
            }
            // Only clamped modes show a direction arrow. Tapping it selects that row's mode the
            // same way a row tap does, flips its direction, updates the arrow and sends.
            if (mode.isClamped()) {
                ivDirection.setImageResource(mode.getForward() ? R.drawable.right : R.drawable.left);
                ivDirection.setOnClickListener(v -> {
                    updatesEnabled = false;
                    StripAnimation mode1 = modes.get(position);
                    if (currentMode != null && !currentMode.equals(mode1)) {
                        currentMode.restart();
                    }
                    currentMode = mode1;
                    currentMode.setBackColor(backColor);
                    currentMode.setForeColor(foreColor);
                    mode.setForward(!(mode.getForward()));
                    ivDirection.setImageResource(mode.getForward() ? R.drawable.right : R.drawable.left);
                    currentMode.start();

                    if (currentMode.isLooping()) {
                        btn_back.setEnabled(true);
                    } else {
                        btn_back.setEnabled(false);
                        fore();
                    }
                    setSpeedEnabled(currentMode.isEnabled());
                    updatesEnabled = true;
                    sendToDevices();
                });
            } else {
                ivDirection.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
