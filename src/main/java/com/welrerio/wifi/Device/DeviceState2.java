/*
 * Holds a raw status frame; createForType wraps it in a switch or lamp view by type code, and
 * updateFromBytes reads the header fields both views share.
 */
package com.welrerio.wifi.Device;

public class DeviceState2 extends DeviceState {
    public DeviceState2(StateDataFromType stateDataFromType1) {
        super(stateDataFromType1);
    }

    public static DeviceState2 createForType(int i, DeviceState2 deviceState2) {
        // Switch and socket types use the switch layout, all other types the lamp layout
        int stateKind = 147;
        if (!(i == 151 || i == 25 || i == 11 || i == 147 || i == 148 || i == 149 || i == 150)) {
            stateKind = 150;
        }
        if (stateKind == 150) {
            return DeviceState2StandardLamp.fromState(deviceState2);
        }
        return DeviceState2Switch.fromState(deviceState2);
    }

    public void updateFromBytes(byte[] data) {
        setRawData(data);
        // Masking keeps only data[4]: with data[3]=1 and data[4]=0x25 the index is 37.
        int i = ((data[3] << 8) | data[4]) & 255;
        setEffectIndex(i);
        // A zero index skips bytes 5 and 6, and this method only ever sets the on flag, never
        // clears it.
        if (getEffectIndex() != 0) {
            if (data[6] == 35) {
                setOn(true);
            }
            setEffectSpeed(data[5] & 255);
        }
    }
}
