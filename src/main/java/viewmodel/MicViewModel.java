/*
 * Holds the music mode and the colour palette as LiveData and writes every change to AppPrefs
 * under keys that end with the current user's id. loadData fills both values and must run before
 * any palette edit. Each edit copies the current list, changes the copy, saves it as JSON and then
 * publishes it. All methods use LiveData.setValue, so they must be called on the main thread.
 */
package viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;

/**
 * State of the phone-microphone music screen: the music mode (0 breathe, 1 gradual,
 * 2 transition, 3 strobe) and the colour palette, both kept per user in the preferences.
 */
public class MicViewModel extends AndroidViewModel {
    private static final String KEY_MODE = "SAVE_MIC_MODE";
    private static final String KEY_COLORS = "SAVE_MIC_COLOR_LIST";

    public final MutableLiveData<Integer> modeLiveData = new MutableLiveData<>(0);
    public final MutableLiveData<List<MusicColor>> colorsLiveData = new MutableLiveData<>();
    private final Gson gson = new Gson();

    public MicViewModel(@NonNull Application application) {
        super(application);
    }

    /** Reads the saved mode and palette; an empty or missing palette gives the default colours. */
    public void loadData() {
        // A key is the base name followed by the user id; with no current connection the suffix is
        // empty and all such sessions share one key.
        modeLiveData.setValue(AppPrefs.getInstance().getInt(KEY_MODE + userId(), 0));
        List<MusicColor> colors = new ArrayList<>();
        String json = AppPrefs.getInstance().getString(KEY_COLORS + userId(), null);
        if (!TextUtils.isEmpty(json)) {
            List<MusicColor> saved = gson.fromJson(json, new TypeToken<ArrayList<MusicColor>>() {
            }.getType());
            if (saved != null) {
                colors.addAll(saved);
            }
        }
        // An empty saved list counts as missing, so removing every colour and reloading brings
        // back the seven defaults.
        if (colors.isEmpty()) {
            colors.add(new MusicColor(255, 0, 0));
            colors.add(new MusicColor(255, 165, 0));
            colors.add(new MusicColor(0, 255, 0));
            colors.add(new MusicColor(0, 127, 255));
            colors.add(new MusicColor(0, 0, 255));
            colors.add(new MusicColor(139, 0, 255));
            colors.add(new MusicColor(255, 255, 0));
        }
        colorsLiveData.setValue(colors);
    }

    public void setMode(int mode) {
        AppPrefs.getInstance().saveInt(KEY_MODE + userId(), mode);
        modeLiveData.setValue(mode);
    }

    public void addColor(MusicColor color) {
        List<MusicColor> colors = copyColors();
        colors.add(color);
        saveColors(colors);
    }

    public void updateColor(int position, int red, int green, int blue) {
        List<MusicColor> colors = copyColors();
        // An index outside the list is ignored, and nothing is saved.
        if (position < 0 || position >= colors.size()) {
            return;
        }
        colors.set(position, new MusicColor(red, green, blue));
        saveColors(colors);
    }

    public void removeColor(MusicColor color) {
        List<MusicColor> colors = copyColors();
        // List.remove compares with equals and drops only the first match; nothing is saved when
        // no colour matches.
        if (colors.remove(color)) {
            saveColors(colors);
        }
    }

    private List<MusicColor> copyColors() {
        List<MusicColor> current = colorsLiveData.getValue();
        // The published list is never changed in place, so observers receive a new list object on
        // each edit.
        return current == null ? new ArrayList<>() : new ArrayList<>(current);
    }

    private void saveColors(List<MusicColor> colors) {
        AppPrefs.getInstance().saveString(KEY_COLORS + userId(), gson.toJson(colors));
        colorsLiveData.setValue(colors);
    }

    private static String userId() {
        ConnectionManager current = ConnectionManager.getCurrent();
        return current == null ? "" : String.valueOf(current.getUserUniId());
    }
}
