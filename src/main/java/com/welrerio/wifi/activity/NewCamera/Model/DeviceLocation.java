/*
 * Describes one device placement: a name, a mounting height from HighTypeEnum and an X/Y position.
 * A display text and color sit in public fields outside the getter and setter pairs. It implements
 * Serializable, and the nested enum serializes by constant name.
 */
package com.welrerio.wifi.activity.NewCamera.Model;

import android.graphics.Color;

import java.io.Serializable;

public class DeviceLocation implements Serializable {

    /**
     * 属性
     */
    private String name;

    public enum HighTypeEnum {
        High_Ground(0),
        High_AlignTV(1),
        High_Ceiling(2);

        private int value;
        private HighTypeEnum(int value)
        {
            this.value=value;
        }
    }

    private HighTypeEnum highType;
    /**
     * Both coordinates start at -1 and keep that value until a setter runs, while highType starts
     * null.
     */
    private float positionX = -1f;
    private float positionY = -1f;

    /**
     * 以下为扩展属性
     */
    public String text = "";
    public int color = Color.BLACK;

    /**
     * get set
     */

    public HighTypeEnum getHighType() {
        return highType;
    }

    public float getPositionX() {
        return positionX;
    }

    public String getName() {
        return name;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setHighType(HighTypeEnum highType) {
        this.highType = highType;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }
}
