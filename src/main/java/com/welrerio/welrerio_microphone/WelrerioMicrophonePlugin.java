/*
 * Turns microphone frames into per-frame brightness and spectrum messages for Flutter, and relays
 * recording and app-lifecycle state. Engine attach creates the outgoing WifiFlutterMicApi and
 * registers this object with LedWifiMicApiSetup as the incoming handler. start or
 * startForOriginFft restarts MicrophoneInput, which calls back processAudioFrame for each frame.
 * That method works out a 0–100 light value from the frame's loudness and posts one of two message
 * shapes to the main thread. stop clears any queued posts and sends an empty frame with light 0.
 */
package com.welrerio.welrerio_microphone;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.welrerio.welrerio_microphone.plugin.LedWifiMicApiSetup;
import com.welrerio.welrerio_microphone.plugin.Messages;
import com.welrerio.welrerio_microphone.plugin.MicrophoneInput;
import util.ColorUtils;

import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * 本地的麦克风信息
 */
public class WelrerioMicrophonePlugin implements FlutterPlugin, Messages.LedWifiMicApi, MicrophoneInput.MicrophoneInputListener, ActivityAware, DefaultLifecycleObserver {
    private static final String TAG = "FlutterMicPlugin";
    private FlutterPlugin.FlutterPluginBinding mBinding;

    private Activity activity;

    // waveform start
    MicrophoneInput microphoneInput;
    /**
     * Bound to the main looper: processAudioFrame only posts Flutter sends through it, and stop
     * and engine detach clear every pending post here.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private Messages.WifiFlutterMicApi flutterMicApi;

    /**
     * Read inside the posted task, not when the frame arrives, so a mode switch also changes
     * frames that are already queued.
     */
    private boolean needOriginFft = false;

    // waveform end
    int sensitivityRate; // 0  ~ 100 放大率
    /**
     * Bounds in the scaled level units from processAudioFrame, not raw decibels; every computed
     * level is clamped into [-0.3, 1.2].
     */
    static final float Default_MinLevel = -0.3f; //录音最小分贝
    static final float Default_MaxLevel = 1.2f; //录音最大分贝

    /**
     * Deliberately inverted (min holds the top bound, max the bottom) so the first frame's level
     * replaces both; setSensitivityRate restores this state.
     */
    float _minLevel = Default_MaxLevel;
    float _maxLevel = Default_MinLevel;

    public WelrerioMicrophonePlugin() {
        // The plugin is the listener, so every captured frame comes back through
        // processAudioFrame.
        microphoneInput = new MicrophoneInput(this);
    }

    /*******************************************************
     * ACTIVITY
     ******************************************************/
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Only activities that expose a Lifecycle are observed; with any other activity, onStart
        // and onStop never fire.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            lifecycle.addObserver(this);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            lifecycle.removeObserver(this);
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        this.mBinding = binding;
        // 这里同时提供了Flutter调Native和Native调Flutter的接口
        flutterMicApi = new Messages.WifiFlutterMicApi(binding.getBinaryMessenger());

        // Registers this instance on the same messenger as the handler for Flutter-to-native
        // calls.
        LedWifiMicApiSetup.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Pending posts are dropped before release so that no queued frame reaches Flutter after
        // detach.
        handler.removeCallbacksAndMessages(null);
        microphoneInput.release();
    }

    // 真正开始录制
    private void startRecord() {
        // Stopping a running recorder first makes a second start a restart. The start state goes
        // to Flutter before capture begins.
        if (microphoneInput.isRunning()) {
            microphoneInput.stop();
        }
        sendStateChange(Messages.PlayerState.start);
        microphoneInput.start();
    }

    @Override
    public void start() {
        needOriginFft = false;

        startRecord();
    }


    @Override
    public void startForOriginFft() {
        needOriginFft = true;

        startRecord();
    }

    @Override
    public void setSensitivityRate(@NonNull Messages.SensitivityRate rate) {
        _minLevel = Default_MaxLevel;
        _maxLevel = Default_MinLevel;
        // The value is parsed from its string form, so a non-integer throws NumberFormatException.
        // Resetting the min/max makes the light scale relearn its range under the new gain.
        sensitivityRate = Integer.parseInt(rate.getValue().toString());
    }

    /**
     * AUDIO PROCESSOR
     *
     * @param bytes byte[]
     */

    private short[] toShorts(byte[] bytes) {
        // Each pair of bytes becomes one little-endian sample, and an odd trailing byte is
        // ignored. For example {0x34, 0x12} gives 0x1234.
        short[] out = new short[bytes.length >> 1];
        // 小端序
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) (((bytes[2 * i + 1] & 0xFF) << 8) | (bytes[2 * i] & 0xFF));
        }
        return out;
    }

    // 更新数据到flutter端
    @Override
    public void processAudioFrame(@NonNull byte[] bytes, @NonNull List fftList) {
        short[] shorts = toShorts(bytes); // 转换为 -32768 到 32768 的最终音频数据

        // 计算原始音频的均方根
        double rms = 0.0;
        // Maps each sample linearly onto 0..255: -32768 gives 0, 0 gives 127 and 32767 gives 255.
        // The values are kept as unsigned bits in signed bytes, so 255 reads back in Java as -1.
        byte[] converied = new byte[shorts.length]; // 0 ~ 255 数据

        for (int i = 0; i < shorts.length; i ++) {
            // The product is done in int, which cannot overflow because 32768² is 2³⁰.
            rms += shorts[i] * shorts[i];
            converied[i] = (byte) (((shorts[i] + 32768) / 65535f) * 255);
        }
        rms = Math.sqrt(rms / shorts.length);

        // 调整音量
        double refValue = 4.5; // 传入mic后，声音大小平均值，取4.5作为参考值
        // 放大率 0  ~ 100
        int val = 90 - sensitivityRate;
        // Worked example: sensitivityRate 50 gives val 40, so the factor is 2500/10^4.5 × 10^-2 ≈
        // 7.906e-4. With rms 1000 that is 20·log10(0.7906) ≈ -2.04. A silent frame gives log10(0),
        // which is -Infinity, and is clamped to the minimum below.
        double rmsVal = 20 * Math.log10(2500 / Math.pow(10, refValue) * Math.pow(10, -val / 20.0) * rms);

        // -2.04 becomes (−2.04+10)/60 ≈ 0.133, and the result is then clamped to
        // [Default_MinLevel, Default_MaxLevel].
        float level = (float) ((rmsVal + 10) / 60);
        if (level < Default_MinLevel) {
            level = Default_MinLevel;
        } if (level > Default_MaxLevel) {
            level = Default_MaxLevel;
        }

        // A running min and max over all frames since the last reset. They only widen, so the
        // light is relative to the loudest and quietest frames heard so far.
        if (_minLevel > level) {
            _minLevel = level;
        }
        if (_maxLevel < level) {
            _maxLevel = level;
        }

        float count = ColorUtils.mapRange(_minLevel, _maxLevel, 0f, 1f, level);
        // Maps the level from the learned [min, max] range onto 0..1, and the result is scaled to
        // a whole 0–100 light.
        final int light = Math.round(count * 100);
        Log.i("mic", "light: "+ light);

        handler.post(() -> {
            if (needOriginFft) {
                Messages.MicIOSData data = new Messages.MicIOSData();
                // 数据
                for (int i = 0; i < fftList.size(); i++) {
                    // Entries must be Float going in. Each is replaced in place by a Double scaled
                    // by sensitivityRate/100, so 0.8 at rate 50 becomes 0.4.
                    Float value = (Float) fftList.get(i);
                    fftList.set(i, value * sensitivityRate / 100.0);
                }
                data.setFft(fftList);

                // 亮度
                data.setLight((long) light);

                flutterMicApi.onMicIOSDataUpdate(data, r -> {
                });
            } else {
                Messages.MicData data = new Messages.MicData();
                // 数据
                data.setFft(converied);

                // 亮度
                data.setLight((long) light);

                flutterMicApi.onMicDataUpdate(data, r -> {
                });
            }
        });
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Lifecycle events reach Flutter only while recording is running.
        if (microphoneInput.isRunning()) {
            sendServiceChanged(Messages.LifeState.start);
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        if (microphoneInput.isRunning()) {
            sendServiceChanged(Messages.LifeState.stop);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void stop() {
        // The state message comes first. Posts are cleared after the input stops so that frames
        // already queued are dropped, and the empty update then resets the Flutter view to no data
        // and light 0.
        sendStateChange(Messages.PlayerState.stop);

        microphoneInput.stop();
        handler.removeCallbacksAndMessages(null);

        Messages.MicData data = new Messages.MicData();
        // 数据
        data.setFft(new byte[]{});
        // 亮度
        data.setLight(0L);

        flutterMicApi.onMicDataUpdate(data, r -> {
        });
    }

    /**
     * 更新flutter端的播放状态
     *
     * @param state 状态
     */
    private void sendStateChange(Messages.PlayerState state) {
        Messages.PlayerStateMessage message = new Messages.PlayerStateMessage();
        message.setMicState(state);
        flutterMicApi.onMicStateChanged(message, r -> {
        });
    }

    // 更新state到flutter端
    private void sendServiceChanged(Messages.LifeState state) {
        Messages.AppLifeStateMessage message = new Messages.AppLifeStateMessage();
        message.setLifeState(state);
        flutterMicApi.onAppLifeChanged(message, r -> {
        });
    }

}
