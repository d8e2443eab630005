/*
 * Calls the app's Kotlin helpers LazyKt.lazy and TuplesKt.to from Java: one test checks the lazy
 * initializer's timing and count, the other checks pair order.
 */
package app.kotlin;

import static org.junit.Assert.assertEquals;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KotlinHelpersTest {

    @Test
    public void lazyRunsItsInitializerOnceOnFirstRead() {
        // A one-element array lets the lambda change the counter.
        int[] runs = {0};
        Function0<String> init = () -> "value" + (++runs[0]);
        Lazy<?> lazy = LazyKt.lazy(init);
        // Creating the Lazy does not run the initializer.
        assertEquals(0, runs[0]);
        assertEquals("value1", lazy.getValue());
        assertEquals("value1", lazy.getValue());
        // The second read reuses the stored value, so the initializer ran once.
        assertEquals(1, runs[0]);
    }

    @Test
    public void pairKeepsArgumentOrder() {
        // Pair equality compares both parts, so this also shows first and second are in argument
        // order.
        assertEquals(new Pair<>("brightness", 80), TuplesKt.to("brightness", 80));
    }
}
