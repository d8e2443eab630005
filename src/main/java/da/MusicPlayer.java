/*
 * Wraps a MediaPlayer that plays one track at a time and drives the activity's colour from the
 * audio level. setMusic resets and synchronously prepares the player, then starts a shared 500 ms
 * progress timer. play attaches a Visualizer whose waveform callbacks turn the level into a
 * colour, picked either by effect mode or by music style. State changes and progress go to a
 * single PlaybackListener. release must come last, because it nulls the MediaPlayer.
 */
package da;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.welrerio.wifi.ActivityTabBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.MusicStyle;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import app.music.MusicLibrary;

import app.viewmodel.MusicViewModel;

import util.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

public class MusicPlayer {

    /**
     * The integer codes passed to PlaybackListener.onStateChange.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_INVALID = 3;
    private static final int STATE_PREPARE = 4;
    private static final int STATE_COMPLETE = 5;

    private ActivityTabBase activity;
    private Music currentMusic;
    private int effectMode;
    private boolean colorMode;
    private MediaPlayer mediaPlayer;
    private int[] colors;
    private Visualizer visualizer;
    /**
     * The last level that produced a colour. Newer levels within 10 of it are ignored.
     */
    private int lastLevel = 0;
    /**
     * Despite its name, this holds the last state passed to notifyState, and getCurrentLevel
     * returns it.
     */
    private int currentLevel;
    private boolean visualizerEnabled = true;
    private Disposable progressSubscription;
    private PlaybackListener listener;
    private MusicViewModel musicSession;

    /**
     * initPlayer must run before setMusic, because setMusic calls reset on the player.
     */
    public MusicPlayer(ActivityTabBase activity, MusicViewModel musicSession, Music music, boolean colorMode) {
        this.activity = activity;
        this.currentMusic = null;
        this.musicSession = musicSession;
        this.colorMode = colorMode;
        initPlayer();
        if (music != null)
            setMusic(music);
    }

    public MusicPlayer(ActivityTabBase activity, MusicViewModel musicSession, boolean colorMode) {
        this(activity, musicSession, null, colorMode);
    }

    private void notifyProgress(int now, int total) {
        if (listener != null)
            listener.onProgress(now, total);
    }

    private void notifyState(int state) {
        currentLevel = state;
        if (listener != null)
            listener.onStateChange(state);
    }

    private void startProgressTimer() {
        // Only one interval runs per player. It keeps ticking across track changes until release
        // disposes it.
        if (progressSubscription != null) return;
        progressSubscription = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProgressTick);
    }

    private void applyColor(int rgb) {
        int R = Color.red(rgb);
        int G = Color.green(rgb);
        int B = Color.blue(rgb);

        // colours with any channel at one of these values are not sent
        if (R == 221 || G == 221 || B == 221 || R == 204 || G == 204 || B == 204 || R == 187 || G == 187 || B == 187 || R == 153
                || G == 153 || B == 153 || R == 136 || G == 136 || B == 136 || R == 86 || G == 86 || B == 86) {
            return;
        }

        // With animation on, the original rgb is passed through with a delay of 20. Otherwise the
        // colour is rebuilt from its channels.
        if (activity != null) {
            if(activity.isAnimationEnabled()) {
                activity.setColorWithDelay(rgb, 20);
            } else {
                activity.setColor(Color.rgb(R, G, B));
            }

        }
    }

    private byte computeLevel(byte[] mMusicSpectrum) {
        if (mMusicSpectrum == null || mMusicSpectrum.length <= 2)
            return 0;
        // Only the first byte pair is used. For bytes 20 and 10, 400 + 100 = 500, and the byte
        // cast keeps the low 8 bits, which the caller reads as 244.
        int array_size = 1;
        int[] modelValue = new int[array_size];
        for (int i = 0; i < array_size; i++) {
            modelValue[i] = mMusicSpectrum[i * 2] * mMusicSpectrum[i * 2] + mMusicSpectrum[i * 2 + 1] * mMusicSpectrum[i * 2 + 1];
        }
        return (byte) modelValue[0];
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this::onPlaybackComplete);
    }

    private void initVisualizer() {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Uses the largest capture size and half the maximum capture rate, and requests waveform
        // data only, not FFT data.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                if (!visualizerEnabled)
                    return;

                int mLevel = computeLevel(bytes) & 0xFF;

                // Small jumps are skipped to avoid flicker. From a last level of 120, a new level
                // of 125 is ignored but 131 applies.
                if (Math.abs(lastLevel - mLevel) < 10)
                    return;

                lastLevel = mLevel;

                if(colorMode) {
                    applyEffectColor(lastLevel);
                } else {
                    applyStyleColor(lastLevel);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    private void onPlaybackComplete(MediaPlayer player) {
        notifyState(STATE_COMPLETE);
    }

    private void onProgressTick(Long tick) {
        notifyProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
    }

    private void applyStyleColor(int mLevel) {
        MusicStyle style = musicSession.musicStyle.getValue();
        // ROCK uses the same step mapping as applyEffectColor. CLASSICAL then squeezes brightness
        // into 0.2 to 0.8; for example, level 200 gives d = 0.784, which becomes 0.67.
        float d = (style == MusicStyle.ROCK ? (mLevel < 100 ? 0 : (mLevel < 150 ? 30 : mLevel)) : mLevel) / 255f;
        if (style == MusicStyle.CLASSICAL) {
            d = 0.6f * d + 0.2f;
        }

        int color = ColorUtils.applyBrightness(musicSession.playingIndex.getValue(), d);
        applyColor(color);
    }

    private void applyEffectColor(int level) {
        // Levels below 100 become 0 and levels 100 to 149 become 30 (d ≈ 0.12). So the d >= 0.4
        // checks below only pass for raw levels of 150 or more.
        level = level < 100 ? 0 : (level < 150 ? 30 : level);
        float d = level / 255f;
        // Modes 1 to 3 pick a random colour from the palette, so setColors must first have
        // supplied a non-empty list. Mode 3 uses the colour as is, while modes 1 and 2 dim it by
        // d.
        if (effectMode == 3) {
            if (d >= 0.4f) {
                int index = new Random().nextInt(colors.length);
                applyColor(colors[index]);
            }
        } else if (effectMode == 2) {
            if (d >= 0.4f) {
                int index = new Random().nextInt(colors.length);
                int rgb = ColorUtils.applyBrightness(colors[index], d);
                applyColor(rgb);
            }
        } else if (effectMode == 1) {
            if (d >= 0.4f) {
                int index = new Random().nextInt(colors.length);
                int rgb = ColorUtils.applyBrightness(colors[index], d);
                applyColor(rgb);
            }
        } else {
            // Any other mode tints the session's playingIndex value with the level on every
            // change, with no 0.4 cutoff.
            int color = ColorUtils.applyBrightness(musicSession.playingIndex.getValue(), d);
            Log.i("Music", "       " + d);
            applyColor(color);
        }
    }

    public void play() {

        // Created lazily because pause releases the visualizer, so each resume builds a new one on
        // the current audio session.
        if (visualizer == null)
            initVisualizer();
        visualizer.setEnabled(true);

        mediaPlayer.start();
        if (mediaPlayer.isPlaying())
            notifyState(STATE_PLAYING);
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void pause() {
        mediaPlayer.pause();
        if (visualizer != null) {
            visualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate() / 2, false, false);
            visualizer.release();
            visualizer = null;
        }
        // PAUSED is reported only if the player really stopped.
        if (!mediaPlayer.isPlaying())
            notifyState(STATE_PAUSED);
    }

    public void release() {
        // The timer is disposed before the player is nulled, so a later tick cannot read a
        // released player. After this call, no other method may be used.
        notifyState(STATE_IDLE);
        if (progressSubscription != null && !progressSubscription.isDisposed())
            progressSubscription.dispose();
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public void seekTo(int time) {
        mediaPlayer.seekTo(time);
    }

    /**
     * Copies only the RGB ints, so later changes to the list do not affect the palette.
     */
    public void setColors(List<MusicColor> colors) {
        this.colors = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            this.colors[i] = colors.get(i).getRGB();
        }
    }

    public void setVisualizerEnabled(boolean enabled) {
        visualizerEnabled = enabled;
    }

    public void setMusic(Music music) {

        // Returns early for the same URL, so a repeated call does not restart the current track.
        if (currentMusic != null && music != null && currentMusic.getUrl().equals(music.getUrl()))
            return;

        currentMusic = music;
        if (visualizer != null)
            visualizer.setEnabled(true);
        mediaPlayer.reset();

        notifyState(STATE_PREPARE);

        // A null track leaves the player reset and in PREPARE, with no data source.
        if (music == null)
            return;

        try {
            Uri u = Uri.parse(music.getUrl());
            // Content URIs are opened through the app's ContentResolver as a file descriptor.
            // Other strings are passed to MediaPlayer as a path or URL.
            if (u.getScheme() != null && u.getScheme().equals("content")) {
                ParcelFileDescriptor parcelFileDescriptor =
                        App.getInstance().getContentResolver().openFileDescriptor(Uri.parse(music.getUrl()), "r");
                mediaPlayer.setDataSource(parcelFileDescriptor.getFileDescriptor());
            } else {
                mediaPlayer.setDataSource(music.getUrl());
            }

            // prepare blocks until the source is ready, which is why the duration can be reported
            // straight after.
            mediaPlayer.prepare();

            notifyProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());

            startProgressTimer();
        } catch (Exception ex) {
            // On failure, the library is searched by name for a replacement entry. A match with
            // the same URL means the file itself is bad, so the track is marked invalid.
            Music music1 = MusicLibrary.findByName(music.getName(), activity);
            ArrayList<Music> musicList = MusicLibrary.loadUserMusic();

            if (music1 != null) {

                if (music1.getUrl() != null && music1.getUrl().equals(music.getUrl())) {
                    notifyState(STATE_INVALID);
                    return;
                }

                // The fixed entry is swapped into the user list and made the session's current
                // music. Without a match in the library, the track is dropped from the session.
                if (MusicLibrary.replaceByName(musicList, music1)) {
                    musicSession.replaceMusicList(musicList, null);
                    musicSession.currentMusic.setValue(music1);
                } else {
                    notifyState(STATE_INVALID);
                }
            } else {
                musicSession.removeMusic(music);
                notifyState(STATE_INVALID);
            }
        }
    }

    /**
     * 1, 2 and 3 select the palette effects in applyEffectColor; any other value follows
     * playingIndex.
     */
    public void setEffectMode(int mode) {
        effectMode = mode;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public interface PlaybackListener {
        void onStateChange(int state);

        void onProgress(int current, int total);
    }
}
