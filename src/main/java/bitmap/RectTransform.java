/*
 * Holds a source rectangle, a target rectangle and separate horizontal and vertical scale factors,
 * all fixed at construction. The RectF objects are kept by reference, so changes made to them
 * elsewhere show through the getters.
 */
package bitmap;

import android.graphics.RectF;

/**
 * 矩形转换
 */
public class RectTransform {
    private RectF sourceRect;
    private RectF targetRect;
    private float scaleX;
    private float scaleY;

    public RectTransform(RectF sourceRect, RectF targetRect, float scaleX, float scaleY) {
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public RectF getSourceRect() {
        return sourceRect;
    }

    public float getScaleY() {
        return scaleY;
    }

    public RectF getTargetRect() {
        return targetRect;
    }

    public float getScaleX() {
        return scaleX;
    }
}
