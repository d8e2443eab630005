/*
 * Checks that ScaleToFit shrinks a Dimension to its limits while keeping the side ratio and even
 * side lengths, and returns the same object when the size already fits. Also checks that
 * TransformChain applies its transforms in the order they were added.
 */
package image.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformTest {

    private static void assertSize(int major, int minor, Dimension size) {
        assertEquals(major, size.getMajor());
        assertEquals(minor, size.getMinor());
    }

    @Test
    public void scaleToFitKeepsRatioAndEvenSides() {
        // The major side is the longer one: 1920 x 1080 scaled until the short side is 720 gives
        // 1280 x 720.
        assertSize(1280, 720, new ScaleToFit(720).apply(new Dimension(1080, 1920)));
        // The major limit of 1000 binds: 3000 x 1000 becomes 1000 x 333.3, and the minor side
        // drops to the even 332.
        assertSize(1000, 332, new ScaleToFit(500, 1000).apply(new Dimension(3000, 1000)));
        // The 800 limit binds: 800 / 1920 of 1080 is exactly 450.
        assertSize(800, 450, new ScaleToFit(1000, 800).apply(new Dimension(1920, 1080)));
        Dimension small = new SwappedDimension(640, 480);
        // A size already within both limits comes back as the same instance.
        assertSame(small, new ScaleToFit(720, 1280).apply(small));
    }

    @Test
    public void chainAppliesInOrder() {
        TransformChain chain = new TransformChain();
        Dimension input = new Dimension(10, 10);
        assertSame(input, chain.apply(input));
        chain.addTransform(new FixedSize(100, 50));
        chain.addTransform(new ScaleToFit(40));
        // FixedSize gives 100 x 50, then the short side scaled to 40 gives 80 x 40; an empty chain
        // returns its input untouched.
        assertSize(80, 40, chain.apply(input));
    }
}
