/*
 * Gson type token for ArrayList<Music>, used to read saved track lists; it also keeps a reference
 * to its view model.
 */
package app.viewmodel;

import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import java.util.ArrayList;

class MusicListTypeToken extends TypeToken<ArrayList<Music>> {
    final MusicViewModel viewModel;
    MusicListTypeToken(MusicViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }
}
