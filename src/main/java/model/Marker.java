/*
 * Holds one int position that never changes, with value equality and a hash equal to the position;
 * unlike Bound, its text reads "Marker(5)" rather than "5", and a Marker never equals a Bound.
 */
package model;

/** A cursor position inside a span. */
public final class Marker {

    private final int position;

    public Marker(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).position == position;
    }

    @Override
    public int hashCode() {
        return position;
    }

    @Override
    public String toString() {
        return "Marker(" + position + ")";
    }
}
