/*
 * Holds a copied list of spans with a count and an active flag. equals and hashCode use only the
 * items and the flag, so two lists that differ only in count are equal. matches compares the items
 * alone.
 */
package app.model.span;

import java.util.ArrayList;
import java.util.List;

final class SegmentList {

    private final List<Span> items;
    private final int count;
    private final boolean active;

    SegmentList(List<Span> items, int count, boolean active) {
        // Copied so that later changes to the caller's list do not change this one.
        this.items = new ArrayList<>(items);
        this.count = count;
        this.active = active;
    }

    List<Span> getItems() {
        return items;
    }

    int getCount() {
        return count;
    }

    boolean matches(List<Span> spans){
        return items.equals(spans);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SegmentList))
            return false;
        SegmentList other = (SegmentList) o;
        return items.equals(other.getItems()) && active == other.active;
    }

    @Override
    public int hashCode() {
        return items.hashCode() ^ ((Boolean) active).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + items + " }";
    }
}
