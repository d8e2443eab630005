/*
 * Reduces a PCM byte buffer to a short list of normalized spectrum values. makeFftData converts
 * the bytes to samples, runs the FFT, and applies A-weighting per bin. It then takes the peak of
 * each of 40 log-spaced bands between 100 and 18000 Hz, blurs neighbouring bands, and smooths
 * against the previous frame. Last, it scales the values to 0..1 and keeps the 20 largest.
 * spectrumBuffer carries state from one call to the next, so frames must be fed in order and one
 * instance should serve one stream.
 */
package com.welrerio.welrerio_microphone.plugin;

import com.welrerio.welrerio_microphone.plugin.utils.ByteUtils;
import util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class FftFactory {
    /**
     * Builds the weight table and band list once, so they depend only on the field defaults.
     */
    FftFactory() {
        comminit();
    }


    // 振动频谱发生器模式 默认 Original
    public enum Level {
        Original,
        Music,
        People,
        Maximal,
    }

    private Level level = Level.Original; // initial mode

    private double spectrumSmooth = 0.5; // initial spectrumSmooth when in Original mode
    private int frequencyBands = 40; // initial bands
    private double amplitudeLevel = 5.0; // initial amplitudeLevel when in Original

    /**
     * One A-weighting gain per FFT bin. analyeFft indexes it by bin, so its input must have at
     * most 1024 entries.
     */
    private double aWeights []  ; // 1024
    private List<BandsInfo> bands ;
    /**
     * The previous frame's smoothed output per band. spectrumSmoothFft reads it and overwrites it
     * on every call.
     */
    private double spectrumBuffer []; // 40

    private void comminit() {
        aWeights = createFrequencyWeights();
        bands = new ArrayList<>();
        spectrumBuffer = new double[frequencyBands];
        double currentLowerFrequency = 100;
        // The exponent step is log2(180)/40 ≈ 0.1873, so each edge is about 1.1387 times the
        // previous one. The first band is 100–113.9 Hz, and after 40 steps the top edge reaches
        // 100 × 180 = 18000 Hz.
        double bandRatio = Math.log(180.0) / Math.log(2.0) / frequencyBands;
        BandsInfo bandInfo = new BandsInfo(currentLowerFrequency, 0);
        for(int i = 0; i < frequencyBands; i++) {
            double nextLowerFrequency = bandInfo.lowerFrequency * Math.pow(2.0, bandRatio) ;
            bandInfo.upperFrequency = i == frequencyBands ? 18000 : nextLowerFrequency;
            bands.add(new BandsInfo(bandInfo.lowerFrequency, bandInfo.upperFrequency));
            bandInfo.lowerFrequency = nextLowerFrequency;
            spectrumBuffer[i] = 0;
        }
    }


    /// 为了运行最小频谱，我们考虑使用相同能量的A加权频谱
    private double[] createFrequencyWeights() {
        double[] tmpWeighting = new double[1024];
        for(int i = 0; i < 1024; i++) //1024
        {
            // Bin i is taken to sit at i × 21.533203125 Hz, the same bin width that analyeFft
            // passes to findMaxAmplitude; the array holds f².
            tmpWeighting[i] = (i * 1.0 * 21.533203125);
            tmpWeighting[i] *= tmpWeighting[i];
        }

        double pow1  = Math.pow(12194.217, 2.0);
        double pow2  = Math.pow(20.598997, 2.0);
        double pow3  = Math.pow(107.65265, 2.0);
        double pow4  = Math.pow(737.86223, 2.0);

        double[] weighting1 = new double[1024];
        double[] weighting2 = new double[1024];
        double[] weighting3 = new double[1024];

        for (int i = 0; i < 1024; i++) {
            weighting1[i] = tmpWeighting[i] * pow1 * tmpWeighting[i];
            weighting2[i] = (tmpWeighting[i] + pow2) * Math.sqrt((tmpWeighting[i] + pow3) * (tmpWeighting[i] + pow4)) * (tmpWeighting[i] + pow1);
            // Standard A-weighting gain in linear form; 1.2589 is the standard's +2 dB offset. Bin
            // 0 (0 Hz) gets weight 0.
            weighting3[i] = 1.2589 * weighting1[i] / weighting2[i];
        }

        return weighting3;
    }

    /// 返回指定频段或其子频段内的最大振幅
    private double findMaxAmplitude(BandsInfo band, double [] fftSpectrum, double bandWidth) {
        int fftSize = fftSpectrum.length;
        // Band edges are rounded to bin indices, and the end is clamped to the last bin. Example:
        // 100/21.53 ≈ 4.64 and 113.9/21.53 ≈ 5.29 both round to 5, so the single-bin branch
        // returns bin 5.
        int startIndex = (int)Math.round(band.lowerFrequency /  bandWidth);
        int endIndex = (int)Math.min(
                Math.round(band.upperFrequency / bandWidth),
                fftSize - 1
        );
        double amplitude = 0;
        if(startIndex < fftSize && endIndex < fftSize)
        {
            if (endIndex - startIndex == 0) {
                return fftSpectrum[startIndex];
            } else {
                // The end bin is excluded here, and values at or below zero are never chosen
                // because amplitude starts at 0. A band that starts past the last bin yields 0.
                for (int i = startIndex; i < endIndex; i++) {
                    if(fftSpectrum[i] > amplitude) {
                        amplitude = fftSpectrum[i];
                    }
                }
            }
        }
        return amplitude;
    }

    /// 突出频谱各个频带的函数
    private double[] highlightWaveform(double[] spectrum) {
        double[] highlightedSpectrum = new double[spectrum.length];
        int bandCount = spectrum.length;
        int radius = 3;
        // A weighted 7-tap average whose weights sum to 17. A lone spike of 17 becomes 5 at its
        // own band and 3, 2, 1 at neighbours. A flat spectrum is unchanged.
        double[] kernel = new double[] {1, 2, 3, 5, 3, 2, 1};

        double kernelSum = 0;
        for (int i = 0; i < kernel.length; i++) {
            kernelSum += kernel[i];
        }
        // The first and last three bands lack a full window and are copied through unchanged.
        for(int i = 0; i < radius; i++){
            highlightedSpectrum[i] = spectrum[i];
        }
        for(int i = radius; i <bandCount - radius; i++) {
            int firstIndex = i - radius;
            int halfLength = radius + 1;
            int length = halfLength + radius;
            if (length > kernel.length){
                length = kernel.length;
            }
            double newAmplitude = 0;
            for (int j = 0; j < length; j++) {
                newAmplitude += spectrum[firstIndex] * kernel[j];
                firstIndex ++;
            }
            newAmplitude /= kernelSum;
            highlightedSpectrum[i] = newAmplitude;
        }
        for(int i = bandCount - radius; i < bandCount; i++) {
            highlightedSpectrum[i] = spectrum[i];
        }
        return highlightedSpectrum;
    }


    /// 获得fftSpectrum的最大值
    private double maxValue (double[] fftSpectrum) {
        double maxValue = 0;
        for(int i = 0; i < fftSpectrum.length; i++) {
            if(fftSpectrum[i] > maxValue)
            {
                maxValue = fftSpectrum[i];
            }
        }
        return maxValue;
    }

    //用list对象来实现
    private int minIndex (List fftList) {
        int minIndex = 0;
        // Only values below 1 count, and ties keep the earliest index. If no value is below 1,
        // index 0 is removed.
        float minValue = 1;
        for(int i = 0; i < fftList.size(); i++){
            Float arrayI = (Float) fftList.get(i);
            if(arrayI < minValue) {
                minValue = arrayI;
                minIndex = i;
            }
        }
        return minIndex;
    }


    /// 参数：频谱
    /// 返回：带有频率数据，频率，的频率数据
    private List newFftData(double[] spectrum) {
        List fftList = new ArrayList();

        double maxValue = maxValue(spectrum);

        for (int i = 0; i < spectrum.length; i++) {
            // The scale is at least 255, so a quiet frame is not stretched to full range; a frame
            // peaking at 510 is scaled against 510.
            float tmp = 255;
            if (maxValue > 255) tmp = (float)maxValue;
            float value = ColorUtils.mapRange(0.0f, tmp, 0.0f, 1.0f, (float)spectrum[i]);
            fftList.add(value);
        }

        // remove all small band
        // 只保留最大的20个点
        while (fftList.size() > 20) {
            // Removing the smallest entry one at a time leaves the 20 largest in their original
            // band order.
            fftList.remove(minIndex(fftList));
        }

        return fftList;
    }

    /// 频谱光滑
    private double[]  spectrumSmoothFft(double[] spectrum) {
        double[] fftSpectrum = new double[frequencyBands];

        for(int i = 0; i < frequencyBands; i++) {
            fftSpectrum[i] = (spectrumBuffer[i] * spectrumSmooth +
                    spectrum[i] * (1 - spectrumSmooth));
            // Equal-weight blend with the last frame, e.g. previous 10 and new 30 give 20.
            // Negative and NaN results are forced to 0 before being stored.
            if(!(fftSpectrum[i] > 0))
            {
                fftSpectrum[i] = 0;
            }//nan is not > 0
            spectrumBuffer[i] = fftSpectrum[i];
        }
        return fftSpectrum;
    }

    // 参数是fft傅立叶变换
    // 返回频谱
    public double[] analyeFft(double[] fft) {
        //the length of aWeights == packetSize

        double[] weightedFftSpectrum = new double[fft.length];
        for (int i = 0; i < fft.length; i++) {
            weightedFftSpectrum[i] = fft[i] * aWeights[i];
        }
        double[] fftSpectrum = new double[frequencyBands];
        for (int i = 0; i < frequencyBands; i++) {
            // 21.533203125 is the Hz width per bin; each band peak is multiplied by amplitudeLevel
            // (5.0).
            fftSpectrum[i] = findMaxAmplitude(bands.get(i), weightedFftSpectrum, 21.533203125) * amplitudeLevel;
        }
        return fftSpectrum;
    }

    public List makeFftData(byte[] bytes){
        // Frames shorter than 1024 bytes produce null instead of a list, so callers must handle
        // null.
        if (bytes.length < 1024) { return null;}

        short[] shorts = ByteUtils.toShorts(bytes);
        double[] hardDouble = ByteUtils.toHardDouble(shorts);

        // 根据原始数据构建频谱
        double[] spectrum = FFT.fft(hardDouble, 0);

        // 增幅, 默认 5.0
        // band 40

        // 分析频谱得到频率数据
        double[] bands = analyeFft(spectrum);
        // 突出频谱的各个频带
        double[] waveform = highlightWaveform(bands);
        // 频谱光滑, 默认 0.5
        double[] fftSpectrum = spectrumSmoothFft(waveform);

        // The result holds Float values in 0..1, at most 20 of them.
        List fftData = newFftData(fftSpectrum);

        return fftData;
    }
}
