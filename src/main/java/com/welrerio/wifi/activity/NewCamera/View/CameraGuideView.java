/*
 * Overlay frame that inflates the camera_guide_view layout into itself. It exposes that layout's
 * vertical text view and close button through setText and setCloseListener.
 */
package com.welrerio.wifi.activity.NewCamera.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public class CameraGuideView extends FrameLayout {

    private TextView verticalTextView;
    private ImageView closeButton;

    public CameraGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor preview nothing is inflated, so both child fields stay null and
        // setText or setCloseListener would throw there.
        if (!isInEditMode()) {
            setContentView(R.layout.camera_guide_view);
        }
    }

    public void setCloseListener(OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }

    /**
     * Inflates with attachToRoot true so the layout's views become children of this frame, then
     * caches the two children by id.
     */
    public void setContentView(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        this.verticalTextView =   findViewById(R.id.vertical_tv);
        this.closeButton = findViewById(R.id.view_guide_btnClose);
    }

    public void setText(CharSequence charSequence) {
        this.verticalTextView.setText(charSequence);
    }
}
