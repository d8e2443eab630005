/*
 * Gson type token for ArrayList<MusicColor>, used to read saved colour lists; it also keeps a
 * reference to its view model.
 */
package app.viewmodel;

import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import java.util.ArrayList;

class ColorListTypeToken extends TypeToken<ArrayList<MusicColor>> {
    final MusicViewModel viewModel;

    ColorListTypeToken(MusicViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }
}
