/*
 * Holds the music screen's state as LiveData: track list, current track, palette colours, style
 * and play settings. Each is saved in AppPrefs under a key ending in the current user's id.
 * loadState reads everything on an io thread with postValue, then restoreLastPlayed picks the
 * current track on the main thread. Track stepping goes through pickRandomMusic according to
 * playModel, and list edits go through replaceMusicList, which saves the list and reselects a
 * track. Colour edits run async copy, modify, save and post steps, and musicTitle maps
 * currentMusic through buildTitle, which also saves the last played track.
 */
package app.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.util.AppPrefs;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Model.MusicStyle;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MusicViewModel extends ViewModel {

    /**
     * Palette used when nothing is saved or every saved colour is all zero.
     */
    public MusicColor[] defaultColors = new MusicColor[]{
            new MusicColor(255, 0, 0),
            new MusicColor(255, 165, 0),
            new MusicColor(0, 255, 0),
            new MusicColor(0, 127, 255),
            new MusicColor(0, 0, 255),
            new MusicColor(139, 0, 255),
            new MusicColor(255, 255, 0),
    };
    /**
     * True when replaceMusicList could not keep the previous track and fell back to the first one.
     */
    public boolean fallbackSelected = false;
    public MutableLiveData<ArrayList<Music>> musicList = new MutableLiveData<>();
    public MutableLiveData<List<MusicColor>> colorList = new MutableLiveData<>();
    public MutableLiveData<MusicStyle> musicStyle = new MutableLiveData<>();
    public MutableLiveData<Integer> playingIndex = new MutableLiveData<>();
    public MutableLiveData<Music> currentMusic = new MutableLiveData<>();
    public MutableLiveData<Integer> playMode = new MutableLiveData<>();
    /**
     * Repeat model: 2 picks a random track, 3 repeats the current one, other values step in order;
     * cycleRepeatMode rotates it.
     */
    public MutableLiveData<Integer> playModel = new MutableLiveData<>();
    public LiveData<String> musicTitle;
    private com.google.gson.Gson gson;

    // Play model 2 picks a random other track, 3 repeats the current one; any other model returns null
    private Music pickRandomMusic() {
        List<Music> list = musicList.getValue();
        // Unboxing requires playModel to hold a value, which loadState provides.
        int mode = playModel.getValue();
        int originIdx = list.indexOf(currentMusic.getValue());
        Random random = new Random();
        Music item;
        int idx = 0;
        switch (mode) {
            case 2:
                // With three or more tracks, a random roll that hits the current index is moved
                // aside. In the lower half or at the end it moves to idx-1 (or to 1 from index 0),
                // otherwise to idx+1; e.g. five tracks, current 3, roll 3 gives 4. Two tracks take
                // the other one; one track keeps index 0.
                if (list.size() > 2) {
                    idx = random.nextInt(list.size());
                    if (idx == originIdx) {
                        if (idx <= list.size() / 2 || idx == list.size() - 1) {
                            idx = idx != 0 ? idx - 1 : (idx + 1);
                        } else {
                            idx = idx + 1;
                        }
                    }
                } else if (list.size() > 1) {
                    idx = originIdx == 0 ? 1 : 0;
                }
                item = list.get(idx);
                break;
            case 3:
                // A current track missing from the list yields null, so callers fall back to
                // stepping in order.
                item = originIdx >= 0 ? list.get(originIdx) : null;
                break;
            default:
                return null;
        }
        return item;
    }

    public void playPrevious() {
        List<Music> list = musicList.getValue();
        if (list == null || list.isEmpty()) return;
        int originIdx = list.indexOf(currentMusic.getValue());
        Music item = pickRandomMusic();
        if (item == null) {
            // The first track, an unknown current track (index -1) or a single track wraps to the
            // last one; e.g. with four tracks, index 0 gives list[3] and index 2 gives list[1].
            int idx = originIdx <= 0 || list.size() == 1 ? list.size() : originIdx;
            item = list.get(idx - 1);
        }
        currentMusic.setValue(item);
    }

    public void playNext() {
        List<Music> list = musicList.getValue();
        if (list == null || list.isEmpty()) return;
        int originIdx = list.indexOf(currentMusic.getValue());
        Music item = pickRandomMusic();
        if (item == null) {
            // The last track, a single track or an unknown current track (-1 + 1) restarts at
            // index 0.
            int idx = originIdx == list.size() - 1 || list.size() == 1 ? 0 : originIdx + 1;
            item = list.get(idx);
        }
        currentMusic.setValue(item);
    }

    private interface EmitterTask<T> {
        void subscribe(ObservableEmitter<T> emitter);
    }

    /**
     * Runs the task on the io scheduler and delivers its events on the Android main thread;
     * nothing runs until subscribe is called.
     */
    private static <T> Observable<T> runAsync(EmitterTask<T> task) {
        return Observable.create(task::subscribe)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs on an io thread, so every value is published with postValue. Colours and tracks are
     * loaded only while unset, so lists already in memory are not overwritten.
     */
    private void loadSavedState(ObservableEmitter emitter) {

        if (colorList.getValue() == null) {
            String json = AppPrefs.getInstance().getString("SAVE_MUSICCOLOR_LIST" + ConnectionManager.getCurrent().getUserUniId(), null);
            List<MusicColor> list = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {
                list.addAll(this.gson.fromJson(json, new ColorListTypeToken(this).getType()));
                for (Iterator<MusicColor> iterator = list.iterator(); iterator.hasNext(); ) {
                    MusicColor color = iterator.next();
                    // Entries with every channel at zero are dropped; if none remain, the default
                    // palette is used.
                    if (color.red == 0 && color.green == 0 && color.blue == 0 && color.warm == 0) {
                        iterator.remove();
                    }
                }
                if (list.size() == 0) {
                    list.addAll(Arrays.asList(defaultColors));
                }
            } else {
                list.addAll(Arrays.asList(defaultColors));
            }
            colorList.postValue(list);
        }

        if (musicList.getValue() == null) {
            ArrayList<Music> list = new ArrayList<>();
            String json = AppPrefs.getInstance().getString("MusicUser=" + ConnectionManager.getCurrent().getUserUniId(),
                    null);
            if (!TextUtils.isEmpty(json)) {
                ArrayList<Music> tmp = this.gson.fromJson(json, new MusicListTypeToken(this).getType());
                for (Iterator<Music> iterator = tmp.iterator(); iterator.hasNext(); ) {
                    Music music = iterator.next();
                    // Tracks without a URL are dropped, since URLs are what the other methods
                    // match tracks by.
                    if (TextUtils.isEmpty(music.getUrl())) {
                        iterator.remove();
                    }
                }
                if (tmp.size() > 0) {
                    list.addAll(tmp);
                }
            }
            musicList.postValue(list);
        }

        // load music style
        String styleText = AppPrefs.getInstance().getString("SAVE_MUSIC_STYLE" + ConnectionManager.getCurrent().getUserUniId(), MusicStyle.DEFAULT.name());
        // valueOf requires the saved text to name a MusicStyle constant; with nothing saved it
        // reads DEFAULT.
        musicStyle.postValue(MusicStyle.valueOf(styleText));

        // load mode
        int mode = AppPrefs.getInstance().getInt("SAVE_MUSIC_MODE" + ConnectionManager.getCurrent().getUserUniId(), 0);
        playMode.postValue(mode);

        // load play model
        int model = AppPrefs.getInstance().getInt("SAVE_MUSIC_PLAY_MODEL" + ConnectionManager.getCurrent().getUserUniId(), 1);
        // Play model defaults to 1, which pickRandomMusic treats as in-order play.
        playModel.postValue(model);
        playingIndex.postValue(-1);
        // Completion lets loadState run restoreLastPlayed afterwards.
        emitter.onComplete();
    }

    /**
     * Selects the saved last-played track by URL. Unreadable JSON, a null list or no URL match
     * falls back to the first track when the list has one. With nothing saved, currentMusic is
     * left as it is.
     */
    private void restoreLastPlayed() {
        List<Music> list = musicList.getValue();
        String previewMusic = AppPrefs.getInstance().getString("SAVE_LAST_PLAY_MUSIC" + ConnectionManager.getCurrent().getUserUniId(), null);
        if (!TextUtils.isEmpty(previewMusic)) {
            try {
                Music pre = this.gson.fromJson(previewMusic, new MusicTypeToken(this).getType());
                boolean found = false;
                for (Music m: list) {
                    if (m.getUrl().equals(pre.getUrl())) {
                        currentMusic.setValue(m);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    throw new RuntimeException("music not in list");
                }
            } catch (Exception e) {
                if (list != null && !list.isEmpty()) {
                    currentMusic.setValue(list.get(0));
                }
            }
        }
    }

    /**
     * Copies the list before replacing the entry so observers get a new instance; colorList must
     * be set and index in range, or the copy or the set throws.
     */
    private void persistReplaceColor(int index, int red, int green, int blue, ObservableEmitter emitter) {
        List<MusicColor> origin = colorList.getValue();
        List<MusicColor> newColor = new ArrayList<>(origin);
        newColor.set(index, new MusicColor(red, green, blue));
        String json = this.gson.toJson(newColor);
        AppPrefs.getInstance().saveString("SAVE_MUSICCOLOR_LIST" +
                ConnectionManager.getCurrent().getUserUniId(), json);
        colorList.postValue(newColor);
    }

    /**
     * Appends to a copy of the palette (an empty one if unset), saves the copy as JSON and posts
     * it.
     */
    private void persistAddColor(MusicColor color, ObservableEmitter emitter) {
        List<MusicColor> origin = colorList.getValue();
        List<MusicColor> colors = origin != null && !origin.isEmpty() ? new ArrayList<>(origin) : new ArrayList<>();
        colors.add(color);
        String json = this.gson.toJson(colors);
        AppPrefs.getInstance().saveString("SAVE_MUSICCOLOR_LIST" +
                ConnectionManager.getCurrent().getUserUniId(), json);
        colorList.postValue(colors);
    }

    /**
     * Saves m as the last played track whenever the title recomputes, then builds a 1-based
     * position, e.g. the third of five tracks gives "3 of 5". No track or an empty list gives an
     * empty title.
     */
    private String buildTitle(Music m) {
        List<Music> list = musicList.getValue();
        if (m == null || list == null || list.isEmpty()) return "";
        String json = this.gson.toJson(m);
        AppPrefs.getInstance().saveString("SAVE_LAST_PLAY_MUSIC" +  ConnectionManager.getCurrent().getUserUniId(), json);
        return String.format("%d of %d", list.indexOf(m) + 1, list.size());
    }

    public void cycleRepeatMode() {
        int mode = playModel.getValue();
        // Cycles 1 → 2 → 3 → 1 and saves the result; a saved 0 steps to 1.
        if (mode == 3) {
            mode = 1;
        } else {
            mode++;
        }
        playModel.setValue(mode);
        AppPrefs.getInstance().saveInt("SAVE_MUSIC_PLAY_MODEL" + ConnectionManager.getCurrent().getUserUniId(), mode);
    }

    public MusicViewModel() {

        // gson is set before the mapping because buildTitle uses it.
        this.gson = new com.google.gson.Gson();

        musicTitle = Transformations.map(currentMusic, this::buildTitle);
    }

    public void updateColor(int i, int r, int g, int b) {
        runAsync(emitter -> persistReplaceColor(i, r, g, b, emitter)).subscribe();
    }

    public void clearUserMusic() {
        AppPrefs.getInstance().saveString("MusicUser=" + ConnectionManager.getCurrent().getUserUniId(), this.gson.toJson(new ArrayList<>()));
        musicList.setValue(new ArrayList<>());
        currentMusic.setValue(null);
    }

    public void deleteColor(MusicColor color) {
        runAsync(emitter -> persistRemoveColor(color, emitter)).subscribe();
    }

    /**
     * Removes the first entry equal to color by equals; with no match the unchanged copy is still
     * saved and posted.
     */
    private void persistRemoveColor(MusicColor color, ObservableEmitter emitter) {
        List<MusicColor> origin = colorList.getValue();
        List<MusicColor> colors = origin != null && !origin.isEmpty() ? new ArrayList<>(origin) : new ArrayList<>();
        colors.remove(color);
        String json = this.gson.toJson(colors);
        AppPrefs.getInstance().saveString("SAVE_MUSICCOLOR_LIST" +
                ConnectionManager.getCurrent().getUserUniId(), json);
        colorList.postValue(colors);
    }

    public void loadState() {
        runAsync(this::loadSavedState)
                .doOnComplete(this::restoreLastPlayed)
                .subscribe();
    }

    /**
     * Drops the first track whose URL matches (null-safe), then passes the rest to
     * replaceMusicList with no source, which replaces the whole list.
     */
    public void removeMusic(Music music) {
        ArrayList<Music> list = new ArrayList<>(musicList.getValue());
        for (Iterator<Music> it = list.iterator(); it.hasNext(); ) {
            Music m = it.next();
            if (Objects.equals(m.getUrl(), music.getUrl())) {
                it.remove();
                break;
            }
        }
        replaceMusicList(new ArrayList<>(list), null);
    }

    /**
     * With no source the whole list is replaced; PHONE also removes untagged tracks, and any other
     * source removes only its own tracks. incoming is then appended as is, without duplicate
     * checks.
     */
    public void replaceMusicList(ArrayList<Music> incoming, Music.SourceFrom from) {

        ArrayList<Music> existing = new ArrayList<>(musicList.getValue());
        if (from != null) {
            if (from == Music.SourceFrom.PHONE) {
                existing.removeIf(current -> (current.getSourceFrom() == null) || from.equals(current.getSourceFrom()));
            } else {
                existing.removeIf(current -> from.equals(current.getSourceFrom()));
            }
        } else {
            existing.clear();
        }
        existing.addAll(incoming);

        AppPrefs.getInstance().saveString("MusicUser=" + ConnectionManager.getCurrent().getUserUniId(),
                this.gson.toJson(existing));
        musicList.setValue(existing);
        if (!existing.isEmpty()) {

            // Keeps the previous track if a track with its URL survives, and the last such match
            // wins. Otherwise the first track is selected and fallbackSelected is set.
            Music original = currentMusic.getValue();
            Music founded = null;
            for (Music m : existing) {
                if (Objects.equals(m.getUrl(), original == null ? null : original.getUrl())) {
                    founded = m;
                }
            }
            if (founded == null) {
                this.fallbackSelected = true;
                currentMusic.setValue(existing.get(0));
            } else {
                this.fallbackSelected = false;
                currentMusic.setValue(founded);
            }
        } else {
            currentMusic.setValue(null);
        }
    }

    public void setPlayMode(int mode) {
        AppPrefs.getInstance().saveInt("SAVE_MUSIC_MODE" + ConnectionManager.getCurrent().getUserUniId(), mode);
        this.playMode.setValue(mode);
    }

    /**
     * style must name a MusicStyle constant; it is saved before valueOf converts it.
     */
    public void setMusicStyle(String style) {
        AppPrefs.getInstance().saveString("SAVE_MUSIC_STYLE" + ConnectionManager.getCurrent().getUserUniId(), style);
        musicStyle.setValue(MusicStyle.valueOf(style));
    }

    public void saveColor(MusicColor color) {
        runAsync(emitter -> persistAddColor(color, emitter)).subscribe();
    }

    /**
     * Removes from the caller's list s every track whose URL is already present, appends the rest
     * and replaces the whole list; duplicates within s itself are kept.
     */
    public void addMusic(ArrayList<Music> s) {
        ArrayList<Music> existing = new ArrayList<>(musicList.getValue());

        // Collects the existing URLs synchronously with blockingGet.
        List<String> urls = (List<String>) Observable.fromIterable(existing).map(Music::getUrl).toList().blockingGet();
        for (Iterator<Music> it = s.iterator(); it.hasNext(); ) {
            if(urls.contains(it.next().getUrl())) {
                it.remove();
            }
        }
        existing.addAll(s);
        replaceMusicList(existing, null);
    }
}
