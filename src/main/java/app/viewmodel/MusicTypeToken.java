/*
 * Gson type token for a single Music, used to read the saved last-played track.
 */
package app.viewmodel;

import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;

class MusicTypeToken extends TypeToken<Music> {
    final MusicViewModel viewModel;

    MusicTypeToken(MusicViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }
}
