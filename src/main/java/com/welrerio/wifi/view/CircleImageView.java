/*
 * Draws a bitmap clipped to a circle with a white ring around it. setBitmap attaches the image as
 * a shader on an oval ShapeDrawable. onDraw paints a white disc the width of the view, then the
 * oval inset by 1 dp on top, so the white shows as a border. Nothing is drawn until a bitmap has
 * been set.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

public class CircleImageView extends View {
    private Paint paint;
    private Bitmap bitmap;
    private int borderWidth;
    private ShapeDrawable circleDrawable;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        borderWidth = 2;
        circleDrawable = new ShapeDrawable(new OvalShape());
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 1 dp at density 2.625 gives
     * 3.125, which becomes 3.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // This overwrites the value set in the constructor on every draw, so the border is
            // always 1 dp.
            borderWidth = dpToPx(1);

            circleDrawable.setBounds(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
            // The disc's radius is half the width, so a non-square view gets a circle sized by its
            // width.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
            circleDrawable.draw(canvas);
        }
    }

    /**
     * A null bitmap is ignored and the previous image stays. CLAMP repeats the edge pixels
     * wherever the oval extends beyond the image.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, this.bitmap.getWidth(), this.bitmap.getHeight(), true);
            // Apply it to the ShapeDrawable
            Shader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            circleDrawable.getPaint().setShader(shader);
            // 更新
            invalidate();
        }

    }

}
