/*
 * Throws ArithmeticException when a condition is false, with messages such as "overflow: f(1, 2)"
 * that name the function and both arguments.
 */
package math.checks;

final class MathChecks {
    static void checkOverflow(boolean condition, String func, int arg1, int arg2) {
        if (!condition) {
            // String.valueOf lets a null func size the builder without failing.
            StringBuilder sb = new StringBuilder(String.valueOf(func).length() + 36);
            sb.append("overflow: ");
            sb.append(func);
            sb.append("(");
            sb.append(arg1);
            sb.append(", ");
            sb.append(arg2);
            sb.append(")");
            throw new ArithmeticException(sb.toString());
        }
    }

    static void checkRounding(boolean condition) {
        if (!condition) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
