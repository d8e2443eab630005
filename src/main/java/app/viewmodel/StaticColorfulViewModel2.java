/*
 * Manages a list of StaticColorful presets saved under one shared prefs key, plus a selected
 * preset id. displayList is rebuilt as ColorfulSettings pairs of preset and selected flag whenever
 * the list or the selection changes. Edits change the list in place, set it again so the rebuild
 * runs, and save it. The constructor loads the list and sets mixedModes when SymphonyControl
 * devices report different modes; Factory passes the device list in.
 */
package app.viewmodel;

import device.SymphonyControl;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.util.AppPrefs;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.colorful.StaticColorful;
import com.welrerio.wifi.Model.colorful.ColorfulSettings;

import json.GsonHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaticColorfulViewModel2 extends ViewModel {

    private final MutableLiveData<String> selectedId = new MutableLiveData<>();
    public final MutableLiveData<StaticColorful> pickedColorful = new MutableLiveData<>();
    public final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    public final MutableLiveData<StaticColorful> editingColorful = new MutableLiveData<>();
    private final MutableLiveData<List<StaticColorful>> colorfulList = new MutableLiveData<>();
    public final MutableLiveData<Boolean> editVisible = new MediatorLiveData<>();
    public final MutableLiveData<Boolean> mixedModes = new MediatorLiveData<>();
    private List<BaseDeviceInfo> devices;
    /**
     * Holds one ColorfulSettings per preset, each marked by whether its id matches selectedId.
     */
    public final MediatorLiveData<List<ColorfulSettings>> displayList;

    /**
     * On first run the default list is created and saved right away, so later loads read it back.
     */
    private void loadColorfulList() {
        String saved = AppPrefs.getInstance().getString("SAVE_DEFAULT_COLORFUL_LIST", null);
        List<StaticColorful> loaded;
        if (saved != null && !saved.isEmpty()) {
            loaded = GsonHelper.getInstance().fromJsonList(saved, StaticColorful.class);
        } else {
            loaded = StaticColorful.createDefaultList();
            AppPrefs.getInstance().saveString("SAVE_DEFAULT_COLORFUL_LIST",
                    GsonHelper.getInstance().toJson(loaded));
        }
        colorfulList.setValue(loaded);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private List<BaseDeviceInfo> devices;

        public Factory(List<BaseDeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> aClass) {
            return (T) new StaticColorfulViewModel2(this.devices);
        }
    }

    /**
     * Sources are added before the list loads; MediatorLiveData forwards them only while
     * displayList is observed, so the first display list is built when it gains an observer.
     */
    public StaticColorfulViewModel2(List<BaseDeviceInfo> list) {
        this.devices = list;
        displayList = new MediatorLiveData<>();
        displayList.addSource(colorfulList, this::onListChanged);
        displayList.addSource(selectedId, this::onSelectedIdChanged);
        // Loading is synchronous, so observers attached afterwards see only the final state 1.
        loadState.setValue(0);
        loadColorfulList();
        loadState.setValue(1);

        // Flags the selection when the symphony devices report different modes
        if (!list.isEmpty()) {
            // The first symphony device's mode is the reference, and the first different one sets
            // mixedModes and stops; e.g. modes 2, 2, 5 are flagged at the third. Other device
            // types are skipped, and matching modes leave mixedModes unset.
            int id = -1;
            for (BaseDeviceInfo device : list) {
                if (device instanceof SymphonyControl) {
                    SymphonyControl symphonyControl = (SymphonyControl) device;
                    int id2 = symphonyControl.getMode();
                    if (id == -1) {
                        id = id2;
                    } else if (id != id2) {
                        mixedModes.setValue(true);
                        return;
                    }
                }
            }
        }
    }

    private void onListChanged(List<StaticColorful> list) {
        refreshDisplayList();
    }

    private void onSelectedIdChanged(String s) {
        refreshDisplayList();
    }

    /**
     * Requires colorfulList to be loaded; a null selectedId marks nothing selected.
     */
    private void refreshDisplayList() {
        List<ColorfulSettings> newDisplayList = new ArrayList<>();
        for (StaticColorful staticColorful : colorfulList.getValue()) {
            newDisplayList.add(new ColorfulSettings(staticColorful, staticColorful.getId().equals(selectedId.getValue())));
        }
        displayList.setValue(newDisplayList);
    }

    private void saveColorfulList() {
        AppPrefs.getInstance().saveString("SAVE_DEFAULT_COLORFUL_LIST", GsonHelper.getInstance().toJson(colorfulList.getValue()));
    }

    /**
     * Changes the shared list in place and sets it again so displayList rebuilds, then saves;
     * selection happens after saving.
     */
    public void addColorful(StaticColorful staticColorful, boolean select) {
        List<StaticColorful> list = colorfulList.getValue();
        list.add(staticColorful);
        colorfulList.setValue(list);
        saveColorfulList();
        if (select) {
            selectColorful(staticColorful.getId());
        }
    }

    public void showEditor() {
        editVisible.setValue(true);
    }

    public void hideEditor() {
        editVisible.setValue(false);
    }

    /**
     * Sets the selection first, then edits the first preset with that id; an unknown id leaves
     * editingColorful unchanged.
     */
    public void selectColorful(String id) {
        selectedId.setValue(id);
        for (StaticColorful staticColorful : colorfulList.getValue()) {
            if (staticColorful.getId().equals(id)) {
                editingColorful.setValue(staticColorful);
                break;
            }
        }
    }

    /**
     * Only the first matching preset is removed, and the list is set again and saved only when one
     * was found.
     */
    public void removeColorful(String id) {
        List<StaticColorful> list = colorfulList.getValue();
        Iterator<StaticColorful> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().getId().equals(id)) {
                it.remove();
                colorfulList.setValue(list);
                saveColorfulList();
                return;
            }
        }
    }

    /**
     * Publishes the first preset with the id; nothing is published for an unknown id.
     */
    public void pickColorful(String id) {
        for (StaticColorful staticColorful : colorfulList.getValue()) {
            if (staticColorful.getId().equals(id)) {
                pickedColorful.setValue(staticColorful);
                return;
            }
        }
    }

    public void updateColorful(StaticColorful staticColorful, boolean select) {
        // index counts the presets before the match, or becomes -1 if there is none; e.g. ids a,
        // b, c updating b gives 1. An unknown preset is not added, but select still selects its
        // id.
        int index = 0;
        List<StaticColorful> list = colorfulList.getValue();
        Iterator<StaticColorful> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            } else if (it.next().getId().equals(staticColorful.getId())) {
                break;
            } else {
                index++;
            }
        }
        if (index >= 0) {
            list.set(index, staticColorful);
            colorfulList.setValue(list);
            saveColorfulList();
        }
        if (select) {
            selectColorful(staticColorful.getId());
        }
    }
}
