/*
 * An immutable pair with public final fields; either value may be null.
 */
package tuple;

/** Two values kept together, e.g. the lower and upper bound of a range. */
public class ValuePair<F, S> {
    public final F first;
    public final S second;

    public ValuePair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
