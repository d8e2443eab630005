/*
 * Walks the user through finding the color channel order of a light strip and sends the result to
 * the device. onCreate takes the first device and queries it. Byte 9 of the reply becomes a sort
 * code, which is mapped to a per-step color order, and the first color of that order is lit. The
 * user names the color they see for two steps, moving back and forth with the prev and next
 * buttons. Each answer goes into pickedColors and its radio button is hidden. Complete infers the
 * third color from the one button left, turns the three picks into a sort code, sends it and
 * closes. All handlers share stepIndex, selectedIndex and pickedColors.
 */
package com.welrerio.wifi.activity.NewSymphony;

import android.graphics.Color;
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

import app.device.query.CommandBuilder;
import app.device.query.CommandPacketBuilder;

public class SymphonyColorCalibrationActivity extends ActivityCMDBase {
    private String tag = SymphonyColorCalibrationActivity.class.getSimpleName();
    @BindView(R.id.btn_prev)
    Button btn_prev;
    @BindView(R.id.btn_next)
    Button btn_next;
    @BindView(R.id.btn_complete)
    Button btn_complete;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rg_color)
    RadioGroup rg_color;
    @BindView(R.id.rb_red)
    RadioButton rb_red;
    @BindView(R.id.rb_green)
    RadioButton rb_green;
    @BindView(R.id.rb_blue)
    RadioButton rb_blue;

    //临时值
    BaseDeviceInfo deviceInfo;//设备
    int sortType;
    /**
     * Color index lit at each step (0 red, 1 green, 2 blue). It stays null until the device reply
     * carries a sort code from 0 to 5, and the next button does nothing while it is null.
     */
    int[] colorOrder;//颜色发送顺序
    private final int noneIndex = -1;// none index
    private final int redIndex = 0;//红
    private final int greenIndex = 1;//绿
    private final int blueIndex = 2;//蓝
    private final int indexThree = 3;//
    private final int indexFour = 4;//
    private final int indexFive = 5;//

    private final int noneColor = -1;// none index
    private final int redColor = 0;//红
    private final int greenColor = 1;//绿
    private final int blueColor = 2;//蓝

    /**
     * Runs 0 and 1 while the user answers. onBtnCompleteClick pushes it to 3.
     */
    int stepIndex = 0;//步骤索引
    /**
     * Set by the radio group listener and reset to -1 by resetColorSelection.
     */
    int selectedIndex = -1;//代表第一步与第二步的 弹框选中项索引
    /**
     * pickedColors[i] is the color index the user reported for step i; -1 means that step is not
     * answered.
     */
    int[] pickedColors = {-1, -1, -1};//代表第一步与第二步的 选择的排序项数组索引值

    /**
     * Matches the three picks against the six permutations. The codes use the same letter order as
     * getColorOrder, so getColorOrder(n) returns exactly the picks that map back to n. For
     * example, picks {1, 0, 2} (green, red, blue) give 2. A pick left at -1 or a repeated color
     * matches nothing and gives -1.
     */
    private int getSortType() {
        if (pickedColors[0] == redIndex && pickedColors[1] == greenIndex && pickedColors[2] == blueIndex) {
            return 0;//RGB
        }
        if (pickedColors[0] == redIndex && pickedColors[1] == blueIndex && pickedColors[2] == greenIndex) {
            return 1;//RBG
        }
        if (pickedColors[0] == greenIndex && pickedColors[1] == redIndex && pickedColors[2] == blueIndex) {
            return 2;//GRB
        }
        if (pickedColors[0] == greenIndex && pickedColors[1] == blueIndex && pickedColors[2] == redIndex) {
            return 3;//GBR
        }
        if (pickedColors[0] == blueIndex && pickedColors[1] == redIndex && pickedColors[2] == greenIndex) {
            return 4;//BRG
        }
        if (pickedColors[0] == blueIndex && pickedColors[1] == greenIndex && pickedColors[2] == redIndex) {
            return 5;//BGR
        }
        return -1;
    }

    /**
     * 根据颜色数组获取当前要显示的颜色
     */
    private int getSendColor(int[] colorOrder, int stepIndex) {
        int color;
        // Only steps 0 and 1 are lit, from startCalibration, next and prev. Any value other than 0
        // to 2 falls back to white.
        switch (colorOrder[stepIndex]) {
            case 0:
                color = Color.RED;
                break;
            case 1:
                color = Color.GREEN;
                break;
            case 2:
                color = Color.BLUE;
                break;
            default:
                color = Color.WHITE;
                break;
        }
        Log.i(tag, "getSendRGBColorInt: " + Integer.toHexString(color));
        return color;
    }

    @OnClick(R.id.btn_prev)
    public void onBtnPrevClick(View view) {
        // Steps back and clears that step's pick. Setting selectedIndex to -1 makes
        // resetColorSelection show every hidden button again, so the step is answered with all
        // three colors. The color for that step is then lit again.
        stepIndex--;
        pickedColors[stepIndex] = noneIndex;//将上一次选的选中项赋值清空
        selectedIndex = -1;
        resetColorSelection();
        sendRawBytes(CommandPacketBuilder.buildColorCommand(getSendColor(colorOrder, stepIndex), 30));
        btn_prev.setVisibility(View.GONE);
        btn_next.setVisibility(View.VISIBLE);
        btn_complete.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_next)
    public void onBtnNextClick(View view) {
        // A radio button must be checked before moving on.
        if (rg_color.getCheckedRadioButtonId() == -1) {
            Toast.makeText(SymphonyColorCalibrationActivity.this, getResources().getText(R.string.tips_choose_light_trips_color), Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a color order from the device there is nothing to light for the next step.
        if (colorOrder == null) {
            return;
        }
        // Stores the pick before advancing. resetColorSelection then hides the picked button, so
        // the next step offers only the two remaining colors.
        pickedColors[stepIndex] = selectedIndex;//将最后选中的RadioButton的 索引赋值
        stepIndex++;
        resetColorSelection();
        sendRawBytes(CommandPacketBuilder.buildColorCommand(getSendColor(colorOrder, stepIndex), 30));
        btn_prev.setVisibility(View.VISIBLE);
        btn_next.setVisibility(View.GONE);
        btn_complete.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_complete)
    public void onBtnCompleteClick(View view) {
        if (rg_color.getCheckedRadioButtonId() == -1) {//是否有选择项
            Toast.makeText(SymphonyColorCalibrationActivity.this, getResources().getText(R.string.tips_choose_light_trips_color), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stores the second pick and hides its button, which leaves exactly one color visible for
        // the third step.
        pickedColors[stepIndex] = selectedIndex;//将最后选中的RadioButton的 索引赋值
        stepIndex++;
        resetColorSelection();
        // The third color is never asked; it is taken from the one button still visible. Example:
        // red, then blue picked, green left, giving {0, 2, 1} and sort code 1. If no button is
        // visible, selectedIndex stays -1 and getSortType returns -1.
        if (rb_red.getVisibility() != View.VISIBLE) {
            if (rb_green.getVisibility() == View.VISIBLE) {
                selectedIndex = greenIndex;
            } else if (rb_blue.getVisibility() == View.VISIBLE) {
                selectedIndex = blueIndex;
            }
        } else {
            selectedIndex = redIndex;
        }
        pickedColors[stepIndex] = selectedIndex;//将最后选中的RadioButton的 索引赋值
        stepIndex++;
        resetColorSelection();
        int sort = getSortType();
        // When the picks match no order, only an error is logged and the activity stays open.
        if (sort == -1) {
            Log.e(tag, "onBtnCompleteClick: SORT_NULL");
        } else {
            Log.i(tag, "complete: " + getSortName(sort));
            // The sort code is sent through buildSpeedLevel, and the screen closes right after.
            sendRawBytes(CommandBuilder.buildSpeedLevel(sort));
            finish();
        }
    }

    private void initViews() {
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Maps the checked button to a color index. rg_color.clearCheck() in resetColorSelection
        // fires this with -1, which matches no branch, so the -1 set there is kept.
        rg_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_blue) {
                    selectedIndex = blueIndex;
                } else if (checkedId == R.id.rb_green) {
                    selectedIndex = greenIndex;
                } else if (checkedId == R.id.rb_red) {
                    selectedIndex = redIndex;
                }
            }
        });
    }

    /**
     * With a pick pending, hides only that color's button; with none (-1), shows every hidden
     * button again. Callers choose which by the selectedIndex they leave before calling: next and
     * complete keep the pick, prev sets -1. Both paths end with no pick and no checked button.
     */
    private void resetColorSelection() {
        if(selectedIndex!=-1) {
            switch (selectedIndex) {
                case redIndex:
                    rb_red.setVisibility(View.GONE);
                    break;
                case greenIndex:
                    rb_green.setVisibility(View.GONE);
                    break;
                case blueIndex:
                    rb_blue.setVisibility(View.GONE);
                    break;
            }
        } else{
            if(rb_red.getVisibility()==View.GONE) rb_red.setVisibility(View.VISIBLE);
            if(rb_green.getVisibility()==View.GONE)rb_green.setVisibility(View.VISIBLE);
            if(rb_blue.getVisibility()==View.GONE)rb_blue.setVisibility(View.VISIBLE);
        }
        selectedIndex=-1;
        rg_color.clearCheck();
    }

    /**
     * Used only for log text. Codes outside 0 to 5 give "SORT_NULL".
     */
    private String getSortName(int sortType) {
        String sortName = "SORT_NULL";
        switch (sortType) {
            case 0:
                sortName = "SORT_RGB";
                break;
            case 1:
                sortName = "SORT_RBG";
                break;
            case 2:
                sortName = "SORT_GRB";
                break;
            case 3:
                sortName = "SORT_GBR";
                break;
            case 4:
                sortName = "SORT_BRG";
                break;
            case 5:
                sortName = "SORT_BGR";
                break;
        }
        return sortName;
    }

    /**
     * Gives the color index for each step of a sort code. Any code outside 0 to 5 returns null.
     */
    private int[] getColorOrder(int sortType) {
        int[] colorOrderIndex = null;
        switch (sortType) {
            case 0:
                //rgb
                colorOrderIndex = new int[]{0, 1, 2};
                break;
            case 1:
                //rbg
                colorOrderIndex = new int[]{0, 2, 1};
                break;
            case 2:
                //grb
                colorOrderIndex = new int[]{1, 0, 2};
                break;
            case 3:
                //gbr
                colorOrderIndex = new int[]{1, 2, 0};
                break;
            case 4:
                //brg
                colorOrderIndex = new int[]{2, 0, 1};
                break;
            case 5:
                //bgr
                colorOrderIndex = new int[]{2, 1, 0};
                break;
        }
        return colorOrderIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symphony_color_calibration);
        initViews();
        // Calibrates only the first device in the list from the base class.
        deviceInfo = getDevices().get(0);
        startCalibration();

    }

    private void startCalibration() {
        if (deviceInfo == null) {
            Log.e(tag, "startCalibrateAction: no device!");
            return;
        }
        showLoading();
        queryDeviceValue(SymphonyColorCalibrationActivity.this, deviceInfo, CommandBuilder.buildSyncCommand(), 9, new ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                dismissLoading();
                if (bytes != null) {//读取的时候，有获取到数值，说明可以编辑。
                    // The reply byte is signed, so any value outside 0 to 5 leaves colorOrder null
                    // and nothing is lit.
                    sortType = bytes[9];
                    colorOrder = getColorOrder(sortType);
                    Log.i(tag, "sendQueryCommand Success: sortType:" + getSortName(sortType));
                    if (colorOrder != null) {
                        // Only step 0 is lit here; later steps are lit by the button handlers.
                        sendRawBytes(CommandPacketBuilder.buildColorCommand(getSendColor(colorOrder, 0), 30));
                    }
                }
            }

            @Override
            public void onError(String s, int i) {
                // On error, colorOrder stays null, so the next button will not advance.
                dismissLoading();
                Log.e(tag, "onError: " + s);
            }
        });
    }
}
