/*
 * Shows music colours as a four-column grid in a RecyclerView, with one extra add cell after the
 * last colour. Lists arrive through updateColors, or its two aliases setData and setMusicList,
 * which hand them to ListAdapter. DiffUtil treats two entries as the same item only when they are
 * the same object, and as unchanged when equals holds. getItemCount and getItemViewType reserve
 * the last position for the add cell, so onBindViewHolder either wires the add button or tints the
 * icon with the colour. Taps, long taps and add taps all go to one ColorActionListener; with none
 * set, they do nothing.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.liteWRX.wifi.R;

import java.util.List;
import com.welrerio.wifi.Model.PreventConfusionModels.MusicColor;

import app.holder.MusicColorHolder;

public class MusicColorAdapter extends
        ListAdapter<MusicColor, MusicColorHolder> {

    private int[][] enabledStates = {{android.R.attr.state_enabled} };
    private static int SPAN_COUNT = 4;
    /**
     * View type of the trailing add cell; negative so it never equals the type that
     * super.getItemViewType returns for the colour cells.
     */
    private static int ADD_VIEW_TYPE = -1;

    private ColorActionListener listener;

    public MusicColorAdapter() {
        super(new DiffUtil.ItemCallback<MusicColor>() {
            @Override
            public boolean areContentsTheSame(MusicColor oldItem, MusicColor newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(MusicColor oldItem, MusicColor newItem) {
                // Identity is by reference, so an equal colour held in a new object counts as a
                // removed item plus an inserted one, not as a changed one.
                return oldItem == newItem;
            }
        });
    }

    @NonNull
    @Override
    public MusicColorHolder onCreateViewHolder(
            @NonNull final ViewGroup parent, final int viewType
    ) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_music_color, parent, false);

        return new MusicColorHolder(v);
    }

    @Override
    public void onBindViewHolder(
            @NonNull final MusicColorHolder holder,
            final int position
    ) {
        // The add cell's position equals the size of the submitted list, so getItem must not be
        // called for it; it would be out of range.
        if (holder.getItemViewType() == ADD_VIEW_TYPE) {
            AppCompatImageView addColorButton = (AppCompatImageView) holder.getView(R.id.imageView);
            addColorButton.setImageResource(R.drawable.ic_add);
            addColorButton.setColorFilter(0);
            addColorButton.setOnClickListener(this::onAddClicked);
        } else {
            final MusicColor musicColor = getItem(position);
            ImageView colorIcon = (AppCompatImageView) holder.getView(R.id.imageView);
            colorIcon.setColorFilter(musicColor.getRGB());
            // The holder is passed rather than the bound position, so the index is read at tap
            // time and stays correct after items move.
            colorIcon.setOnClickListener(v -> onColorClicked(holder, v));

            // The long-tap handler keeps the MusicColor object bound here, not an index.
            colorIcon.setOnLongClickListener(v -> onColorLongClicked(musicColor, v));
        }
    }

    public void setOnColorActionListener(ColorActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The adapter installs its own grid layout manager and spacing whenever it is attached, so
        // the host does not need to set either.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(recyclerView.getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        super.onAttachedToRecyclerView(recyclerView);
    }

    // One extra cell at the end for the add button
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount already includes the add cell, so its index equals the number of colours;
        // with 3 colours the count is 4 and position 3 is the add cell, and with none position 0
        // is.
        if (position == getItemCount() - 1) {
            return ADD_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    /** Shows the given colours; the list is handed over as it is, so callers pass a fresh list on each change. */
    public void updateColors(List<MusicColor> colors) {
        // Passing null clears the colours and leaves only the add cell.
        submitList(colors);
    }

    public void setData(List<MusicColor> colors) {
        updateColors(colors);
    }

    public void setMusicList(List<MusicColor> colors) {
        updateColors(colors);
    }

    private void onAddClicked(View v) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    private boolean onColorLongClicked(MusicColor musicColor, View v) {
        if (listener != null) {
            listener.onColorLongClick(musicColor);
            // Returning true consumes the long tap, so no ordinary tap is delivered after it.
            return true;
        } else {
            return false;
        }
    }

    private void onColorClicked(
            @NonNull final MusicColorHolder holder, View v
    ) {
        if (listener != null) {
            // NO_POSITION means the holder no longer maps to an item, for example just after it
            // was removed, so the tap is dropped.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onColorClick(holder.getAdapterPosition());
        }
    }

    public interface ColorActionListener {
        void onColorClick(int position);

        void onAddClick();

        void onColorLongClick(MusicColor color);
    }

    static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int dpToPx(Context context, int dp) {
            // Converts dp to px by adding 0.5 and truncating; 16dp at density 1.33 gives 21.28 +
            // 0.5, which becomes 21px.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only a bottom gap is set; columns get no horizontal spacing from this decoration.
            outRect.bottom = dpToPx(view.getContext(), 16); // Bottom spacing of 16dp
        }
    }
}
