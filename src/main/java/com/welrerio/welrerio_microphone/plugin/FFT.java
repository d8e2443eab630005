/*
 * Turns a sample array into magnitudes by handing a power-of-two frame to the player package's FFT
 * and measuring each complex bin.
 */
package com.welrerio.welrerio_microphone.plugin;

/**
 * Magnitude spectrum of a block of samples.
 */
public class FFT {
    /**
     * FftFactory reads bins 21.533203125 Hz apart (44100 / 2048) through a 1024-entry weighting
     * table, so a frame holds at most 2048 samples.
     */
    private static final int MAX_FRAME = 2048;

    /**
     * Transforms the largest power-of-two frame (at most 2048 samples) starting at offset and
     * returns the magnitudes of its first half of bins, so 2048 samples give 1024 values. Fewer
     * than two samples give an empty spectrum.
     */
    public static double[] fft(double[] samples, int offset) {
        int available = samples.length - offset;
        int n = 1;
        // For example, 3000 samples after offset give n 2048 and 1500 give 1024; an offset past
        // the end makes available negative and leaves n at 1.
        while (n * 2 <= available && n * 2 <= MAX_FRAME) {
            n *= 2;
        }
        if (n < 2) {
            return new double[0];
        }
        double[] re = new double[n];
        double[] im = new double[n];
        System.arraycopy(samples, offset, re, 0, n);
        // re starts as the samples and im as zeros; both are read after the call as each bin's
        // real and imaginary parts.
        new com.welrerio.welrerio_audio_player.FFT(n).fft(re, im);
        double[] magnitudes = new double[n / 2];
        for (int i = 0; i < magnitudes.length; i++) {
            magnitudes[i] = Math.sqrt(re[i] * re[i] + im[i] * im[i]);
        }
        return magnitudes;
    }
}
