/*
 * Plain holder of an effect id, a name and a SymphonyEffectUIType. The constructor sets all three,
 * and they stay public and writable afterwards.
 */
package com.welrerio.wifi.Model;

public class SymphonyEffect {
    public static enum SymphonyEffectUIType {
        UIType_ForegroundColor_BackgroundColor,
        UIType_StartColor_EndColor,
        UIType_FirstColor_SecondColor,
        UIType_Only_ForegroundColor,
        UIType_Only_BackgroundColor,
        IType_NoColor,
    }

    public int effectId;
    public String name;
    public SymphonyEffectUIType uiType;

    public SymphonyEffect(int effectId, String name, SymphonyEffectUIType uiType) {
        this.effectId = effectId;
        this.name = name;
        this.uiType = uiType;
    }
}
