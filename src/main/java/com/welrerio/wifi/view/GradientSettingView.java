/*
 * Draws a horizontal rounded colour bar from a list of colour stops. In smooth mode it is one
 * linear gradient; otherwise it is solid blocks, each running from a stop's position to the next.
 * Optional small circles under the bar mark the stops. setGradientColors copies the stops into the
 * parallel colors and positions arrays and invalidates. onMeasure splits the padded height into a
 * bar band and an indicator band and sets the bar rectangle, and onDraw picks the smooth or
 * segment path. The shader depends on both the stops and the measured bounds, so it is cleared
 * when either changes and rebuilt lazily before smooth drawing.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.light.StyleableIds;

import java.util.List;

public class GradientSettingView extends View {
    private int[] colors;
    private float[] positions;
    /**
     * Cached gradient spanning bounds horizontally; null means it must be rebuilt before the next
     * smooth draw.
     */
    private LinearGradient shader;
    private RectF bounds;
    private Paint gradientPaint;
    private boolean smoothMode = true;
    /**
     * Bar width in pixels between start and end padding; segment edges are this width times a stop
     * position, plus the start padding.
     */
    private int gradientWidth;
    /**
     * Corner radius in raw pixels, used by both the smooth bar and the segment drawables.
     */
    private final int cornerRadius = 20;
    private Paint segmentPaint;
    private Paint circlePaint;
    private boolean showCircles = true;

    private GradientDrawable startSegment;
    private GradientDrawable endSegment;

    /**
     * GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right and
     * bottom-left; this array rounds all four, for a segment covering the whole bar.
     */
    private final float[] allCornerRadii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
            cornerRadius, cornerRadius, cornerRadius, cornerRadius};

    /**
     * Rounds only the two left corners, for the first segment.
     */
    private final float[] startCornerRadii = {cornerRadius, cornerRadius, 0, 0,
            0, 0, cornerRadius, cornerRadius};

    /**
     * Rounds only the two right corners, for the last segment.
     */
    private final float[] endCornerRadii = {0, 0, cornerRadius, cornerRadius,
            cornerRadius, cornerRadius, 0, 0};
    //bar高度,指示圆圈高度
    private int barHeight, indicatorHeight;

    public GradientSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        segmentPaint = new Paint();
        segmentPaint.setAntiAlias(true);

        startSegment = new GradientDrawable();
        startSegment.setCornerRadii(startCornerRadii);
        endSegment = new GradientDrawable();
        endSegment.setCornerRadii(endCornerRadii);

        if (attrs != null) {
            // Attribute index 1 toggles the stop circles and index 0 selects smooth mode; both
            // default to true when absent.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.GradientSettingView);
            showCircles = typedArray.getBoolean(1, true);
            smoothMode = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setGradientColors has supplied stops.
        if (colors == null || positions == null) {
            return;
        }

        if (smoothMode) {
            drawSmoothGradient(canvas);
        } else {
            drawSegments(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bounds == null) {
            bounds = new RectF();
        }
        // 当显示指示圆圈时, bar高度占(上下padding除外)的75%
        int totalHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        // With circles, the bar takes 75% and the rest is the indicator band: a 100px padded
        // height gives a 75px bar and a 25px band.
        barHeight = showCircles ? Math.round(totalHeight * 0.75f) : totalHeight;
        gradientWidth = Math.round(getMeasuredWidth() - getGradientPaddingStart() - getGradientPaddingEnd());
        indicatorHeight = totalHeight - barHeight;
        // The bounds may have changed, so the gradient built for the old width is dropped.
        shader = null;

        bounds.set(getGradientPaddingStart(), getPaddingTop(), getMeasuredWidth() - getGradientPaddingEnd(), barHeight + getPaddingTop());
    }

    /**
     * 设置渐变色
     *
     * @param colorArray 渐变颜色列表
     */
    public void setGradientColors(List<GradientColor> colorArray) {
        // Rejects null or empty input before the arrays are replaced, so earlier stops stay in
        // place when this throws.
        if (colorArray == null || colorArray.isEmpty()) {
            throw new IllegalArgumentException("color must not be null or empty!!");
        }

        colors = new int[colorArray.size()];
        positions = new float[colorArray.size()];

        for (int i = 0; i < colorArray.size(); i++) {
            GradientColor gradientColor = colorArray.get(i);
            colors[i] = gradientColor.color;
            // Positions are fractions of the bar width; segment drawing treats exactly 0 as the
            // left end and 1 as the right end.
            positions[i] = gradientColor.position;
        }

        // The shader is built now only when the view has been measured and smooth mode is on;
        // otherwise it is cleared and drawSmoothGradient builds it on demand.
        if (getMeasuredWidth() > 0 && smoothMode) {
            shader = buildShader();
        } else {
            shader = null;
        }

        invalidate();
    }

    private LinearGradient buildShader() {
        // LinearGradient's array form needs at least two colours, so a single stop becomes a
        // two-colour gradient of the same colour, which is a flat fill.
        if (colors.length == 1) {
            return new LinearGradient(bounds.left, 0, bounds.right, 0, colors[0], colors[0], Shader.TileMode.CLAMP);
        }
        // The gradient runs horizontally across bounds with y fixed; CLAMP extends the end colours
        // past the first and last positions.
        return new LinearGradient(bounds.left, 0, bounds.right, 0, colors, positions, Shader.TileMode.CLAMP);
    }

    /**
     * 设置模式: 平滑渐变; 分段渐变
     *
     * @param smooth true: 平滑渐变; false: 分段渐变
     */
    public void setGradientMode(boolean smooth) {
        if (smooth != smoothMode) {
            smoothMode = smooth;
            invalidate();
        }
    }

    private void drawSegments(Canvas canvas) {
        // A single stop fills the whole bar with all four corners rounded, whatever its position.
        if (colors.length == 1) {
            startSegment.setColor(colors[0]);
            startSegment.setCornerRadii(allCornerRadii);
            startSegment.setBounds((int) getGradientPaddingStart(), getPaddingTop(),
                    (int) (getMeasuredWidth() - getGradientPaddingEnd()), barHeight + getPaddingTop());
            startSegment.draw(canvas);
        } else {
            // Each stop fills from its own position to the next stop's position, and the last stop
            // reaches 1. With positions {0, 0.5}, gradientWidth 200 and start padding 10, this
            // gives blocks 10..110 and 110..210.
            for (int i = 0; i < colors.length; i++) {
                float position = positions[i];

                float startX = (gradientWidth * position) + getGradientPaddingStart();
                float nextPosition = i == positions.length - 1 ? 1 : positions[i + 1];
                float endX = (gradientWidth * nextPosition) + getGradientPaddingStart();

                // A segment starting at the left edge gets the left-rounded drawable, or the fully
                // rounded one if it also reaches the right edge.
                if (position == 0) {
                    if (nextPosition == 1) {
                        startSegment.setCornerRadii(allCornerRadii);
                    } else {
                        startSegment.setCornerRadii(startCornerRadii);
                    }
                    startSegment.setColor(colors[i]);
                    startSegment.setBounds(Math.round(startX), getPaddingTop(),
                            Math.round(endX), barHeight + getPaddingTop());
                    startSegment.draw(canvas);
                } else if (nextPosition == 1) {
                    if (position == 0) {
                        endSegment.setCornerRadii(allCornerRadii);
                    } else {
                        endSegment.setCornerRadii(endCornerRadii);
                    }
                    endSegment.setColor(colors[i]);
                    endSegment.setBounds(Math.round(startX), getPaddingTop(),
                            Math.round(endX), barHeight + getPaddingTop());
                    endSegment.draw(canvas);
                } else {
                    segmentPaint.setColor(colors[i]);
                    canvas.drawRect(startX, getPaddingTop(), endX, barHeight + getPaddingTop(), segmentPaint);
                }

                if (showCircles) {
                    // In segment mode the circles start at index 1, so the first stop gets no
                    // marker.
                    drawCircles(canvas, 1);
                }
            }

        }
    }

    private void drawSmoothGradient(Canvas canvas) {
        // Rebuilt here after a size change or new stops cleared it.
        if (shader == null) {
            shader = buildShader();
        }
        gradientPaint.setShader(shader);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, gradientPaint);

        if (showCircles) {
            // In smooth mode every stop, including the first, gets a circle.
            drawCircles(canvas, 0);
        }
    }

    private void drawCircles(Canvas canvas, int startIndex) {
        // The radius is a quarter of the band height, and cy lands in the band's vertical middle:
        // a 25px band gives r = 6.25 and cy = top + bar + 12.5.
        float r = indicatorHeight * 0.5f / 2;

        for (int j = startIndex; j < positions.length; j++) {
            float realWidth = getMeasuredWidth() - getGradientPaddingStart() - getGradientPaddingStart();
            // The circle's x is the stop position scaled across realWidth, offset by the start
            // padding.
            float cx = (realWidth * positions[j]) + getGradientPaddingStart();
            float cy = getPaddingTop() + barHeight + indicatorHeight * 0.25f + r;
            circlePaint.setColor(colors[j]);
            canvas.drawCircle(cx, cy, r, circlePaint);
        }
    }

    /**
     * 指定的渐变色
     */
    public static class GradientColor {
        /**
         * 颜色值
         */
        private int color;
        /**
         * 在渐变色中的位置
         */
        private float position;

        public GradientColor(int color, float position) {
            this.color = color;
            this.position = position;
        }

        @Override
        public String toString() {
            return "GradientColor{" +
                    "color=" + color +
                    ", position=" + position +
                    '}';
        }
    }

    /**
     * Returns the layout-direction-aware start padding as a float for the coordinate math; the
     * end-padding helper below does the same.
     */
    private float getGradientPaddingStart() {
        return super.getPaddingStart();
    }

    private float getGradientPaddingEnd() {
        return super.getPaddingEnd();
    }
}
