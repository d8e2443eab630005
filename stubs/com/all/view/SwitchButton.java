/*
 * Stand-in for the vendor toggle view com.all.view.SwitchButton (an unpublished library).
 * A CompoundButton that toggles on click and draws a rounded track with a round thumb:
 * green track with the thumb at the right when checked, grey with the thumb at the left when not.
 */
package com.all.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setBackground(null);
        setButtonDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        track.set(0, 0, w, h);
        paint.setColor(isChecked() ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(isEnabled() ? Color.WHITE : Color.LTGRAY);
        float cx = isChecked() ? w - r : r;
        canvas.drawCircle(cx, r, r * 0.8f, paint);
    }
}
