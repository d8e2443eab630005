/*
 * Plays music for the Flutter music page with MediaPlayer and streams playback state back through
 * ZGWifiFlutterMusicApi. Flutter calls setDataSource first; play, pause, seekTo,
 * getCurrentPosition and the listener registrations use mMediaPlayer without checking it for null.
 * Two flags record whether position ticks and visualizer levels were requested, and play, pause
 * and seekTo start or stop those feeds to match. Play and pause also switch the current
 * connection's music mode. Lifecycle callbacks hand playback to MusicService while the app is
 * stopped and stop that service when the app returns.
 */
package com.welrerio.wifi.flutter.plugin.control_pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonObject;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;
import com.welrerio.wifi.Record.MusicService;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGLedWifiMusicApiSetup;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.Result;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGCompletionData;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGLedWifiMusicApi;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGMediaDataSource;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGMusicPosition;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGPlatformMusicsResponse;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGSetDataResult;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGVisualizerValue;
import com.welrerio.wifi.flutter.plugin.control_pages.generate.ZGMusicMessages.ZGWifiFlutterMusicApi;

import java.util.ArrayList;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import app.music.MusicLibrary;

public class FlutterAudioPlayer implements FlutterPlugin, ZGLedWifiMusicApi, DefaultLifecycleObserver {
    private static final String TAG = "FlutterAudioPlayer";
    /**
     * A new visualizer is built on each play once one has been registered, and it is released on
     * pause.
     */
    private Visualizer mVisualizer;
    private MediaPlayer mMediaPlayer;
    private ZGWifiFlutterMusicApi mFlutterMusicApi;
    /**
     * The last source that prepared successfully; the completion event reports its URL.
     */
    private ZGMediaDataSource mDataSource;

    /**
     * Both flags are only ever set to true, so once a feed is requested it stays on for this
     * object's life.
     */
    private boolean isRegisterPosition = false;
    private boolean isRegisterVisualizer = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Position tick: report the playback position, then repeat every 500 ms
                case 4:
                    // The tick loop ends by itself once release has set the player to null.
                    if (mMediaPlayer != null) {
                        mFlutterMusicApi.onMusicPositionUpdate(createPositionResponse(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration()), result -> {
                        });

                        sendEmptyMessageDelayed(4, 500);
                    }
                    break;
            }
        }
    };

    /**
     * Position and duration are passed through in the milliseconds MediaPlayer reports.
     */
    private static ZGMusicPosition createPositionResponse(long position, long duration) {
        ZGMusicPosition positionResponse = new ZGMusicPosition();
        positionResponse.setPosition(position);
        positionResponse.setDuration(duration);
        return positionResponse;
    }

    private static ZGSetDataResult createSetDataResult(boolean isSuccess) {
        ZGSetDataResult setDataResult = new ZGSetDataResult();
        setDataResult.setIsSuccess(isSuccess);
        return setDataResult;
    }

    private static ZGVisualizerValue createVisualizerValue(int value) {
        ZGVisualizerValue visualizerValue = new ZGVisualizerValue();
        visualizerValue.setValue((long) value);
        return visualizerValue;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mFlutterMusicApi = new ZGWifiFlutterMusicApi(binding.getBinaryMessenger());

        ZGLedWifiMusicApiSetup.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        release();
    }

    @Override
    public void setDataSource(ZGMediaDataSource mediaDataSource, Result<ZGSetDataResult> result) {
        // Reusing the player needs reset to return it to the idle state before a new source can be
        // set. The visualizer is released first because it is tied to the old audio session.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            if (isRegisterVisualizer) {
                releaseVisualizer();
            }
            mMediaPlayer.reset();
        }
        try {
            Uri parse = Uri.parse(mediaDataSource.getUrl());
            if (parse.getScheme() != null && parse.getScheme().equals("content")) {
                ParcelFileDescriptor fileDescriptor = App.getInstance().getContentResolver().openFileDescriptor(Uri.parse(mediaDataSource.getUrl()), "r");
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor());
            } else {
                mMediaPlayer.setDataSource(mediaDataSource.getUrl());
            }
            // prepare is synchronous, so the calling thread waits until the source is ready.
            mMediaPlayer.prepare();
            mDataSource = mediaDataSource;
            result.success(createSetDataResult(true));
        } catch (Exception e) {
            e.printStackTrace();
            result.success(createSetDataResult(false));
        }
    }

    @Override
    public void getMusics(Result<ZGPlatformMusicsResponse> result) {
        App instance = App.getInstance();
        ArrayList<Music> music = MusicLibrary.queryLocalMusic(instance);
        ArrayList<String> list = new ArrayList<>();
        for (Music m :
                music) {
            // Tracks with zero duration are skipped. Each remaining track becomes one JSON string
            // with singer, url, name and duration.
            if (m.getTime() == 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("singer", m.getSinger());
            item.addProperty("url", m.getUrl());
            item.addProperty("name", m.getName());
            item.addProperty("duration", m.getTime());
            list.add(item.toString());
        }
        ZGPlatformMusicsResponse response = new ZGPlatformMusicsResponse();
        response.setMusicsJson(list);
        result.success(response);
    }

    @Override
    public void play() {

        ConnectionManager.getCurrent().changeMusicMode(true);


        // The visualizer is rebuilt here because pause released it.
        if (isRegisterVisualizer) {
            registerVisualizerListener();
            mVisualizer.setEnabled(true);
        }


        // A second play while already playing does not restart the track.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }


        // The immediate tick also starts the repeating 500 ms loop.
        if (isRegisterPosition) {
            sendPositionImmediate();
        }
    }

    @Override
    public void pause() {

        if (isRegisterVisualizer) {
            releaseVisualizer();
        }

        ConnectionManager.getCurrent().changeMusicMode(false);


        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();


            // The tick loop is only cancelled when the player was actually playing.
            if (isRegisterPosition) {
                mHandler.removeMessages(4);
            }
        }
    }

    @Override
    public void seekTo(ZGMusicPosition position) {
        // The position passes through its string form to an int; a value beyond int range throws
        // NumberFormatException.
        mMediaPlayer.seekTo(Integer.parseInt(position.getPosition().toString()));
        if (isRegisterPosition) {
            sendPositionImmediate();
        }
    }

    @Override
    public void release() {
        // Pending ticks are removed before the player is released, so no tick touches a released
        // player.
        mHandler.removeCallbacksAndMessages(null);
        releaseVisualizer();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        ConnectionManager.getCurrent().changeMusicMode(false);
    }

    @Override
    public void registerPositionListener() {
        isRegisterPosition = true;
        // If nothing is playing yet, the loop starts on the next play or seekTo.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public ZGMusicPosition getCurrentPosition() {
        return createPositionResponse(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
    }

    @Override
    public void registerOnCompletionListener() {
        // On completion, the tick loop stops, a position of 0 is sent so the UI rewinds, and then
        // the completion event is sent with the source URL.
        mMediaPlayer.setOnCompletionListener(mp -> {
            ZGCompletionData data = new ZGCompletionData();
            data.setUrl(mDataSource.getUrl());
            if (isRegisterPosition) {
                mHandler.removeMessages(4);
                mFlutterMusicApi.onMusicPositionUpdate(createPositionResponse(0, mMediaPlayer.getDuration()), result -> {

                });
            }
            mFlutterMusicApi.onCompletion(data, result -> {
            });
        });
    }

    @Override
    synchronized public void registerVisualizerListener() {
        // Releasing first keeps at most one visualizer alive for the session.
        releaseVisualizer();
        mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());

        // Uses the largest capture size in the supported range.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            int lastValue = -1;

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // The level comes from the first two waveform bytes: their squares are summed and
                // masked to 0..255. For example, bytes 3 and 4 give 9 + 16 = 25, and _v = 25 / 255
                // * 100 = 9.
                int volume = ((bytes[0] * bytes[0]) + (bytes[1] * bytes[1])) & 0xff;

                int _v = (int) (((float) volume / 255.0f) * 100);

                // The raw 0..255 volume is compared with lastValue, which holds the previous
                // scaled value. With lastValue 9, a next volume of 15 differs by 6 and is dropped.
                int progress = Math.abs(volume - lastValue);
                if (progress < 10) return;

                Log.i(TAG, "onWaveFormDataCapture: " + _v);
                lastValue = _v;
                mFlutterMusicApi.onVisualizerChange(createVisualizerValue(_v), result -> {
                });

            }


            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);

        // Lets play rebuild the visualizer after pause has released it.
        isRegisterVisualizer = true;
    }

    /**
     * Synchronized together with registerVisualizerListener so that teardown and creation cannot
     * interleave. The listener is detached before release.
     */
    synchronized private void releaseVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate() / 2, false, false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    /**
     * Removing the pending tick first keeps two tick loops from running at once.
     */
    private void sendPositionImmediate() {
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessage(4);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {

        // Returning to the foreground stops the background music service.
        App.getInstance().stopService(new Intent(App.getInstance(), MusicService.class));
    }

    @Override
    public void onStop(LifecycleOwner owner) {

        // Leaving the foreground while playing starts MusicService with a flag that marks it as
        // started from Flutter.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            Intent intent = new Intent(App.getInstance(), MusicService.class);
            intent.putExtra("INTENT_FLAG_KEY", "INTENT_START_FLUTTER");
            App.getInstance().startService(intent);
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

        App.getInstance().stopService(new Intent(App.getInstance(), MusicService.class));
    }
}
