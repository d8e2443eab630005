/*
 * Turns microphone frames from AudioCapture into a loudness level and passes it, with the raw
 * samples, to a VolumeListener on the main thread. start replaces any running capture. Each
 * frame's RMS is converted to decibels through scale, shifted by offsetDb and divided by 60, then
 * carried through a main-looper Handler. setSensitivity rescales that decibel conversion.
 */
package com.welrerio.wifi.Record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class VolumeMeter {

    private AudioCapture capture;
    private double level;
    private double offsetDb = 10.0D;
    private double scale = 2500.0D / Math.pow(10.0D, 4.5D);
    private double smoothing = 0.0D;

    private int sensitivity=40;

    VolumeMeter.VolumeListener listener;

    VolumeMeter self = this;

    public VolumeMeter() {
        // scale = 2500 / 10^4.5 × 10^(-sensitivity/20), about 0.000791 at the default sensitivity
        // 40. setSensitivity(value) uses 90 - value, so value 50 reproduces the default and each
        // extra step adds 1 dB.
        scale = scale * Math.pow(10, -sensitivity / 20.0D);
    }

    public void setListener(VolumeMeter.VolumeListener listener) {
        this.listener = listener;
    }

    public void setSensitivity(int value) {
        sensitivity=90-value;
        scale = 2500.0D / Math.pow(10.0D, 4.5D);
        scale = scale * Math.pow(10, -sensitivity / 20.0D);
    }

    public void start() {
        stop();
        capture = new AudioCapture(new AudioCapture.AudioFrameListener() {
            @Override
            public void processAudioFrame(short[] tt) {
                double sum = 0;
                for (int i = 0; i < tt.length; ++i) {
                    sum += tt[i] * tt[i];
                }
                double rms = Math.sqrt( sum / tt.length );
                // smoothing is 0, so level is just this frame's RMS. At the default scale, RMS
                // 1000 gives 20·log10(0.791) ≈ -2.0 dB, so l ≈ (-2.0 + 10) / 60 ≈ 0.13. An
                // all-zero frame gives log10(0), negative infinity, which the int cast below turns
                // into Integer.MIN_VALUE.
                level = level * smoothing + (1.0 - smoothing) * rms;
                double db = 20.0D * Math.log10(scale * level);
                float l = (float)((db + offsetDb) / 60D);

                Message message = handler.obtainMessage(0);
                // 保留 4 位小数
                message.arg1 = (int)(l * 10000.0f);
                message.obj = tt;
                handler.sendMessage(message);
            }
        });
        capture.start2();
    }

    public void stop() {
        if (capture != null) {
            capture.stop();
            capture = null;
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            float level = (float) msg.arg1 / 10000.0f;

            short[] audioData = (short[]) msg.obj;

            if (listener != null) {
                listener.onVolume(self, level, audioData);
            }
        }
    };

    public interface VolumeListener
    {
        void onVolume(VolumeMeter paramVolumeMeter, float level, short[] audioData);
    }
}
