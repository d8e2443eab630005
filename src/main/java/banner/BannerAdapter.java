/*
 * Binds an endless banner to a RecyclerView. The item count is effectively unbounded, each
 * position maps back onto the list by remainder, and every bind rebuilds both picture layers of a
 * page. The selected item and the two fallback colours are adapter state, and each setter calls
 * notifyDataSetChanged so all visible pages rebind with the new value.
 */
package banner;

import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An endless banner: position p shows item p % size. The first layer of a picture is tinted with
 * the item's primary colour (else the point colour), the second with its secondary colour (else
 * the gradient-end colour); pages other than the selected one are dimmed.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder> {
    private static final float DIMMED = 0.5f;

    private final List<BannerItem> items;
    /**
     * Compared by reference in onBindViewHolder, so it must be the very object held in items.
     */
    private BannerItem selectedItem;
    private int pointColor;
    private int colColor;

    public BannerAdapter(List<BannerItem> items) {
        this.items = items;
    }

    public void setSelectedItem(BannerItem item) {
        this.selectedItem = item;
        notifyDataSetChanged();
    }

    public void updatePointColor(int color) {
        this.pointColor = color;
        notifyDataSetChanged();
    }

    public void updateColColor(int color) {
        this.colColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE pages let the banner be paged far in both directions; an empty list
        // gives 0, so onBindViewHolder never takes a remainder by zero.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView layer1 = new ImageView(parent.getContext());
        ImageView layer2 = new ImageView(parent.getContext());
        layer1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layer2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(layer1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.addView(layer2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(page, layer1, layer2);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // For example, with 3 items position 7 shows items.get(1).
        BannerItem item = items.get(position % items.size());
        holder.layer1.setImageResource(item.image1);
        // An item colour of 0 counts as unset and falls back to the adapter's colour; if that is
        // also 0, tint clears the filter.
        tint(holder.layer1, item.getPrimaryColor() != 0 ? item.getPrimaryColor() : pointColor);
        if (item.image2 != 0) {
            holder.layer2.setImageResource(item.image2);
            tint(holder.layer2, item.getSecondaryColor() != 0 ? item.getSecondaryColor() : colColor);
        } else {
            // Cleared because holders are recycled and may still show a previous item's second
            // picture.
            holder.layer2.setImageDrawable(null);
        }
        // With no selection every page is fully opaque; otherwise only the selected item is, and
        // the rest drop to half.
        holder.itemView.setAlpha(selectedItem == null || selectedItem == item ? 1f : DIMMED);
    }

    private static void tint(ImageView view, int color) {
        if (color == 0) {
            view.clearColorFilter();
        } else {
            // MULTIPLY scales each pixel by the colour, so white parts of the picture take the
            // colour exactly and dark parts stay dark.
            view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView layer1;
        final ImageView layer2;

        Holder(FrameLayout page, ImageView layer1, ImageView layer2) {
            super(page);
            this.layer1 = layer1;
            this.layer2 = layer2;
        }
    }
}
