/*
 * Controls dynamic effect modes on symphony devices through a circular menu of numbered modes and
 * two seek bars, one for light and one for speed. When the view is created, the menu gets 100, 131
 * or 227 entries depending on the device type. The liked entries saved in AppPrefs under a
 * per-type key are restored, and the current device state is copied into the controls. Choosing a
 * mode, switching auto on, or releasing either bar calls applyModeChange. That sends a command to
 * local devices, and also to remote devices when any exist, through the tab activity.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.COMM.Protocol.ThreeChannelCommand;
import com.welrerio.wifi.COMM.Protocol.CustomListCommand;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.RGBNewSymphonyDeviceInfo;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA6;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xA9;
import com.welrerio.wifi.Device.Type.Ctrl_Mini_RGB_Symphony_new_0xa2;
import com.welrerio.wifi.activity.NewSymphony.view.CircleMenu;

import json.GsonHelper;

import java.util.ArrayList;

import app.util.AppPrefs;

public class FunctionModeFragment extends BaseFragment {
    private static String TAG = FunctionModeFragment.class.getSimpleName();
    @BindView(R.id.cm)
    CircleMenu cm;
    private boolean dirty = false;
    private boolean loaded = false;
    /**
     * The mode number sent to the devices. -1 selects the liked-list command, a forced auto change
     * sets 255, and readDeviceState sets it from the device's speed value.
     */
    private int mode;
    @BindView(R.id.root)
    ConstraintLayout root;
    @BindView(R.id.sb_light)
    SeekBar sb_light;
    @BindView(R.id.sb_speed)
    SeekBar sb_speed;
    private Unbinder unbinder;

    private void readDeviceState() {
        // A null current device closes the tab activity. Any other device must be a
        // Ctrl_Mini_RGB_Symphony_new_0xa2, or the cast throws.
        RGBNewSymphonyDeviceInfo diRGB = (Ctrl_Mini_RGB_Symphony_new_0xa2) getTabActivity().getCurrentDevice();
        if (diRGB == null) {
            getTabActivity().finish();
        } else if (diRGB.isDynamicMode() && diRGB.getSpeed() != 255) {
            this.mode = diRGB.getSpeed();
            if (diRGB.getSpeed() != 255) {
                this.cm.setSelectedItem(diRGB.getSpeed() - 1);
            }
            this.sb_speed.setProgress(diRGB.getRed());
            this.sb_light.setProgress(diRGB.getDynamicBrightness());
        }
    }

    private void sendSymphonyCommand() {
        ArrayList<BaseDeviceInfo> locals = getTabActivity().getLocalDevices();
        ArrayList<BaseDeviceInfo> remotes = getTabActivity().getRemoteDevices();
        // The liked entries from the small menu are sent together with the current light and speed
        // progress.
        CustomListCommand lcmd = new CustomListCommand(locals, this.cm.getSmallItems(), this.sb_light.getProgress(), this.sb_speed.getProgress());
        CustomListCommand rcmd = null;
        // A remote command is built only when remote devices exist. Otherwise sendCommand receives
        // null for the remote side.
        if (remotes.size() > 0) {
            rcmd = new CustomListCommand(remotes, this.cm.getSmallItems(), this.sb_light.getProgress(), this.sb_speed.getProgress());
        }
        getTabActivity().sendCommand(lcmd, rcmd, true);
    }

    private void applyModeChange() {
        // -1 sends the liked list and returns early, so the device objects' dynamic mode is not
        // updated in this case.
        if (this.mode == -1) {
            sendSymphonyCommand();
            return;
        }
        ArrayList<BaseDeviceInfo> locals = getTabActivity().getLocalDevices();
        ArrayList<BaseDeviceInfo> remotes = getTabActivity().getRemoteDevices();
        ThreeChannelCommand lcmd = new ThreeChannelCommand(locals, this.mode, this.sb_light.getProgress(), this.sb_speed.getProgress());
        ThreeChannelCommand rcmd = null;
        if (remotes.size() > 0) {
            rcmd = new ThreeChannelCommand(remotes, this.mode, this.sb_light.getProgress(), this.sb_speed.getProgress());
        }
        getTabActivity().sendCommand(lcmd, rcmd, true);
        // Each device object records the sent mode so that a later readDeviceState shows it. Note
        // the argument order is speed then light here, the reverse of the command's light then
        // speed. Every local and remote device must be a Ctrl_Mini_RGB_Symphony_new_0xa2, or the
        // cast throws.
        for (BaseDeviceInfo di : locals) {
            ((Ctrl_Mini_RGB_Symphony_new_0xa2) di).setDynamicMode(this.mode, this.sb_speed.getProgress(), this.sb_light.getProgress());
        }
        for (BaseDeviceInfo di2 : remotes) {
            ((Ctrl_Mini_RGB_Symphony_new_0xa2) di2).setDynamicMode(this.mode, this.sb_speed.getProgress(), this.sb_light.getProgress());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function_new, null);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        this.unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ArrayList<String> dynamics = new ArrayList<>();
        final BaseDeviceInfo di = getTabActivity().getCurrentDevice();
        // Device types other than 0xA6 and 0xA9 keep 100 entries and the key RBM_LIKE.
        int maxDynamic = 100;
        String names = "";
        String rbmLike = "RBM_LIKE";
        if (Ctrl_Mini_RGB_Symphony_new_0xA6.isMiniSymphonyNew0xA6(di)) {
            maxDynamic = 227;
            rbmLike = "RBM_LIKE_LITEWRX_A6";
        } else if (Ctrl_Mini_RGB_Symphony_new_0xA9.isMiniSymphonyNew0xA9(di)) {
            maxDynamic = 131;
            rbmLike = "RBM_LIKE_A9";
        }
        // The same per-type key is used again when saving in onLikeChanged. names is empty, so a
        // missing entry reads back as "".
        String favouriteNames = AppPrefs.getInstance().getString(rbmLike, names);
        // Adding the empty names string turns each number into text, giving the entries "1" up to
        // maxDynamic. An A9 device, for example, gets "1" to "131".
        for (int i = 1; i <= maxDynamic; i++) {
            dynamics.add(i + names);
        }
        this.cm.setMenuItems(dynamics);
        // With nothing saved, the small menu is left as it is. A saved value is parsed as a JSON
        // list of strings and copied into a new ArrayList.
        if (!TextUtils.isEmpty(favouriteNames)) {
            this.cm.setSmallMenuItems(new ArrayList(GsonHelper.getInstance().fromJsonList(favouriteNames, String.class)));
        }
        // The listener is attached only after this call, so selecting the device's mode here
        // cannot reach onItemSelected or send a command.
        readDeviceState();
        this.cm.setOnControlListener(new CircleMenu.ControlListener() {
            @Override // com.welrerio.wifi.activity.NewSymphony.view.CircleMenu.ControlListener
            public void onItemSelected(int idx) {
                FunctionModeFragment.this.mode = idx;
                // mode is always recorded, but a command is sent only while the fragment is
                // visible to the user.
                if (FunctionModeFragment.this.userVisible) {
                    FunctionModeFragment.this.applyModeChange();
                }
            }

            @Override // com.welrerio.wifi.activity.NewSymphony.view.CircleMenu.ControlListener
            public void onAutoChanged(boolean auto, boolean force) {
                // Switching auto off sends nothing. Forced auto sends 255 as a single mode, and
                // unforced auto sends the liked list through mode -1.
                if (auto) {
                    FunctionModeFragment.this.mode = force ? 255 : -1;
                    FunctionModeFragment.this.applyModeChange();
                }
            }

            @Override // com.welrerio.wifi.activity.NewSymphony.view.CircleMenu.ControlListener
            public void onLikeChanged(ArrayList<String> items, ArrayList<String> likedItems) {
                // Only the liked list is stored, under the same key that was chosen when reading.
                String favouriteNames = GsonHelper.getInstance().toJson(likedItems);
                if (Ctrl_Mini_RGB_Symphony_new_0xA6.isMiniSymphonyNew0xA6(di)) {
                    AppPrefs.getInstance().saveString("RBM_LIKE_LITEWRX_A6", favouriteNames);
                } else if (Ctrl_Mini_RGB_Symphony_new_0xA9.isMiniSymphonyNew0xA9(di)) {
                    AppPrefs.getInstance().saveString("RBM_LIKE_A9", favouriteNames);
                } else {
                    AppPrefs.getInstance().saveString("RBM_LIKE", favouriteNames);
                }
            }
        });
        this.sb_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commands go out only when the user lifts a finger from a bar, not during the
                // drag, so one gesture sends one command. The speed bar below works the same way.
                FunctionModeFragment.this.applyModeChange();
            }
        });
        this.sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
                FunctionModeFragment.this.applyModeChange();
            }
        });
    }
}
