/*
 * Queries the tracks once per show(), turns them into display names and builds an AlertDialog
 * whose mode depends on singleChoice and on whether any track was found. Both modes funnel through
 * pick, which collects the chosen tracks and marks them as phone tracks, and deliver, which calls
 * the listener only for a non-empty pick.
 */
package popup;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import java.util.ArrayList;

import app.music.MusicLibrary;

/**
 * Lists the phone's audio tracks (media store) and hands the picked ones, marked as phone
 * tracks, to the listener. With {@code singleChoice} one tap picks one track; otherwise tracks
 * are ticked and confirmed.
 */
public class MusicPickerDialog {
    private final Context context;
    private final OnMusicPickedListener listener;
    private final boolean singleChoice;

    public MusicPickerDialog(Context context, OnMusicPickedListener listener, boolean singleChoice) {
        this.context = context;
        this.listener = listener;
        this.singleChoice = singleChoice;
    }

    public void show() {
        // The list is fetched each time the dialog is shown, so tracks added since the last show
        // appear.
        ArrayList<Music> tracks = MusicLibrary.queryLocalMusic(context);
        String[] names = new String[tracks.size()];
        for (int i = 0; i < names.length; i++) {
            Music music = tracks.get(i);
            // A track whose singer is null or empty shows its title alone; otherwise the row reads
            // "Title - Singer".
            names[i] = music.getSinger() == null || music.getSinger().isEmpty() ? music.getTitle()
                    : music.getTitle() + " - " + music.getSinger();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.str_music_select_local)
                .setNegativeButton(android.R.string.cancel, null);
        // With no tracks the dialog shows only a message and the cancel button, so the listener is
        // never called.
        if (names.length == 0) {
            builder.setMessage(R.string.str_no_add_music);
        } else if (singleChoice) {
            // An empty checked array leaves the tapped index as the only match inside pick; a tap
            // on row 2 delivers just tracks.get(2), and the tap also closes the dialog.
            builder.setItems(names, (dialog, which) -> deliver(pick(tracks, new boolean[]{}, which)));
        } else {
            boolean[] checked = new boolean[names.length];
            // The array is shared by both lambdas: the tick listener keeps it current and OK reads
            // it; -1 never equals an index, so only ticks count.
            builder.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> deliver(pick(tracks, checked, -1)));
        }
        builder.show();
    }

    private static ArrayList<Music> pick(ArrayList<Music> tracks, boolean[] checked, int single) {
        ArrayList<Music> picked = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            // The i < checked.length test guards the single-choice case, where checked is empty.
            if (i == single || (i < checked.length && checked[i])) {
                Music music = tracks.get(i);
                // The track objects from the query are changed in place before being handed on.
                music.setSourceFrom(Music.SourceFrom.PHONE);
                picked.add(music);
            }
        }
        return picked;
    }

    private void deliver(ArrayList<Music> picked) {
        // Pressing OK with nothing ticked therefore does nothing; a null listener is also
        // tolerated.
        if (!picked.isEmpty() && listener != null) {
            listener.onMusicPicked(picked);
        }
    }

    public interface OnMusicPickedListener {
        void onMusicPicked(ArrayList<Music> musicList);
    }
}
