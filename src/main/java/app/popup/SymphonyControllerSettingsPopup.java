/*
 * Shows a full-screen settings popup where the user picks a bead count from 1 to 150 with a seek
 * bar or with add and reduce buttons, and can start a calibration or cancel. The constructor
 * inflates the layout and wires every listener, and show2 must run before dismiss has a window to
 * close. Every change goes through setBeadCount, which clamps the value and mirrors it to the bar
 * and the label. Subclasses supply what happens on a committed count change, on cancel and on
 * calibration.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public abstract class SymphonyControllerSettingsPopup extends BasePopup {
    private String tag = SymphonyControllerSettingsPopup.class.getSimpleName();

    public SymphonyControllerSettingsPopup(Context context) {
        super(context);
        // The layout must be inflated before bindViews, because bindViews finds each child through
        // getContentView().
        inflateContent(R.layout.pop_symphony_controller_settings);
        bindViews();
    }

    SeekBar beadsCountSeekBar;
    TextView pointsText;
    ImageView reduceButton;
    ImageView addButton;
    TextView cancelText;
    Button calibrationButton;

    private void bindViews() {
        beadsCountSeekBar = (SeekBar) getContentView().findViewById(R.id.sb_beadsCount);
        pointsText = (TextView) getContentView().findViewById(R.id.tv_points);
        reduceButton = (ImageView) getContentView().findViewById(R.id.iv_reduce);
        addButton = (ImageView) getContentView().findViewById(R.id.iv_add);
        reduceButton = (ImageView) getContentView().findViewById(R.id.iv_reduce);
        cancelText = (TextView) getContentView().findViewById(R.id.tv_cancel);
        calibrationButton = (Button) getContentView().findViewById(R.id.btn_startCalibration);

        addButton.setOnClickListener(this::onAddClicked);
        reduceButton.setOnClickListener(this::onReduceClicked);
        cancelText.setOnClickListener(this::onCancelClicked);
        calibrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartCalibration();
            }
        });

        beadsCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This runs for user drags and for setProgress calls alike, so beadCount follows
                // the bar continuously, while subclasses are told only on release or on a button
                // click.
                setBeadCount(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This reports once per drag, with the value the last progress change stored.
                onBeadCountChanged(beadCount);
            }
        });
    }

    /**
     * This is -1 until the first setBeadCount; a first add click computes 0 and a first reduce
     * click computes -2, and both are clamped to 1.
     */
    int beadCount = -1;

    private void onAddClicked(View view) {
        setBeadCount(beadCount + 1);
        onBeadCountChanged(beadCount);
    }

    private void onReduceClicked(View view) {
        setBeadCount(beadCount - 1);
        onBeadCountChanged(beadCount);
    }

    /**
     * This clamps into 1..150 before storing, so 200 becomes 150 and 0 becomes 1. It does not call
     * onBeadCountChanged itself; callers decide when a change is final.
     */
    public void setBeadCount(int count) {
        if (count < 1) count = 1;
        if (count > 150) count = 150;
        beadCount = count;

        // When the progress actually changes, the seek bar listener calls back into this method
        // with the bar's value.
        beadsCountSeekBar.setProgress(count);
        pointsText.setText(count + "");
    }

    public abstract void onBeadCountChanged(int count);

    private void onCancelClicked(View view) {
        dismiss();
        // onDismissed runs only from this cancel path; closing the window by touching outside it
        // does not call it.
        onDismissed();
    }

    public abstract void onDismissed();

    public abstract void onStartCalibration();

    PopupWindow popupWindow;

    @Override
    public void dismiss() {
        // Before show2 has created the window this does nothing.
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    public void show2(View view) {
        // Each call makes a new full-screen, focusable window and overwrites the reference, so
        // dismiss closes only the most recent one. The background is black at alpha 200 of 255.
        popupWindow = new PopupWindow(getContentView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

}
