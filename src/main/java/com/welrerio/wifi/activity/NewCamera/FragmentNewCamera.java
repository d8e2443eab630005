/*
 * Lets the user place one bulb icon per connected device on a room layout, pick a height for each,
 * and choose a wave setting before the camera screen runs. Bulb positions are stored in AppPrefs
 * under each device's MAC as fractions of root's free space, so they survive size changes and
 * restarts. Releasing a bulb opens the height picker, which hides 2.5 s after the last
 * interaction. The settings button hands all locations to the activity-scoped CameraViewModel,
 * sets its paused flag and swaps in FragmentCameraRun; while that flag stays set, reopening this
 * fragment forwards straight back.
 */
package com.welrerio.wifi.activity.NewCamera;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.PowerCommand;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.NewCamera.Model.DeviceLocation;
import com.welrerio.wifi.activity.NewCamera.Model.DeviceLocation.HighTypeEnum;
import com.welrerio.wifi.activity.NewCamera.Model.WaveTypeEnum;
import com.welrerio.wifi.activity.NewCamera.View.DragView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import app.device.query.CommandBuilder;

import app.util.AppPrefs;

import app.camera2.CameraViewModel;

public class FragmentNewCamera extends BaseFragment {

    @BindView(R.id.wave_group)
    RadioGroup waveGroup;
    @BindView(R.id.location_group)
    RadioGroup locationGroup;
    @BindView(R.id.wave1)
    RadioButton wave1;
    @BindView(R.id.wave2)
    RadioButton wave2;
    @BindView(R.id.wave3)
    RadioButton wave3;
    @BindView(R.id.wave4)
    RadioButton wave4;
    @BindView(R.id.location1)
    RadioButton location1;
    @BindView(R.id.location2)
    RadioButton location2;
    @BindView(R.id.location3)
    RadioButton location3;
    @BindView(R.id.root)
    LinearLayout root;
    @BindView(R.id.setup_ok)
    Button setupOk;
    /**
     * Bulb size: 60 units scaled by App.scaleForUi for the screen.
     */
    static final int dragViewWidth = (int) App.scaleForUi(60f);
    static final int dragViewHeight = (int) App.scaleForUi(60f);
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;

    /**
     * hideTimer and hideTimerTask hold the one pending hide; scheduleHideLabels cancels both
     * before starting another.
     */
    private Timer hideTimer;
    private TimerTask hideTimerTask;

    /**
     * Links each bulb view to the location it edits; the values are what onViewClicked hands to
     * the model.
     */
    private HashMap<DragView, DeviceLocation> dragViewLocations = new HashMap<>();
    private CameraViewModel viewModel;

    /**
     * Creates a bulb per device, restores the wave choice and attaches both radio listeners.
     * viewModel must be set first, because checking the restored wave button can call
     * onWaveChanged.
     */
    private void bindWaveSelection() {

        for (var device : getTabActivity().getDevices()) {
             addDevice(device);
        }
        // a layout pass lines the bulbs up in the room again: each goes back to its place
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            for (DragView dragView : dragViewLocations.keySet()) {
                placeDragView(dragView);
            }
        });

        waveGroup.setOnCheckedChangeListener(this::onWaveChanged);

        // Falls back to Wave_Mid when nothing was saved. The listener is already attached, so
        // checking a different button here also updates viewModel.waveType and saves the value
        // again.
        var waveType = WaveTypeEnum.fromValue(AppPrefs.getInstance()
                .getInt("WAVE_SIGNAL", WaveTypeEnum.Wave_Mid.getValue()));
        switch (waveType) {
            case Wave_Low: wave1.setChecked(true); break;
            case Wave_Mid: wave2.setChecked(true); break;
            case Wave_high: wave3.setChecked(true); break;
            case Wave_higher: wave4.setChecked(true); break;
        }

        locationGroup.setOnCheckedChangeListener(this::onLocationChanged);
    }

    /**
     * Does nothing for views not in the map. Positions are fractions of root's size minus the
     * bulb's, so 1.0 sits flush with the right or bottom edge. Example: root 1080 wide and bulb
     * 165 wide give maxX 915, and positionX 0.5 gives x = round(457.5) = 458.
     */
    private void placeDragView(DragView dragView) {
        var location = dragViewLocations.get(dragView);
        if(location == null) {
            return;
        }

        int width =  root.getWidth() - dragView.getWidth();
        int height = root.getHeight() - dragView.getHeight();

        int minX = 0;
        int minY = 0;
        int maxX = width;
        int maxY = height;

        final int x, y;

        // A negative positionX marks a bulb never placed: it gets a random spot in the free area,
        // stored at once so later layouts put it back there.
        if (location.getPositionX() >= 0) {
            x = Math.round(location.getPositionX() * maxX);
            y = Math.round(location.getPositionY() * maxY);
        } else {
            x = (int) (minX + Math.random() * (maxX - minX));
            y = (int) (minY + Math.random() * (maxY - minY));
            location.setPositionX((x * 1f / width) * 1f);
            location.setPositionY((y * 1f / height) * 1f);
            AppPrefs.getInstance()
                    .saveObject(location, location.getName());
        }

        // Offsets are relative to the current left and top, so a bulb already in place moves by
        // zero.
        int offsetX = x - dragView.getLeft();
        int offsetY = y - dragView.getTop();
        dragView.offsetLeftAndRight(offsetX);
        dragView.offsetTopAndBottom(offsetY);
    }

    /**
     * Flashes the device behind the touched bulb, vibrates for 50 ms, and shows the checked image
     * on that bulb and the plain image on every other one.
     */
    private void onDragStarted(Vibrator vibrator, DragView v) {
        var location = dragViewLocations.get(v);
        if(location == null) {
            return;
        }

        flashDevice(location.getName());
        vibrator.vibrate(50);

        for (DragView view : dragViewLocations.keySet()) {
            setBulbImage(view, view == v);
        }
    }

    /**
     * x and y are unused; the stored fraction comes from the view's own left and top, over the
     * same free-space divisor placeDragView multiplies by.
     */
    private void onDragFinished(BaseDeviceInfo deviceInfo, DragView view, int x, int y) {
        var location = dragViewLocations.get(view);
        if(location == null) {
            return;
        }

        int width = root.getWidth() - view.getWidth();
        int height = root.getHeight() - view.getHeight();

        location.setPositionX((view.getLeft() * 1f / width) * 1f);
        location.setPositionY((view.getTop() * 1f / height) * 1f);
        AppPrefs.getInstance()
                .saveObject(location, location.getName());

        // selectedLocation is set before a height button is checked, so an onLocationChanged call
        // triggered by that check already writes to this location.
        selectedLocation = location;
        locationGroup.setVisibility(View.VISIBLE);
        tvDeviceName.setVisibility(View.VISIBLE);
        tvDeviceName.setText(getString(R.string.str_vertical_high).replace("{deviceName}", deviceInfo.getName()));
        // The OK button stays hidden while the picker shows; the hide timer brings it back.
        setupOk.setVisibility(View.INVISIBLE);
        scheduleHideLabels();

        // Any height other than ceiling or ground checks the middle button.
        switch (location.getHighType()) {
            default:
            case High_AlignTV:
                location2.setChecked(true);
                break;
            case High_Ceiling:
                location3.setChecked(true);
                break;
            case High_Ground:
                location1.setChecked(true);
                break;
        }

    }

    /**
     * An unrecognised id leaves waveType unchanged, but its current value is still saved.
     */
    private void onWaveChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.wave1:
                viewModel.waveType.setValue(WaveTypeEnum.Wave_Low);
                break;
            case R.id.wave2:
                viewModel.waveType.setValue(WaveTypeEnum.Wave_Mid);
                break;
            case R.id.wave3:
                viewModel.waveType.setValue(WaveTypeEnum.Wave_high);
                break;
            case R.id.wave4:
                viewModel.waveType.setValue(WaveTypeEnum.Wave_higher);
                break;
        }
        AppPrefs.getInstance().saveInt("WAVE_SIGNAL", viewModel.waveType.getValue().getValue());
    }

    /**
     * Location of the bulb last released; null until the first release.
     */
    private DeviceLocation selectedLocation;

    private void onLocationChanged(RadioGroup group, int checkedId) {
        // Height picks made before any bulb was released are ignored and do not restart the hide
        // timer.
        if(selectedLocation == null) {
            return;
        }

        var selectHigh = getSelectedHighType(checkedId);
        if(selectHigh != null) {
            selectedLocation.setHighType(selectHigh);
            AppPrefs.getInstance()
                    .saveObject(selectedLocation, selectedLocation.getName());
        }

        // Each accepted pick moves the hide deadline 2.5 s further out.
        scheduleHideLabels();
    }

    /**
     * Maps a location button id to a height; unknown ids give null, and onLocationChanged then
     * stores nothing.
     */
    private static HighTypeEnum getSelectedHighType(int _locationIndex) {
        HighTypeEnum sh;

        switch(_locationIndex) {
            case R.id.location1:
                sh = HighTypeEnum.High_Ground;
                break;
            case R.id.location2:
                sh = HighTypeEnum.High_AlignTV;
                break;
            case R.id.location3:
                sh = HighTypeEnum.High_Ceiling;
                break;
            default:
                sh = null;
                break;
        }

        return sh;
    }

    /**
     * Only the first command item's bytes are sent.
     */
    private static void sendCommandToDevice(BaseDeviceInfo baseDeviceInfo, PowerCommand powerCommand) {
        ConnectionManager.getCurrent().sendDataByDevice(baseDeviceInfo,
                powerCommand._deviceCommandItems.get(0).commandBytes);
    }

    /**
     * Returns without sending when no device has this MAC. Fast mode sends a single white command;
     * otherwise the device is switched off and then on.
     */
    private void flashDevice(String deviceMac) {
        var deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(deviceMac);
        if(deviceInfo == null) {
            return;
        }

        if(getTabActivity().isFastMode()) {
            ConnectionManager
                    .getCurrent()
                    .sendDataByDevice(deviceInfo, CommandBuilder.buildWhiteCommand(0, 0, 0.5f, 1));
        } else {
            // switch the device off, then on again after 250 ms
            CommandPackage offCommand = new PowerCommand(deviceInfo, false);

            var onCommand = new PowerCommand(deviceInfo, true);

            ConnectionManager.getCurrent().sendDataByDevice(deviceInfo,
                    offCommand._deviceCommandItems.get(0).commandBytes);

            // The on command is built before the delay, so the posted runnable only sends it.
            App.getMainHandler().postDelayed(() -> {
                sendCommandToDevice(deviceInfo, onCommand);
            }, 250);
        }
    }

    private void setBulbImage(DragView dragView, boolean isFlashing) {
        dragView.setImageResource(isFlashing ?
                R.drawable.icon_cinema_bulb_checked : R.drawable.icon_cinema_bulb);
    }

    /**
     * Keeps at most one pending hide: the previous timer and task are cancelled before a new 2500
     * ms one starts.
     */
    private void scheduleHideLabels() {
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
            this.hideTimer = null;
        }

        if (this.hideTimerTask != null) {
            this.hideTimerTask.cancel();
            this.hideTimerTask = null;
        }

        this.hideTimerTask = new TimerTask() {

            // Timer runs this on its own thread, so the view changes are posted to the UI thread.
            // The null check covers views unbound before the delay ran out.
            @Override
            public void run() {
                if (locationGroup != null) {
                    locationGroup.post(this::hideLabels);
                    setupOk.post(this::showSetupOk);
                }
            }

            private void hideLabels() {
                locationGroup.setVisibility(View.INVISIBLE);
                tvDeviceName.setVisibility(View.INVISIBLE);
            }

            private void showSetupOk() {
                setupOk.setVisibility(View.VISIBLE);

            }
        };

        this.hideTimer = new Timer();
        this.hideTimer.schedule(this.hideTimerTask, 2500);
    }

    /**
     * Loads the location saved under the device's MAC, or makes one named by that MAC at
     * TV-aligned height. Locations are saved under their name, so the name always equals the MAC
     * key.
     */
    private void addDevice(BaseDeviceInfo deviceInfo) {
        DeviceLocation location = AppPrefs.getInstance()
                .loadObject(DeviceLocation.class, deviceInfo.getMacAddress());

        if(location == null) {
            location = new DeviceLocation();
            location.setName(deviceInfo.getMacAddress());
            location.setHighType(DeviceLocation.HighTypeEnum.High_AlignTV);
        }

        var dragView = createDragView(deviceInfo);
        dragViewLocations.put(dragView, location);
    }

    /**
     * Adds a bulb to root and positions it on its first draw, when both its size and root's are
     * available.
     */
    private DragView createDragView(BaseDeviceInfo deviceInfo) {
        DragView dragView = new DragView(requireContext());
        setBulbImage(dragView, false);
        dragView.setOnFirstDraw(this::placeDragView);

        root.addView(dragView, dragViewWidth, dragViewHeight);
        dragView.setParent(root);

        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // A touch on the bulb gives the drag feedback; the other listener gets the release and
        // saves the new position.
        dragView.setOnViewClickListener(v -> onDragStarted(vibrator, v));
        dragView.setOnClickedListener(
                (DragView v, int x, int y) -> onDragFinished(deviceInfo, v, x, y));

        return dragView;
    }

    private Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_camera, container, false);
        unbinder = ButterKnife.bind(FragmentNewCamera.this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_setting)
    public void onViewClicked() {

        // Copies the locations into a new list so the model does not hold the map's live values
        // view. paused makes onViewCreated forward to the camera screen when this fragment is
        // shown again.
        viewModel.deviceLocations.setValue(new LinkedList<>(dragViewLocations.values()));
        viewModel.paused = true;
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_show, new FragmentCameraRun()).commit();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(requireActivity()).get(CameraViewModel.class);
        // Fast mode is copied from the activity into the shared model, which FragmentCameraRun
        // reads when building color commands.
        viewModel.setFastMode(getTabActivity().isFastMode());

        // When the camera screen was left running, forward to it at once. commit is asynchronous,
        // so bindWaveSelection below still runs on this view.
        if(viewModel.paused == true) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_show, new FragmentCameraRun()).commit();
        }

        bindWaveSelection();
    }
}
