package com.xuexiang.xfloatview;

/**
 * 位置移动的方式
 */
public enum XFloatView$PositionType {
    /**
     * 居左对齐
     */
    LEFT,
    /**
     * 居右对齐
     */
    RIGHT,
    /**
     * 居上对齐
     */
    TOP,
    /**
     * 居下对齐
     */
    BOTTOM;
}
