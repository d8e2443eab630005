/*
 * Lists music tracks in a RecyclerView, each row showing a two-digit position number, the name and
 * a formatted duration. The track whose check value is non-zero is marked as playing. The adapter
 * keeps its own copy of the list, filled by setMusicList, and selectMusic moves the check flag
 * from the previously checked track to the given one before redrawing. Taps on the row and on the
 * delete icon are passed to the optional MusicActionListener as play and delete requests, and the
 * adapter never removes a track itself.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<BaseViewHolder> {


    public interface MusicActionListener {
        void onPlay(Music data);

        void onDelete(Music data);
    }

    private List<Music> musicList = new ArrayList<>();
    private MusicListAdapter.MusicActionListener listener;


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Attaching also installs a vertical LinearLayoutManager, replacing any layout manager the
        // caller had set.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_dialog_item_music, parent, false);
        return new BaseViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Music music = musicList.get(position);
        TextView name = (TextView) holder.getView(R.id.tv_music_name);
        TextView total = (TextView) holder.getView(R.id.tv_music_time);
        name.setText(music.getName());
        total.setText(TimeUtils.formatDuration(music.getTime()));
        name.setSelected(music.getCheck() != 0);
        total.setSelected(music.getCheck() != 0);
        int indexVal = position + 1;
        // Pads one-digit numbers with a leading zero, so position 0 shows "01", position 9 shows
        // "10" and position 99 shows "100".
        String indexTxt = indexVal >= 10 ? indexVal + "" : "0" + indexVal;
        holder.setText(R.id.tv_musci_index, indexTxt);
        // The number and the play mark exclude each other: an unchecked track shows its number,
        // and a checked one shows the mark instead, with its name and time in selected state.
        holder.setVisible(R.id.tv_musci_index, music.getCheck() == 0);
        holder.setVisible(R.id.mark_play, music.getCheck() != 0);
        holder.getView(R.id.iv_music_delect).setOnClickListener(v -> handleDelete(music, v));
        holder.itemView.setOnClickListener(v -> handlePlay(music, v)
        );
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    private void handleDelete(Music music, View view) {
        if (listener != null) {
            listener.onDelete(music);
        }
    }

    private void handlePlay(Music music, View view) {
        if (listener != null) {
            listener.onPlay(music);
        }
    }


    public void setListener(MusicListAdapter.MusicActionListener listener) {
        this.listener = listener;
    }


    /**
     * Returns the first track with a positive check value, or null when none is checked.
     */
    private Music getCheckedMusic() {
        for (Music music : musicList) {
            if (music.getCheck() > 0) return music;
        }
        return null;
    }

    /**
     * A track not in the list, compared by equals, leaves every check flag unchanged, but the list
     * is still redrawn.
     */
    public void selectMusic(Music data) {
        if (musicList.contains(data)) {
            Music lastMuisc = getCheckedMusic();
            if (lastMuisc != null) lastMuisc.setCheck(0);
            data.setCheck(1);

        }
        notifyDataSetChanged();
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList.clear();
        this.musicList.addAll(musicList);
        this.notifyDataSetChanged();
    }

}
