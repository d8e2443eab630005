/*
 * Drives a ceiling light screen where two CCT bars set warm and cool levels, a vertical seek bar
 * sets an assist level, and scene buttons apply or save presets. Each user action goes to
 * presenter. The activity gets the presenter through CeilingLightComponent injection, built from
 * the MAC list in the intent. The presenter calls back into the public setters to refresh the
 * bars, the assist icon and the power icon. A short press on a scene button applies that scene,
 * and a long press saves it. Fixed colour buttons send warm, cool and assist values straight away
 * and move both bars themselves.
 */
package com.welrerio.wifi.activity.CeilingLight;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity;
import com.welrerio.wifi.view.CCTProgressBar;

import java.util.ArrayList;

import app.di.CeilingLightComponent;

import modules.CeilingLightModule;

import app.util.AppPrefs;

public class CeilingLightActivity extends BaseActivity<CeilingLightPresenter> {
    //#region UI
    @BindView(R.id.warm_bar)
    CCTProgressBar warm_bar;
    @BindView(R.id.cool_bar)
    CCTProgressBar cool_bar;
    @BindView(R.id.btn_assist)
    ImageButton btn_assist;
    @BindView(R.id.rl_assist)
    RelativeLayout rl_assist;
    @BindView(R.id.sb_assist)
    VerticalSeekBar sb_assist;
    @BindView(R.id.ll_assist)
    LinearLayout ll_assist;

    /**
     * Set in onCreateOptionsMenu and null before the menu exists, which is why setSwitchIcon
     * checks it.
     */
    private MenuItem switchMenuItem;
    private String deviceTitle;

    //#endregion

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void updateAssistIcon(int assist) {
        // Any positive assist level shows the blue icon; zero or a negative level shows the gray
        // one.
        setAssistIcon(assist > 0);
    }

    public void setAssistIcon(boolean turnOn) {
        btn_assist.setImageResource(turnOn ? R.drawable.ceiling_assist_blue : R.drawable.ceiling_assist_gray);
    }

    public void setAssistBarVisible(boolean visible) {
        ll_assist.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCoolProgress(int cold) {
        cool_bar.setProgress(cold);
    }

    @OnClick(R.id.btn_assist)
    void assistClick() {
        presenter.toggleAssist();
    }

    @OnLongClick(R.id.btn_assist)
    boolean assistOnLongClick() {
        // Shows the assist bar only when the saved preference for the first device's MAC says
        // assist is on. Returning false leaves the long press unconsumed, so releasing it can
        // still deliver the normal click that toggles assist.
        String macAddress = presenter.getFirstDevice().getMacAddress();
        if (!AppPrefs.getInstance().isCeilingLightAssistOn(macAddress))
            return false;
        showAssistBar();
        return true;
    }

    public void setProgresses(int warm, int cold, int assist) {
        setCoolProgress(cold);
        setWarmProgress(warm);
        updateAssistIcon(assist);
    }

    public void setSwitchIcon(boolean on) {
        if (switchMenuItem != null) {
            switchMenuItem.setIcon(on ? 2131231113 : 2131231112);
        }
    }

    public void setWarmProgress(int warm) {
        warm_bar.setProgress(warm);
    }

    public void showAssistBar() {
        rl_assist.setVisibility(View.VISIBLE);
        // Turns the 0–255 assist level into the bar's 0–100 scale with integer division, for
        // example 128 * 100 / 255 = 12800 / 255 = 50.
        sb_assist.setProgress(presenter.getAssist() * 100 / 255);
    }

    @OnClick(R.id.btn_focus)
    void focusClick() {
        presenter.applyFocusScene();
    }

    @OnLongClick(R.id.btn_focus)
    boolean focusOnLongClick() {
        presenter.saveFocusScene();
        return true;
    }

    @OnClick(R.id.rl_assist)
    void hideAssistBar() {
        rl_assist.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_morning)
    void morningClick() {
        // Each preset sends warm, cool and an assist of 0 to the presenter, then moves both bars
        // to match; morning is 204 warm and 51 cool.
        presenter.setWarmCoolAssist(204, 51, 0);
        setWarmProgress(204);
        setCoolProgress(51);
    }

    @OnClick(R.id.btn_movie)
    void movieClick() {
        presenter.applyMovieScene();
    }

    @OnLongClick(R.id.btn_movie)
    boolean movieOnLongClick() {
        presenter.saveMovieScene();
        return true;
    }

    @OnClick(R.id.btn_neutral)
    void neutralClick() {
        presenter.setWarmCoolAssist(128, 128, 0);
        setWarmProgress(128);
        setCoolProgress(128);
    }

    @OnClick(R.id.btn_night)
    void nightClick() {
        presenter.applyNightLightScene();
    }

    @OnLongClick(R.id.btn_night)
    boolean nightOnLongClick() {
        presenter.saveNightLightScene();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_command_base, menu);
        switchMenuItem = menu.findItem(R.id.menu_command_base_Switch);
        // Called after switchMenuItem is assigned, so the presenter's state update can already set
        // the power icon.
        presenter.applyCurrentState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_command_base_Switch) {
            presenter.togglePower();
        } else if (id == R.id.menu_command_base_Timer) {
            presenter.openTimerList();
        }
        // Both menu actions still fall through to super, so the value returned comes from the base
        // implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @OnClick(R.id.btn_read)
    void readClick() {
        presenter.applyReadScene();
    }

    @OnLongClick(R.id.btn_read)
    boolean readOnLongClick() {
        presenter.saveReadScene();
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ceiling_light;
    }

    @Override
    protected void initPresenter() {
        // GROUP_DEVICE_MAC may hold several MACs. The module receives the whole list, while the
        // assist long press reads only the first device from the presenter.
        ArrayList<String> macAddress = getIntent().getStringArrayListExtra("GROUP_DEVICE_MAC");
        CeilingLightComponent.builder()
                .setModule(new CeilingLightModule(macAddress, this))
                .build()
                .injectMembers(this);
    }

    @OnClick(R.id.btn_warm)
    void warmClick() {
        presenter.setWarmCoolAssist(255, 0, 0);
        setWarmProgress(255);
        setCoolProgress(0);
    }

    @OnClick(R.id.btn_white)
    void whiteClick() {
        presenter.setWarmCoolAssist(0, 255, 0);
        setWarmProgress(0);
        setCoolProgress(255);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        deviceTitle = intent.getStringExtra("DEVICE_TITLE");
        // The title is set here, before BaseActivity.initToolbar installs the toolbar as the
        // action bar.
        toolbar.setTitle(deviceTitle);
        cool_bar.useCoolBar();
        // Both a progress change and the end of a drag send the value, so the final position is
        // sent again on release; the start of a drag sends nothing.
        cool_bar.setOnProgressChangeListener(new CCTProgressBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int value) {
                presenter.setCool(value);
            }

            @Override
            public void onStartTrackingTouch(int value) {
            }

            @Override
            public void onStopTrackingTouch(int value) {
                presenter.setCool(value);
            }
        });//注册监听
        warm_bar.setOnProgressChangeListener(new CCTProgressBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int value) {
                presenter.setWarm(value);
            }

            @Override
            public void onStartTrackingTouch(int value) {
            }

            @Override
            public void onStopTrackingTouch(int value) {
                presenter.setWarm(value);
            }
        });
        sb_assist.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the 0–100 bar back to 0–255 with integer division, so 50 gives 12750 / 100
                // = 127, and a round trip that starts at 128 lands on 127. The icon turns blue as
                // soon as progress leaves zero.
                presenter.setAssist(progress * 255 / 100);
                setAssistIcon(progress > 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


}
