/*
 * Single shared instance, since the private constructor blocks creating any others.
 */
package app.kotlin;

public final class UnitValue {

    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
