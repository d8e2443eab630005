/*
 * Wraps one int position that never changes; equality, hash code and text all come from that int
 * alone, so two bounds at the same position are equal and act as the same key in hash maps.
 */
package model;

/** One end of a span, at a position. */
public final class Bound {

    private final int position;

    public Bound(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Bound && ((Bound) o).position == position;
    }

    @Override
    public int hashCode() {
        return position;
    }

    @Override
    public String toString() {
        return String.valueOf(position);
    }
}
