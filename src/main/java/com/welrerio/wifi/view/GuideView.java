/*
 * Overlay frame that inflates a guide layout holding a message text, a close button and an add
 * button. It consumes touches that reach it, so views underneath do not react while it is shown.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.liteWRX.wifi.R;

public class GuideView extends FrameLayout {
    private TextView textView;
    private ImageView closeButton;
    private ImageView addButton;

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In layout preview the content is not inflated, so the child fields stay null and the
        // setters must not be used.
        if(!isInEditMode()){
            setContentView(R.layout.view_guide);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this frame, including taps on its empty
        // areas.
        return true;
    }

    public void setAddButtonListener(View.OnClickListener listener){
        addButton.setOnClickListener(listener);
    }
    public void setCloseListener(View.OnClickListener listener){
        closeButton.setOnClickListener(listener);
    }

    /**
     * Inflates the layout into this frame and caches the three children by id; the setters rely on
     * these ids existing in the given layout.
     */
    public void setContentView(final int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        textView = findViewById(R.id.view_guide_textView);
        closeButton = findViewById(R.id.view_guide_btnClose);
        addButton = findViewById(R.id.view_guide_imageView2);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
