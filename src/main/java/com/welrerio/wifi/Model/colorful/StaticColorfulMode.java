/*
 * Lists the colour effect modes, each tied to a command number from 1 to 6 and to a localized
 * display name. valueFromCommandType turns a number back into a mode, and getModeName looks up the
 * mode's string resource through the given Context.
 */
package com.welrerio.wifi.Model.colorful;

import android.content.Context;

import androidx.annotation.Keep;

import com.liteWRX.wifi.R;

/**
 * 渐变变色模式
 */
@Keep
public enum StaticColorfulMode {
    Static(1),//静态
    Running(2),//跑马灯
    Strobe(3),//频闪
    Jump(4),//跳变
    Breathe(5),//呼吸
    Twinkly(6);

    /**
     * Differs from the ordinal: Static has ordinal 0 but command type 1, and StaticColorful
     * parcels the ordinal.
     */
    public int commandType;

    StaticColorfulMode(int commandType) {
        this.commandType = commandType;
    }

    /**
     * Searches all modes in turn; 3 returns Strobe, while 0 or 7 throws a RuntimeException rather
     * than returning null.
     */
    public static StaticColorfulMode valueFromCommandType(int commandType) {
        for (StaticColorfulMode mode : values()) {
            if (mode.commandType == commandType) {
                return mode;
            }
        }
        throw new RuntimeException(commandType + " Unknow");
    }

    /**
     * Each current constant has a case, so the default branch fires only if a constant is added
     * without one.
     */
    public String getModeName(Context context) {
        int resId;
        switch (this) {
            case Static:
                resId = R.string.symphony_gradual_static;
                break;
            case Running:
                resId = R.string.symphony_gradual_runningwater;
                break;
            case Strobe:
                resId = R.string.symphony_gradual_strobe;
                break;
            case Jump:
                resId = R.string.symphony_gradual_jump;
                break;
            case Breathe:
                resId = R.string.symphony_gradual_breathe;
                break;
            case Twinkly:
                resId = R.string.symphony_gradual_twinkly;
                break;
            default:
                throw new RuntimeException("Unknow mode " + this);
        }
        return context.getString(resId);
    }
}
