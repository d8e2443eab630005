/*
 * Checks that MathChecks returns quietly when a condition holds, and throws an ArithmeticException
 * with the exact messages asserted here when it fails.
 */
package math.checks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathChecksTest {

    @Test
    public void failedChecksThrowWithTheirMessage() {
        MathChecks.checkOverflow(true, "checkedAdd", 1, 2);
        MathChecks.checkRounding(true);
        // The long sum is 2^31, and the int cast wraps it to Integer.MIN_VALUE, so the comparison
        // below is false and overflow is reported.
        long sum = (long) Integer.MAX_VALUE + 1;
        try {
            MathChecks.checkOverflow(sum == (int) sum, "checkedAdd", Integer.MAX_VALUE, 1);
            throw new AssertionError("no overflow reported");
        } catch (ArithmeticException e) {
            assertEquals("overflow: checkedAdd(2147483647, 1)", e.getMessage());
        }
        try {
            // 7 % 2 is 1, so the condition is false and rounding is reported as necessary.
            MathChecks.checkRounding(7 % 2 == 0);
            throw new AssertionError("no rounding reported");
        } catch (ArithmeticException e) {
            assertEquals("mode was UNNECESSARY, but rounding was necessary", e.getMessage());
        }
    }
}
