/*
 * Maps four wave levels to the ints 1 to 4, with a reverse lookup from an int.
 */
package com.welrerio.wifi.activity.NewCamera.Model;

public enum WaveTypeEnum {

    Wave_Low(1),
    Wave_Mid(2),
    Wave_high(3),
    Wave_higher(4);

    private int value;

    // 构造器默认也只能是private, 从而保证构造函数只能在内部使用
    private WaveTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * Scans the constants in order, so fromValue(3) returns Wave_high while 0 or 5 returns null.
     */
    public static WaveTypeEnum fromValue(int waveType) {
        for (WaveTypeEnum role : values()) {
            if (role.getValue() == waveType) {
                return role;
            }
        }
        return null;
    }
}
