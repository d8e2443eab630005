/*
 * A span between two bounds, with an optional cursor marker and an inclusive flag; start, end and
 * cursor may each be null. equals and hashCode compare start, end and cursor through null-tolerant
 * helpers and ignore inclusive, so spans that differ only in that flag are equal. A null end marks
 * the span as unbounded, and toString prints the cursor's position or "null".
 */
package app.model.span;

import model.Bound;
import model.Marker;

final class Span {

    private final Bound start, end;
    private final Marker cursor;
    private final boolean inclusive;

    static private boolean equalNullable(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    static private int hashNullable(Object a) {
        return (a == null) ? 0 : a.hashCode();
    }

    Span(Bound start, Bound end, Marker cursor, boolean inclusive) {
        this.start = start;
        this.end = end;
        this.cursor = cursor;
        this.inclusive = inclusive;
    }

    Marker getCursor() {
        return cursor;
    }

    Bound getStart() {
        return start;
    }

    Bound getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Span))
            return false;
        Span other = (Span) o;
        return equalNullable(start, other.start) &&
         equalNullable(end, other.end) &&
         equalNullable(cursor, other.cursor);
    }

    public boolean isUnbounded() {
        return end == null;
    }

    @Override
    public int hashCode() {
        // A null field adds 0 to the XOR, which keeps the hash consistent with equals when fields
        // are null.
        return hashNullable(start) ^ hashNullable(end) ^ hashNullable(cursor);
    }

    @Override
    public String toString() {
        return new StringBuilder("[ ").append(start).append(" , ").append(end).append(" : ").
         append(cursor == null ? "null" : cursor.getPosition()).append(" ]").toString();
    }
}
