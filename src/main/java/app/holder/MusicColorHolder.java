/*
 * Caches the child views of one recycled row by id, so findViewById runs once per id for as long
 * as the holder is reused.
 */
package app.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of the music colour grid; looks views up once and keeps them. */
public class MusicColorHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public MusicColorHolder(View itemView) {
        super(itemView);
    }

    /**
     * If an id finds no view, null is stored, and SparseArray.get returns null again next time, so
     * that id is searched on every call.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
