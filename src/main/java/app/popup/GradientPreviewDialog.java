/*
 * Dialog that previews a gradient built from a StaticColorful and lets the user set its length
 * with a seek bar and plus/minus buttons. Each length change goes to a GradientViewModel kept in
 * the host activity's ViewModelStore. The view model publishes gradient colors, drawn in
 * GradientSettingView, and a colorful value, sent to the activity as a static color. After
 * construction, setupPreview must be called to give the view model its inputs and the seek bar its
 * range; confirm passes the latest colorful value to the ConfirmListener.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityCMDBase;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.view.GradientSettingView;

import app.viewmodel.GradientViewModel;

import java.util.List;

public class GradientPreviewDialog extends AlertDialog {
    private static final String TAG = GradientPreviewDialog.class.getSimpleName();
    private int count;
    /**
     * Upper bound for the seek bar and the plus button; it stays 0 until setupPreview runs.
     */
    private int maxLength;
    private GradientSettingView gradientView;
    private ImageView plusButton;
    private ImageView reduceButton;
    private SeekBar lengthSeekBar;
    private TextView lengthText;
    private TextView minNumText;
    private TextView maxNumText;
    private Button cancelButton;
    private Button confirmButton;
    private GradientViewModel viewModel;
    private ConfirmListener confirmListener;
    private StaticColorful colorful;

    public GradientPreviewDialog(Context context) {
        super(context);
        initView(context);
    }

    private void observeViewModel(final Context context) {
        // The context must be an AppCompatActivity, and for the colorful observer also an
        // ActivityCMDBase, or the casts fail. Because the view model comes from the activity's
        // store, it is shared with other GradientViewModel users in that activity. Both observers
        // follow the activity's lifecycle rather than the dialog's, so they stay active after
        // dismiss.
        AppCompatActivity activity = (AppCompatActivity) context;
        viewModel = new ViewModelProvider(activity.getViewModelStore(),
                new GradientViewModel.Factory()).get(GradientViewModel.class);
        viewModel.gradientItems.observe(activity, this::onGradientColorsChanged);
        viewModel.colorfulSource.observe(activity, new Observer<StaticColorful>() {
            @Override
            public void onChanged(StaticColorful staticColorful) {
                // Null values are skipped; every other value is sent as soon as it is published,
                // while the user is still adjusting and before any confirm.
                if (staticColorful == null) return;
                ((ActivityCMDBase) context).sendStaticColor(staticColorful, false);
            }
        });
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ledbeadcopy_preview_dialog, null);
        // bindViews runs before observeViewModel, so the seek bar listener relies on viewModel
        // being set before the first progress change, which comes from setupPreview.
        bindViews(view);
        observeViewModel(context);
        setContentView(view);
        setCancelable(false);
        // create() builds the window before it is styled with a transparent background, full width
        // and a height that wraps the content.
        create();

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(view);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void bindViews(View view) {
        gradientView = view.findViewById(R.id.gradientSettingView);
        plusButton = view.findViewById(R.id.plus_btn);
        reduceButton = view.findViewById(R.id.reduce_btn);
        lengthSeekBar = view.findViewById(R.id.seekBar);
        lengthText = view.findViewById(R.id.tv_length);
        minNumText = view.findViewById(R.id.min_num_txt);
        maxNumText = view.findViewById(R.id.max_num_txt);
        cancelButton = view.findViewById(R.id.btn_cancel);
        confirmButton = view.findViewById(R.id.btn_confirm);
        gradientView.setGradientMode(false);

        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every progress change, including the programmatic ones from the buttons and
                // setupPreview, extends the gradient and relabels the length.
                viewModel.extendGradient(i);
                lengthText.setText(getContext().getString(R.string.length) + ":" + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        plusButton.setOnClickListener(this::onPlusClicked);
        reduceButton.setOnClickListener(this::onReduceClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    private void onGradientColorsChanged(List<GradientSettingView.GradientColor> colors) {
        Log.i(TAG, "onChanged:");
        for (GradientSettingView.GradientColor c : colors) {
            Log.i(TAG, "onChanged:" + c.toString());
        }
        gradientView.setGradientColors(colors);
    }

    private void onPlusClicked(View v) {
        // Clamped to maxLength, so a bar already at the maximum stays there; setProgress fires the
        // listener only when the value actually changes.
        int progress = lengthSeekBar.getProgress() + 1;
        if (progress > maxLength) progress = maxLength;
        lengthSeekBar.setProgress(progress);
    }

    private void onReduceClicked(View v) {
        // Clamped at 0, the bar's lower bound.
        int progress = lengthSeekBar.getProgress() - 1;
        if (progress < 0) progress = 0;
        lengthSeekBar.setProgress(progress);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onConfirmClicked(View v) {
        // The dialog closes first; the listener gets whatever colorfulSource holds now, which is
        // null if nothing has been published.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm(viewModel.colorfulSource.getValue());
        }
    }

    public void setupPreview(int count, int maxLength, StaticColorful colorful) {
        this.count = count;
        this.maxLength = maxLength;
        this.colorful = colorful;
        // Uses the viewModel set during construction, so setupPreview must follow the constructor.
        viewModel.setWidth(count);
        viewModel.setOffset(maxLength);
        viewModel.setBaseColorful(colorful);
        maxNumText.setText(maxLength + "");
        lengthSeekBar.setMax(maxLength);
        // SeekBar.setMin exists only from Android O; on older versions the minimum is already 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lengthSeekBar.setMin(0);
        }
        // Starts at half the range with integer division, e.g. maxLength 11 gives 5. This pushes a
        // first length to the view model whenever it differs from the bar's current progress.
        lengthSeekBar.setProgress(maxLength / 2);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm(StaticColorful colorful);
    }
}
