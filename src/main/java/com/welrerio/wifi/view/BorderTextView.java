/*
 * Text view that outlines its bounds with a one-pixel rectangle in a color read from its layout
 * attributes. The text is drawn first and the border over it.
 */
package com.welrerio.wifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.light.StyleableIds;

@SuppressLint("Instantiatable")
public class BorderTextView extends TextView {
    int borderColor;

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.borderTextView);
        // Index 0 of the styleable array supplies the border color, with gray when the attribute
        // is absent.
        borderColor = a.getColor(0, Color.GRAY);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(borderColor);
        // Edges run to width-1 and height-1 because those are the last pixel rows and columns
        // inside the view; using width or height would put the right and bottom lines outside it.
        canvas.drawLine(0, 0, getWidth() - 1, 0, paint);
        canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
        canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);

    }
}
