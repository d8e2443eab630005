/*
 * Walks the user through mapping a color-capable device's physical output channels to named
 * colors. On start it reads the channel codes the first device supports and shows one radio button
 * per code (1 red, 2 green, 3 blue, 4 warm, 5 cool). It then previews the channel for the current
 * step. Next records the chosen code in selectedColors and previews the following channel, Prev
 * undoes the last choice, and Complete fills in the rest and sends a channel-order command before
 * closing. selectedColors.size() doubles as the step index into supportedColors, so the two lists
 * must stay in step.
 */
package com.welrerio.wifi.activity.deviceSetting;

import aa.ColorCapable;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

import app.device.query.CommandBuilder2;

public class ColorCalibrationActivity extends ActivityCMDBase {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_prev)
    Button btn_prev;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.btn_complete)
    Button btn_complete;
    @BindView(R.id.rg_color)
    RadioGroup rg_color;
    @BindView(R.id.rb_red)
    RadioButton rb_red;
    @BindView(R.id.rb_green)
    RadioButton rb_green;
    @BindView(R.id.rb_blue)
    RadioButton rb_blue;
    @BindView(R.id.rb_warm)
    RadioButton rb_warm;
    @BindView(R.id.rb_cool)
    RadioButton rb_cool;
    private String tag = ColorCalibrationActivity.class.getSimpleName();
    /**
     * Codes the user has assigned so far, in channel order; its size is the index of the channel
     * being previewed.
     */
    ArrayList<Integer> selectedColors;
    /**
     * Channel codes the device reports, in the device's own order; read once in onCreate and only
     * read afterwards.
     */
    ArrayList<Integer> supportedColors;
    /**
     * Set from the checked radio button; clearCheck reports -1, which matches no case, so the
     * previous value stays.
     */
    int currentColor = 0;
    BaseDeviceInfo device;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_calibration);
        // Only the first device is calibrated, and it must implement ColorCapable or the cast
        // throws ClassCastException.
        this.device = getDevices().get(0);
        supportedColors = ((ColorCapable)device).getSupportedColors();
        selectedColors = new ArrayList<>();
        // View binding happens inside setupListeners, so it must run before updateColorVisibility
        // touches any bound view.
        setupListeners();
        updateColorVisibility();
        startCalibrateAction();
    }
    /**
     * Prev and Complete start hidden because nothing has been chosen yet; radio buttons appear
     * only for reported codes, so a device reporting [1, 2, 3] hides warm and cool.
     */
    private void updateColorVisibility() {
        btn_prev.setVisibility(View.GONE);
        btn_complete.setVisibility(View.GONE);
        if (supportedColors.contains(1)){
            rb_red.setVisibility(View.VISIBLE);
        }else {
            rb_red.setVisibility(View.GONE);
        }
        if (supportedColors.contains(2)){
            rb_green.setVisibility(View.VISIBLE);
        }else {
            rb_green.setVisibility(View.GONE);
        }
        if (supportedColors.contains(3)){
            rb_blue.setVisibility(View.VISIBLE);
        }else {
            rb_blue.setVisibility(View.GONE);
        }
        if (supportedColors.contains(4)){
            rb_warm.setVisibility(View.VISIBLE);
        }else {
            rb_warm.setVisibility(View.GONE);
        }
        if (supportedColors.contains(5)){
            rb_cool.setVisibility(View.VISIBLE);
        }else {
            rb_cool.setVisibility(View.GONE);
        }
    }
    private void setupListeners(){
        // Creates the generated binding, which fills the @BindView fields and routes the @OnClick
        // methods.
        ButterKnife.bind(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is sent before finish, so leaving through the toolbar always
                // notifies the device.
                byte[] cmd = CommandBuilder2.buildExitPreview();
                sendRawBytes(cmd);
                Log.i(tag, "退出预览");
                finish();
            }
        });
        rg_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_red:
                        currentColor = 1;
                        break;
                    case R.id.rb_green:
                        currentColor = 2;
                        break;
                    case R.id.rb_blue:
                        currentColor = 3;
                        break;
                    case R.id.rb_warm:
                        currentColor = 4;
                        break;
                    case R.id.rb_cool:
                        currentColor = 5;
                        break;
                }
            }
        });
    }

    private void startCalibrateAction() {
        // Logs and skips the first preview when no device is set.
        if (device == null){
            Log.e(tag, "startCalibrateAction: no device!");
            return;
        }
        sendCurrentColor();
    }

    // Lights the next physical channel so the user can name the color it shows
    private void sendCurrentColor() {
        // Example: supported [1, 2, 3] with selected [2] gives index 1, so code 2 is lit next;
        // callers must keep selected shorter than supported.
        Integer current = supportedColors.get(selectedColors.size());
        // The default covers code 1 and any code with no branch below, which previews like red.
        byte[] cmd = CommandBuilder2.buildPreviewColor(255,0,0,0,0);
        if (current == 2){
            cmd = CommandBuilder2.buildPreviewColor(0,255,0,0,0);
        }else if (current == 3){
            cmd = CommandBuilder2.buildPreviewColor(0,0,255,0,0);
        }else if (current == 4){
            cmd = CommandBuilder2.buildPreviewColor(0,0,0,255,0);
        }else if (current == 5){
            cmd = CommandBuilder2.buildPreviewColor(0,0,0,0,255);
        }
        sendRawBytes(cmd);
    }

    @OnClick(R.id.btn_prev)
    public void onBtnPrevClick(View v) {
        btn_next.setVisibility(View.VISIBLE);
        btn_complete.setVisibility(View.GONE);
        // Last recorded pick; its radio button is shown again so it can be chosen anew.
        Integer last = selectedColors.get(selectedColors.size() - 1);
        if (last == 1){
            rb_red.setVisibility(View.VISIBLE);
        }else if (last == 2){
            rb_green.setVisibility(View.VISIBLE);
        }else if (last == 3){
            rb_blue.setVisibility(View.VISIBLE);
        }else if (last == 4){
            rb_warm.setVisibility(View.VISIBLE);
        }else if (last == 5){
            rb_cool.setVisibility(View.VISIBLE);
        }
        // Passing an Integer selects remove(Object), which deletes the first equal element; each
        // code is added once, so this drops the last pick rather than treating it as an index.
        selectedColors.remove(last);
        // Back at the first step there is nothing left to undo, so Prev hides.
        if (selectedColors.size() == 0){
            btn_prev.setVisibility(View.GONE);
        }
        // Re-previews the channel whose pick was just undone, since the list shrank by one.
        sendCurrentColor();
    }

    @OnClick(R.id.btn_next)
    public void onBtnNextClick(View v) {
        // -1 is RadioGroup's value for no checked button; the step does not advance until a color
        // is chosen.
        if (rg_color.getCheckedRadioButtonId() == -1){
            Toast.makeText(this, getResources().getText(R.string.tips_choose_light_trips_color), Toast.LENGTH_SHORT).show();
            return;
        }else {
            btn_prev.setVisibility(View.VISIBLE);
        }
        if (rg_color.getCheckedRadioButtonId() == R.id.rb_red){
            selectedColors.add(1);
            rb_red.setVisibility(View.GONE);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_green){
            selectedColors.add(2);
            rb_green.setVisibility(View.GONE);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_blue){
            selectedColors.add(3);
            rb_blue.setVisibility(View.GONE);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_warm){
            selectedColors.add(4);
            rb_warm.setVisibility(View.GONE);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_cool){
            selectedColors.add(5);
            rb_cool.setVisibility(View.GONE);
        }
        // Clearing the check makes the next step start with no preselected color.
        rg_color.clearCheck();
        // With two channels or fewer left, Complete replaces Next. Example: 5 supported colors, after 3
        // picks the next pick is the fourth and the fifth is filled in automatically.
        if (supportedColors.size()-2 <= selectedColors.size()){
            btn_next.setVisibility(View.GONE);
            btn_complete.setVisibility(View.VISIBLE);
        }
        // Previews the following channel, now at index selectedColors.size() after the pick was
        // recorded.
        sendCurrentColor();
    }

    @OnClick(R.id.btn_complete)
    public void onBtnCompleteClick(View v) {
        // A color checked at the last step is recorded before the automatic fill.
        if (rg_color.getCheckedRadioButtonId() == R.id.rb_red){
            selectedColors.add(1);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_green){
            selectedColors.add(2);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_blue){
            selectedColors.add(3);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_warm){
            selectedColors.add(4);
        }else if (rg_color.getCheckedRadioButtonId() == R.id.rb_cool){
            selectedColors.add(5);
        }
        // Channels not chosen by the user follow in their supported order
        Iterator<Integer> i = supportedColors.iterator();
        while (i.hasNext()){
            Integer color = i.next();
            if (!selectedColors.contains(color)){
                selectedColors.add(color);
            }
        }
        // Positions beyond the supported count keep their identity codes. Example: supported [1,
        // 2, 3, 4], picks 3 then 1, nothing checked at Complete gives selected [3, 1, 2, 4] and
        // buildChannelOrder(3, 1, 2, 4, 5); sizes other than 2 to 5 send 1 to 5 unchanged.
        byte[] cmd = CommandBuilder2.buildChannelOrder(1,2,3,4,5);
        if (supportedColors.size() == 5){
            cmd = CommandBuilder2.buildChannelOrder(selectedColors.get(0), selectedColors.get(1), selectedColors.get(2), selectedColors.get(3), selectedColors.get(4));
        }else if (supportedColors.size() == 4){
            cmd = CommandBuilder2.buildChannelOrder(selectedColors.get(0), selectedColors.get(1), selectedColors.get(2), selectedColors.get(3), 5);
        }else if (supportedColors.size() == 3){
            cmd = CommandBuilder2.buildChannelOrder(selectedColors.get(0), selectedColors.get(1), selectedColors.get(2), 4, 5);
        }else if (supportedColors.size() == 2){
            // With two channels the choices fill the last two positions, and the first three stay
            // 1, 2, 3.
            cmd = CommandBuilder2.buildChannelOrder(1, 2, 3, selectedColors.get(0), selectedColors.get(1));
        }
        sendRawBytes(cmd);
        // The screen closes right after sending; no reply is awaited here.
        finish();
    }
}
