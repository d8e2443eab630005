/*
 * Lets the user pick a control command from a spinner and set hue, saturation, value, colour
 * temperature and brightness sliders plus delay and duration fields, then sends the resulting
 * packet to the first device of the hosting tab activity. onCreateView inflates the layout and
 * binds the views. onViewCreated then picks the device and installs the listeners, in that order,
 * because the spinner listener reads the device type. The spinner and the radio group only enable
 * or disable sliders and relabel fields. Nothing is sent until the confirm button runs
 * onViewClicked, which reads the widgets, builds a byte packet for the spinner position and hands
 * it to the current ConnectionManager.
 */
package com.welrerio.wifi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.Protocol.CommandPackagePowerOverDuraion;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;

public class FragmentUniteControl extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.tv_h)
    TextView tvH;
    @BindView(R.id.tv_s)
    TextView tvS;
    @BindView(R.id.tv_v)
    TextView tvV;
    @BindView(R.id.tv_cct)
    TextView tvCct;
    @BindView(R.id.tv_cct_brightness)
    TextView tvCctBrightness;

    @BindView(R.id.sb_h)
    SeekBar sbH;
    @BindView(R.id.sb_s)
    SeekBar sbS;
    @BindView(R.id.sb_v)
    SeekBar sbV;
    @BindView(R.id.sb_cct)
    SeekBar sbCct;
    @BindView(R.id.sb_cct_brightness)
    SeekBar sbCctBrightness;
    @BindView(R.id.et_delay)
    EditText etDelay;
    @BindView(R.id.et_duration)
    EditText etDuration;
    @BindView(R.id.et_darkSecond)
    EditText etDarkSecond;

    @BindView(R.id.sp_control_type)
    Spinner spControlType;
    @BindView(R.id.rg_set_type)
    RadioGroup rgSetType;
    @BindView(R.id.rdbtn1)
    RadioButton rdbtn1;
    @BindView(R.id.rdbtn2)
    RadioButton rdbtn2;
    @BindView(R.id.rdbtn3)
    RadioButton rdbtn3;
    @BindView(R.id.rdbtn4)
    RadioButton rdbtn4;
    @BindView(R.id.rdbtn5)
    RadioButton rdbtn5;
    @BindView(R.id.rdbtn6)
    RadioButton rdbtn6;
    @BindView(R.id.tv_delay)
    TextView tv_delay;
    @BindView(R.id.tv_duration)
    TextView tv_duration;
    @BindView(R.id.tv_darkSecond)
    TextView tv_darkSecond;

    /**
     * Handle returned by ButterKnife.bind; onDestroyView calls unbind on it, which nulls every
     * bound view field, so view fields must not be touched after that.
     */
    private Unbinder unbinder;
    /**
     * First entry of the tab activity's device list, set in onViewCreated; it decides whether the
     * set-type radio buttons are enabled for positions 0 to 2 and is the target of every send.
     */
    private BaseDeviceInfo deviceInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unite_control, container, false);
        // Binding here fills all bound view fields and hooks the confirm click; setupListeners
        // relies on those fields being non-null, which is why it runs later from onViewCreated.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views and removes the click listener; calling it a second time
        // throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Every slider shares this fragment as its change listener, so onProgressChanged tells them
     * apart by identity.
     */
    private void setupListeners() {
        sbH.setOnSeekBarChangeListener(this);
        sbS.setOnSeekBarChangeListener(this);
        sbV.setOnSeekBarChangeListener(this);
        sbCct.setOnSeekBarChangeListener(this);
        sbCctBrightness.setOnSeekBarChangeListener(this);

        spControlType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection starts from a fixed baseline, with all radio buttons off and all
                // sliders and both text fields on, and the switch below then disables what the
                // chosen position does not send, so the result never depends on the previous
                // selection.
                rdbtn1.setEnabled(false);
                rdbtn2.setEnabled(false);
                rdbtn3.setEnabled(false);
                rdbtn4.setEnabled(false);
                rdbtn5.setEnabled(false);
                rdbtn6.setEnabled(false);
                sbH.setEnabled(true);
                sbS.setEnabled(true);
                sbV.setEnabled(true);
                sbCct.setEnabled(true);
                sbCctBrightness.setEnabled(true);
                etDuration.setEnabled(true);
                etDelay.setEnabled(true);
                // Position 15 builds its packet from bright time, dark time and transition fields,
                // so it relabels the delay and duration fields, shows the dark-time field and
                // hides the set-type group; every other position restores the trigger-time labels
                // with the 0 to 65535 and 0 to 16777215 ranges that onViewClicked enforces.
                if (i == 15) {
                    tv_delay.setText("亮的时间(0 ~ 12.75)/s :");
                    tv_duration.setText("过渡时间(0 ~ 255)/10ms :");
                    etDarkSecond.setVisibility(View.VISIBLE);
                    tv_darkSecond.setVisibility(View.VISIBLE);
                    rgSetType.setVisibility(View.GONE);
                } else {
                    tv_delay.setText("触发时间(0 ~ 65535)/s :");
                    tv_duration.setText("过渡时间(0 ~ 16777215)/10ms :");
                    etDarkSecond.setVisibility(View.GONE);
                    tv_darkSecond.setVisibility(View.GONE);
                    rgSetType.setVisibility(View.VISIBLE);
                }
                // The sliders left enabled match the values onViewClicked passes for the same
                // position: position 7 keeps V and CCT because its packet carries v and cct, and
                // position 11 has no case here, so all five sliders stay enabled and all five
                // values are sent.
                switch (i) {
                    case 0:
                    case 1:
                    case 2:
                        // only device types 7 and 37 allow choosing the set type
                        if (deviceInfo.getDeviceType() == 7 || deviceInfo.getDeviceType() == 37) {
                            rdbtn1.setEnabled(true);
                            rdbtn2.setEnabled(true);
                            rdbtn3.setEnabled(true);
                            rdbtn4.setEnabled(true);
                            rdbtn5.setEnabled(true);
                            rdbtn6.setEnabled(true);
                        }
                        sbH.setEnabled(false);
                        sbS.setEnabled(false);
                        sbCct.setEnabled(false);
                        // Forcing rdbtn1 makes the packet use set type 0; if it was not already
                        // checked, the group's listener runs and applies the same H, S and CCT
                        // disabling.
                        rdbtn1.setChecked(true);
                        break;
                    case 3:
                        sbCct.setEnabled(false);
                        sbCctBrightness.setEnabled(false);
                        break;
                    case 5:
                        sbH.setEnabled(false);
                        sbS.setEnabled(false);
                        sbV.setEnabled(false);
                        break;
                    // No break: positions 6, 9 and 10 disable H and S, then fall through to case
                    // 12 and also disable V and CCT brightness, leaving only CCT, the one value
                    // their packets carry.
                    case 6:
                    case 9:
                    case 10:
                        sbH.setEnabled(false);
                        sbS.setEnabled(false);
                    case 12:
                        sbV.setEnabled(false);
                        sbCctBrightness.setEnabled(false);
                        break;
                    case 7:
                        sbH.setEnabled(false);
                        sbS.setEnabled(false);
                        sbCctBrightness.setEnabled(false);
                        break;
                    case 8:
                        sbH.setEnabled(false);
                        sbS.setEnabled(false);
                        sbCct.setEnabled(false);
                        sbCctBrightness.setEnabled(false);
                        break;
                    // No break: these positions disable H and S and fall into case 4, which
                    // disables the other three, so all five sliders end up off; position 4 alone
                    // keeps H and S.
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        sbH.setEnabled(false);
                        sbS.setEnabled(false);
                    case 4:
                        sbV.setEnabled(false);
                        sbCct.setEnabled(false);
                        sbCctBrightness.setEnabled(false);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Buttons 1 and 4, 2 and 5, and 3 and 6 share a slider pattern because onViewClicked sends
        // the same value fields for each pair and only the set type 0 to 5 differs; button 1 keeps
        // V and CCT brightness, button 2 keeps only V, button 3 keeps only CCT brightness.
        rgSetType.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            sbH.setEnabled(true);
            sbS.setEnabled(true);
            sbV.setEnabled(true);
            sbCct.setEnabled(true);
            sbCctBrightness.setEnabled(true);
            switch (checkedId) {
                case R.id.rdbtn1:
                case R.id.rdbtn4:
                    sbH.setEnabled(false);
                    sbS.setEnabled(false);
                    sbCct.setEnabled(false);
                    break;
                case R.id.rdbtn2:
                case R.id.rdbtn5:
                    sbH.setEnabled(false);
                    sbS.setEnabled(false);
                    sbCct.setEnabled(false);
                    sbCctBrightness.setEnabled(false);
                    break;
                case R.id.rdbtn3:
                case R.id.rdbtn6:
                    sbH.setEnabled(false);
                    sbS.setEnabled(false);
                    sbV.setEnabled(false);
                    sbCct.setEnabled(false);
                    break;
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The from-user flag is ignored, so programmatic setProgress calls also update the
        // readouts.
        if (seekBar == sbH) {
            tvH.setText(i + "");
        } else if (seekBar == sbS) {
            tvS.setText(i + "");
        } else if (seekBar == sbV) {
            tvV.setText(i + "");
        } else if (seekBar == sbCct) {
            tvCct.setText(i + "");
        } else if (seekBar == sbCctBrightness) {
            tvCctBrightness.setText(i + "");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked() {
        // Disabled sliders are still read, but each case below passes 0 in place of the values its
        // position does not use.
        int h = sbH.getProgress();
        int s = sbS.getProgress();
        int v = sbV.getProgress();
        int cct = sbCct.getProgress();
        int cctBrightness = sbCctBrightness.getProgress();
        int duration = 0;
        // An empty field counts as 0, and Integer.parseInt throws NumberFormatException on text it
        // cannot parse, such as 1.5. Values above 16777215 are clamped, so entering 20000000 sends
        // 16777215, while negative values pass unchanged.
        if (!TextUtils.isEmpty(etDuration.getText().toString())) {
            duration = Integer.parseInt(etDuration.getText().toString());
            if (duration > 16777215) {
                duration = 16777215;
            }
        }
        int delay = 0;
        if (!TextUtils.isEmpty(etDelay.getText().toString())) {
            // Parsing as float and then casting truncates toward zero, so 12.75 becomes 12; the
            // result is clamped to 65535.
            delay = (int) Float.parseFloat(etDelay.getText().toString());
            if (delay > 65535) {
                delay = 65535;
            }
        }
        // If the spinner position matches no case, this zero-filled 13-byte array is what gets
        // sent.
        byte[] sendByte = new byte[13];

        switch (spControlType.getSelectedItemPosition()) {
            case 0:
            case 1:
            case 2:
                if (rgSetType.getCheckedRadioButtonId() == R.id.rdbtn1) {
                    // For positions 0 to 2 the command code is position + 1, so 1, 2 or 3, and the
                    // checked radio button supplies the set type 0 to 5 in the fifth argument;
                    // with no button checked, sendByte keeps its zero-filled default.
                    sendByte = CommandPacketBuilder.buildFramedCommand(spControlType.getSelectedItemPosition() + 1, 0, 0, v, 0, cctBrightness, duration, delay);
                } else if (rgSetType.getCheckedRadioButtonId() == R.id.rdbtn2) {
                    sendByte = CommandPacketBuilder.buildFramedCommand(spControlType.getSelectedItemPosition() + 1, 0, 0, v, 1, 0, duration, delay);
                } else if (rgSetType.getCheckedRadioButtonId() == R.id.rdbtn3) {
                    sendByte = CommandPacketBuilder.buildFramedCommand(spControlType.getSelectedItemPosition() + 1, 0, 0, 0, 2, cctBrightness, duration, delay);
                } else if (rgSetType.getCheckedRadioButtonId() == R.id.rdbtn4) {
                    sendByte = CommandPacketBuilder.buildFramedCommand(spControlType.getSelectedItemPosition() + 1, 0, 0, v, 3, cctBrightness, duration, delay);
                } else if (rgSetType.getCheckedRadioButtonId() == R.id.rdbtn5) {
                    sendByte = CommandPacketBuilder.buildFramedCommand(spControlType.getSelectedItemPosition() + 1, 0, 0, v, 4, 0, duration, delay);
                } else if (rgSetType.getCheckedRadioButtonId() == R.id.rdbtn6) {
                    sendByte = CommandPacketBuilder.buildFramedCommand(spControlType.getSelectedItemPosition() + 1, 0, 0, 0, 5, cctBrightness, duration, delay);
                }
                break;
            case 3:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xA1, h, s, v, 0, 0, duration, delay);
                break;
            case 4:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xA2, h, s, 0, 0, 0, duration, delay);
                break;
            case 5:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xB1, 0, 0, 0, cct, cctBrightness, duration, delay);
                break;
            case 6:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xB2, 0, 0, 0, cct, 0, duration, delay);
                break;
            case 7:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xB3, 0, 0, v, cct, 0, duration, delay);
                break;
            case 8:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xB4, 0, 0, v, 0, 0, duration, delay);
                break;
            case 9:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xB5, 0, 0, 0, cct, 0, duration, delay);
                break;
            case 10:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xB6, 0, 0, 0, cct, 0, duration, delay);
                break;
            case 11:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xC1, h, s, v, cct, cctBrightness, duration, delay);
                break;
            case 12:
                sendByte = CommandPacketBuilder.buildFramedCommand(0xC1, h, s, 0, cct, 0, duration, delay);
                break;
            case 13:
                sendByte = CommandPacketBuilder.buildFramedCommand(CommandPackagePowerOverDuraion.PowerType.PowerType_PowerON.getCode(), 0, 0, 0, 0, 0, duration, delay);
                break;
            case 14:
                sendByte = CommandPacketBuilder.buildFramedCommand(CommandPackagePowerOverDuraion.PowerType.PowerType_PowerOFF.getCode(), 0, 0, 0, 0, 0, duration, delay);
                break;
            case 15:
                // bright time, dark time and transition time in seconds (duration is in 10ms units)
                float brightSecond = 0;
                if (!TextUtils.isEmpty(etDelay.getText().toString())) {
                    brightSecond = Float.parseFloat(etDelay.getText().toString());
                }
                float darkSecond = 0;
                if (!TextUtils.isEmpty(etDarkSecond.getText().toString())) {
                    darkSecond = Float.parseFloat(etDarkSecond.getText().toString());
                }
                // duration is entered in 10 ms units, so dividing by 100 gives seconds: 150
                // becomes 1.5. The clamped integer delay is not used here; the delay text is
                // parsed again as a float so fractions like 12.75 survive.
                float speed = duration * 1.0f / 100;
                sendByte = CommandBuilder.buildSceneAdjust(brightSecond, darkSecond, speed, 5);
                break;
            case 16:
                sendByte = CommandPacketBuilder.buildFramedCommand(CommandPackagePowerOverDuraion.PowerType.PowerType_PowerSwitch.getCode(), 0, 0, 0, 0, 0, duration, delay);
                break;
        }
        // ConnectionManager.getCurrent() supplies the active connection, and the packet is
        // addressed to deviceInfo.
        ConnectionManager.getCurrent().sendDataByDevice(deviceInfo, sendByte);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // List.get(0) throws IndexOutOfBoundsException when the device list is empty, so this
        // screen needs at least one device.
        deviceInfo = getTabActivity().getDeviceList().get(0);
        // The toast only reports whether unified commands are supported; the controls stay usable
        // either way.
        if (getTabActivity().supportsUniteCommand()) {
            Toast.makeText(getContext(), "设备支持统一命令", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), "设备不支持统一命令", Toast.LENGTH_LONG).show();
        }
        // Runs after deviceInfo is assigned because the spinner listener reads its device type.
        setupListeners();
    }
}
