/*
 * Mutable lower and upper edge of one frequency band, in the Hz units FftFactory divides by bin
 * width.
 */
package com.welrerio.welrerio_microphone.plugin;

class BandsInfo {
    double lowerFrequency; //low
    double upperFrequency; //up

    BandsInfo(double lowerFrequency, double upperFrequency) {
        this.lowerFrequency = lowerFrequency;
        this.upperFrequency = upperFrequency;
    }
}
