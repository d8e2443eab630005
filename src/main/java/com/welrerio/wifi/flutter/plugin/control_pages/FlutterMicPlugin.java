/*
 * Turns live microphone input into light levels for the Flutter mic page. AudioCapture delivers
 * PCM frames to processAudioFrame, which rescales the samples to bytes and works out a 0..100
 * level from their loudness, then posts both to Flutter on the main thread. start and stop switch
 * the connection's music mode and recording together. setSensitivityRate shifts the decibel
 * calculation and resets the adaptive range. Lifecycle callbacks move recording to
 * FlutterMicService while the app is stopped.
 */
package com.welrerio.wifi.flutter.plugin.control_pages;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Record.AudioCapture;
import com.welrerio.wifi.Record.FlutterMicService;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGLedWifiMicApiSetup;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMicMessages.ZGLedWifiMicApi;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMicMessages.ZGMicData;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMicMessages.ZGSensitivityRate;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMicMessages.ZGWifiFlutterMicApi;

import util.ColorUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterMicPlugin implements ZGLedWifiMicApi, FlutterPlugin, DefaultLifecycleObserver, AudioCapture.AudioFrameListener {

    private static final String TAG = "FlutterMicPlugin";
    /**
     * Posts frame results onto the main looper, where the Flutter channel calls are made.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    AudioCapture microphoneInput;
    private ZGWifiFlutterMicApi flutterMicApi;
    private FlutterPlugin.FlutterPluginBinding mBinding;

    int sensitivityRate;

    /**
     * _minLevel starts at the upper bound and _maxLevel at the lower bound, so the first frame
     * sets both. After that the range can only widen until it is reset.
     */
    static final float Default_MaxLevel = 1.2f;
    static final float Default_MinLevel = -0.3f;
    float _minLevel = Default_MaxLevel;
    float _maxLevel = Default_MinLevel;

    public FlutterMicPlugin() {
        microphoneInput = new AudioCapture(this);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mBinding = binding;

        flutterMicApi = new ZGWifiFlutterMicApi(binding.getBinaryMessenger());
        ZGLedWifiMicApiSetup.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Pending frame posts are dropped before capture is released and the service is stopped.
        handler.removeCallbacksAndMessages(null);
        microphoneInput.release();

        ConnectionManager current = ConnectionManager.getCurrent();
        if (current != null) {
            current.changeMusicMode(false);
        }
        mBinding.getApplicationContext().stopService(new Intent(mBinding.getApplicationContext(), FlutterMicService.class));
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {

        // Coming back to the foreground while recording stops the background mic service.
        if (microphoneInput.isRecording() == true) {

            mBinding.getApplicationContext().stopService(new Intent(mBinding.getApplicationContext(), FlutterMicService.class));
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {

        if (microphoneInput.isRecording() == true) {
            // Recording continues in FlutterMicService while the app is stopped.
            mBinding.getApplicationContext().startService(new Intent(mBinding.getApplicationContext(), FlutterMicService.class));
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    void printlnShortArray(short[] v) {
        StringBuilder sb = new StringBuilder();
        for (int i : v) {
            sb.append("" + i).append(" ");
        }
        Log.e(TAG, "printlnShortArray: " + sb.toString());
    }

    @Override
    public void processAudioFrame(short[] pcmSamples) {

        // Despite its name, this array holds each raw sample rescaled to a byte, not a spectrum.
        byte[] fftData = new byte[pcmSamples.length];


        double sum = 0;
        for (int i = 0; i < pcmSamples.length; i++) {
            short sample = pcmSamples[i];

            // The square of a 16-bit sample is at most 32768², which still fits in an int.
            sum += (sample * sample);

            // Map the signed 16-bit sample onto 0..255
            fftData[i] = (byte) (((float) (sample + 32768) / 65535) * 255);

        }


        double rms = Math.sqrt(sum / pcmSamples.length);


        // A higher sensitivityRate lowers the subtracted figure and raises the result. With rate
        // 40 and rms 1000, sensitivity is 50, so 0.079 × 10^-2.5 × 1000 ≈ 0.25, which gives about
        // -12 dB.
        double ref = 2500 / Math.pow(10, 4.5);
        int sensitivity = 90;
        sensitivity -= this.sensitivityRate;
        double dbFS = 20 * Math.log10(ref * Math.pow(10, -sensitivity / 20.0) * rms);

        // Scale the level and clamp it before normalizing against the observed range
        dbFS = (dbFS + 10) / 60;
        // The -12 dB example scales to (-12 + 10) / 60 ≈ -0.03; values outside -0.3..1.2 are
        // clamped to those bounds.
        if (dbFS < Default_MinLevel) dbFS = Default_MinLevel;
        if (dbFS > Default_MaxLevel) dbFS = Default_MaxLevel;

        // The running min and max widen to include this frame and act as the range for
        // normalizing.
        if (_minLevel > dbFS) _minLevel = (float) dbFS;
        if (_maxLevel < dbFS) _maxLevel = (float) dbFS;

        // The result of ColorUtils.mapRange over the observed range, times 100 and rounded,
        // becomes the light value.
        final int lv = Math.round(ColorUtils.mapRange(_minLevel, _maxLevel, 0, 1, (float) dbFS) * 100);

        handler.post(() -> {
            ZGMicData data = new ZGMicData();
            data.setFft(fftData);
            data.setLight((long) lv);
            flutterMicApi.onMicDataUpdate(data, result -> {

            });
        });

    }


    @Override
    public void setSensitivityRate(ZGSensitivityRate rate) {
        // Resetting the range makes the new sensitivity recalibrate from the next frame.
        _minLevel = Default_MaxLevel;
        _maxLevel = Default_MinLevel;
        sensitivityRate = Integer.parseInt(rate.getValue().toString());

    }


    @Override
    public void start() {
        // A capture that is already running is stopped so that start2 begins fresh.
        if (microphoneInput.isRecording()) {
            microphoneInput.stop();
        }
        ConnectionManager current = ConnectionManager.getCurrent();
        if (current != null) {
            current.changeMusicMode(true);
        }

        microphoneInput.start2();
    }

    @Override
    public void stop() {
        ConnectionManager current = ConnectionManager.getCurrent();
        if (current != null) {
            current.changeMusicMode(false);
        }
        microphoneInput.stop();
        // Removing queued posts keeps a late frame from arriving after the zero frame below.
        handler.removeCallbacksAndMessages(null);

        // An empty byte array and a light value of 0 tell Flutter that input has stopped.
        ZGMicData data = new ZGMicData();
        data.setFft(new byte[]{});
        data.setLight((long) 0);
        flutterMicApi.onMicDataUpdate(data, result -> {

        });
    }
}
