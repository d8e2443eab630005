/*
 * Android side of a Flutter audio player. It receives player calls from Dart through the
 * LedWifiMusicApi handlers and pushes events back through WifiFlutterMusicApi. setDataSource
 * creates one MediaPlayer lazily and reuses it, and play, pause, seek and release act on it. A
 * Visualizer on the player's audio session streams waveform levels and, optionally, FFT bytes.
 * Three register flags decide which events go out: state changes, a 500 ms position loop run by a
 * Handler, and visualizer data. Activity start and stop are forwarded only while audio is playing.
 */
package com.welrerio.welrerio_audio_player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonObject;
import com.welrerio.welrerio_audio_player.plugin.LedWifiMusicApiHandlers;
import com.welrerio.welrerio_audio_player.plugin.Messages;
import com.welrerio.welrerio_audio_player.plugin.Messages.AudioAppLifeStateMessage;
import com.welrerio.welrerio_audio_player.plugin.Messages.AudioPlayerStateMessage;
import com.welrerio.welrerio_audio_player.plugin.Messages.LedWifiMusicApi;
import com.welrerio.welrerio_audio_player.plugin.Messages.MediaDataSource;
import com.welrerio.welrerio_audio_player.plugin.Messages.MusicFFTData;
import com.welrerio.welrerio_audio_player.plugin.Messages.MusicPosition;
import com.welrerio.welrerio_audio_player.plugin.Messages.PlatformMusicsResponse;
import com.welrerio.welrerio_audio_player.plugin.Messages.Result;
import com.welrerio.welrerio_audio_player.plugin.Messages.SetDataResult;
import com.welrerio.welrerio_audio_player.plugin.Messages.VisualizerValue;
import com.welrerio.welrerio_audio_player.plugin.Messages.WifiFlutterMusicApi;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import java.util.ArrayList;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class WelrerioAudioPlayerPlugin implements FlutterPlugin, LedWifiMusicApi, ActivityAware, DefaultLifecycleObserver {
    private static final String TAG = "WelrerioAudioPlayerPlugin";

    /**
     * Kept only to add and remove this plugin as a lifecycle observer.
     */
    private Activity activity;

    private MediaPlayer mMediaPlayer;
    /**
     * Assigned only after a successful prepare, so it describes the last source that loaded. The
     * completion listener reads its url.
     */
    private MediaDataSource mDataSource;
    private Visualizer mVisualizer;

    private WifiFlutterMusicApi mFlutterMusicApi;
    /**
     * Holds the engine binding from onAttachedToEngine. Its application context serves content URI
     * reads and MediaStore queries.
     */
    private FlutterPluginBinding activityBinding;

    /**
     * Copied from each data source and applied when play builds the visualizer.
     */
    private boolean enableFft = false;
    /**
     * These three flags are set by the register calls from Dart and never cleared in this class.
     */
    private boolean isRegisterPosition = false;
    private boolean isRegisterVisualizer = false;
    private boolean isRegisterStateChanged = false;

    /**
     * Plugin registration.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        Log.d("TAG", "audio player onAttachedToEngine");
        activityBinding = binding;
        // Every outgoing event below goes through this instance. The handler setup routes incoming
        // Dart calls to this plugin.
        mFlutterMusicApi = new WifiFlutterMusicApi(binding.getBinaryMessenger());
        LedWifiMusicApiHandlers.setup(binding.getBinaryMessenger(), this);
    }

    // Message 4 reports the playback position and reschedules itself every 500 ms.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loop ends by itself once mMediaPlayer is null. Pause, completion and release
            // cancel a pending tick by removing message 4.
            if (msg.what == 4) {
                if (mMediaPlayer != null) {
                    mFlutterMusicApi.onMusicPositionUpdate(
                            createPositionResponse(mMediaPlayer.getCurrentPosition(),
                                    mMediaPlayer.getDuration()),
                            reply -> {
                            });
                    sendEmptyMessageDelayed(4, 500L);
                }
            }
        }
    };

    private void sendPositionImmediate() {
        // Dropping any queued tick first keeps a single loop running instead of starting a second
        // one beside it.
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessage(4);
    }

    private void sendServiceChanged(Messages.LifeState lifeState) {
        // Lifecycle changes are reported only while the player is actively playing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            AudioAppLifeStateMessage message = new AudioAppLifeStateMessage();
            message.setLifeState(lifeState);
            mFlutterMusicApi.onAppLifeChanged(message, reply -> {
            });
        }
    }

    private void sendStateChange(Messages.AudioState audioState, String url) {
        // State events are dropped until registerStateChangedListener has been called.
        if (isRegisterStateChanged) {
            AudioPlayerStateMessage message = new AudioPlayerStateMessage();
            message.setAudioState(audioState);
            message.setUrl(url);
            mFlutterMusicApi.onPlayerStateChanged(message, reply -> {
            });
        }
    }

    private void setVisualizer(int id, final boolean enableFft) {
        releaseVisualizer();
        Log.i(TAG, "setVisualizer enableFft: " + enableFft);
        mVisualizer = new Visualizer(id);
        // Uses the largest capture size the device supports.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            int lastValue = -1;

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fftdata, int samplingRate) {
                // FFT bytes are forwarded to Dart unchanged.
                MusicFFTData data = new MusicFFTData();
                data.setFft(fftdata);

                mFlutterMusicApi.onVisualizerFftChange(data, reply -> {

                });
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                // The first two waveform bytes are squared and summed, then masked to the low 8
                // bits and scaled to a percent. For example, bytes 3 and 4 give 9+16=25, which
                // becomes 9.
                int value = (waveform[0] * waveform[0] + waveform[1] * waveform[1]) & 0xff;
                int percent = (int) (value / 255.0f * 100.0f);
                // A capture is skipped when its value is within 10 of lastValue.
                if (Math.abs(value - lastValue) < 10) return;
                lastValue = percent;
                mFlutterMusicApi.onVisualizerChange(createVisualizerValue(percent), reply -> {
                });
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, enableFft);
    }

    private synchronized void releaseVisualizer() {
        if (mVisualizer != null) {
            // Clearing the listener before release stops further callbacks. The call does nothing
            // when no visualizer exists.
            mVisualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate() / 2, false, false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    private short[] toShorts(byte[] bArray) {
        short[] sArray = new short[bArray.length >> 1];
        for (int i = 0; i < sArray.length; i++) {
            // Pairs bytes little-endian, low byte first, into 16-bit samples, so 0x34,0x12 gives
            // 0x1234. An odd trailing byte is dropped.
            sArray[i] = (short) (((bArray[i * 2] & 0xff) | (bArray[i * 2 + 1] & 0xff) << 8));
        }
        return sArray;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The handlers are unregistered first, so Dart calls stop arriving before the player is
        // torn down.
        LedWifiMusicApiHandlers.setup(binding.getBinaryMessenger(), null);
        release();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
        // Only LifecycleOwner activities deliver onStart and onStop here; other activities never
        // trigger onAppLifeChanged.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {

    }

    @Override
    public void onDetachedFromActivity() {
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(this);
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        sendServiceChanged(Messages.LifeState.start);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        sendServiceChanged(Messages.LifeState.stop);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void setDataSource(MediaDataSource dataSource, Result<SetDataResult> result) {
        // Taken from every data source, including one that then fails to load.
        enableFft = dataSource.getEnableFft();
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // The completion listener is attached only when a player is created, and only if state
            // events were already registered. Registering later adds no listener until release
            // forces a new player.
            if (isRegisterStateChanged) {
                mMediaPlayer.setOnCompletionListener(mp -> {
                    if (isRegisterPosition) {
                        mHandler.removeMessages(4);
                        // On completion the position loop stops, and a position of 0 with the full
                        // duration is sent.
                        mFlutterMusicApi.onMusicPositionUpdate(
                                createPositionResponse(0, mMediaPlayer.getDuration()),
                                reply -> {
                                });
                    }
                    sendStateChange(Messages.AudioState.complete, mDataSource.getUrl());
                });
            }
        } else {
            if (isRegisterVisualizer) {
                releaseVisualizer();
            }
            // reset returns the reused player to its idle state so a new source can be set.
            mMediaPlayer.reset();
        }
        try {
            Uri uri = Uri.parse(dataSource.getUrl());
            if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                ParcelFileDescriptor parcelFileDescriptor =
                        activityBinding.getApplicationContext().getContentResolver()
                                .openFileDescriptor(Uri.parse(dataSource.getUrl()), "r");
                mMediaPlayer.setDataSource(parcelFileDescriptor.getFileDescriptor());
            } else {
                mMediaPlayer.setDataSource(dataSource.getUrl());
            }
            // prepare is synchronous, so this blocks until the source is ready or throws.
            mMediaPlayer.prepare();
            SetDataResult setDataResult = createSetDataResult(true);
            mDataSource = dataSource;

            result.success(setDataResult);
        } catch (Exception e) {
            e.printStackTrace();
            SetDataResult setDataResult = createSetDataResult(false);
            result.success(setDataResult);
        }
    }

    @Override
    public void play() {
        // Needs a prior setDataSource, which creates mMediaPlayer. The play state is sent with an
        // empty url before playback starts.
        sendStateChange(Messages.AudioState.play, "");
        if (isRegisterVisualizer) {
            // A fresh visualizer is built on each play, because pause releases it.
            setVisualizer(mMediaPlayer.getAudioSessionId(), enableFft);
            mVisualizer.setEnabled(true);
        }
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
        if (isRegisterPosition) {
            // Sends the first position at once; the handler then repeats every 500 ms.
            sendPositionImmediate();
        }
    }

    @Override
    public void pause() {
        // The visualizer is released even when the player is not playing. The position loop is
        // stopped only when playback was actually running.
        if (isRegisterVisualizer) {
            releaseVisualizer();
        }
        sendStateChange(Messages.AudioState.pause, "");
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (isRegisterPosition) {
                mHandler.removeMessages(4);
            }
        }
    }

    @Override
    public void release() {
        // Clearing all handler messages ends the position loop.
        mHandler.removeCallbacksAndMessages(null);

        releaseVisualizer();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Sent after the player is gone, provided state events are registered.
        sendStateChange(Messages.AudioState.release, "");
    }

    @Override
    public MusicPosition getCurrentPosition() {

        return createPositionResponse(mMediaPlayer.getCurrentPosition(),
                mMediaPlayer.getDuration());
    }

    @Override
    public void seekTo(MusicPosition position) {
        // The position is converted through its string form to int milliseconds. A value outside
        // the int range makes parseInt throw.
        mMediaPlayer.seekTo(Integer.parseInt(position.getPosition().toString()));
        if (isRegisterPosition) {
            sendPositionImmediate();
        }
    }

    @Override
    public void registerStateChangedListener() {
        // The register flags affect only later calls. For example, registering positions
        // mid-playback sends nothing until the next play or seek.
        isRegisterStateChanged = true;
    }

    @Override
    public void registerPositionListener() {
        isRegisterPosition = true;
    }

    @Override
    public void registerVisualizerListener() {
        isRegisterVisualizer = true;
    }

    @Override
    public void getMusics(Result<PlatformMusicsResponse> result) {
        ArrayList<Music> musicData = MusicDataManager.getMusicData(activityBinding.getApplicationContext());
        ArrayList<Object> list = new ArrayList<>();
        for (Music music : musicData) {
            // Zero-duration tracks are skipped. Each remaining track becomes a JSON string with
            // singer, url, name and duration in milliseconds.
            if (music.getTime() == 0) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("singer", music.getSinger());
            json.addProperty("url", music.getUrl());
            json.addProperty("name", music.getName());
            json.addProperty("duration", music.getTime());
            list.add(json.toString());
        }
        PlatformMusicsResponse platformMusicsResponse = new PlatformMusicsResponse();
        platformMusicsResponse.setMusicsJson(list);

        result.success(platformMusicsResponse);
    }

    private static MusicPosition createPositionResponse(long position, long duration) {
        MusicPosition musicPosition = new MusicPosition();
        musicPosition.setPosition(position);
        musicPosition.setDuration(duration);
        return musicPosition;
    }

    private static SetDataResult createSetDataResult(boolean success) {
        SetDataResult setDataResult = new SetDataResult();
        setDataResult.setIsSuccess(success);
        return setDataResult;
    }

    private static VisualizerValue createVisualizerValue(int value) {
        VisualizerValue visualizerValue = new VisualizerValue();
        visualizerValue.setValue((long) value);
        return visualizerValue;
    }
}
