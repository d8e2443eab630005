/*
 * Tests AdaptiveBinarizer and the grid sampler from BinarizerFactory. A fixed text is encoded as a
 * QR module matrix with no quiet zone. photo draws it at 4 px per module inside a 16 px margin, as
 * luminance bytes under light that dims from left to right. One test compares the binarized image
 * module by module with the encoded matrix and then decodes it. The other samples the grid back
 * out and expects the exact module matrix.
 */
package app.decode.bitmap;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZxingBinarizeSampleTest {

    private static final int SCALE = 4;
    private static final int MARGIN = 16;

    private static BitMatrix modules() throws Exception {
        // Width and height 0 let ZXing use the code's own size, one bit per module. MARGIN 0 drops
        // the quiet zone, so the matrix maps 1:1 onto modules.
        return new QRCodeWriter().encode("LED-0042 living room", BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, 0));
    }

    /** The modules drawn 4 px each with a margin, under light that fades from left to right. */
    private static LuminanceSource photo(BitMatrix modules) {
        // A 21-module code, for example, gives 21 * 4 + 2 * 16 = 116 pixels per side.
        int size = modules.getWidth() * SCALE + 2 * MARGIN;
        byte[] y = new byte[size * size];
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                // Left of the margin the difference is negative, and Java division truncates
                // toward zero: px = 13 gives -3 / 4 = 0, module 0. That is why the px >= MARGIN
                // test below is needed.
                int mx = (px - MARGIN) / SCALE, my = (py - MARGIN) / SCALE;
                boolean black = px >= MARGIN && py >= MARGIN && mx < modules.getWidth() && my < modules.getHeight()
                        && modules.get(mx, my);
                // The light falls from 250 at the left edge to 250 - 139 = 111 at the right edge,
                // for any image wider than 140 px.
                int light = 250 - 140 * px / size;
                // Dark modules get a fifth of the local light: 50 at the left edge and 22 at the
                // right.
                y[py * size + px] = (byte) (black ? light / 5 : light);
            }
        }
        // The whole array is the crop, read unmirrored.
        return new PlanarYUVLuminanceSource(y, size, size, 0, 0, size, size, false);
    }

    /** Per-block thresholds keep every module right under uneven light, and the code reads. */
    @Test
    public void adaptiveBinarizerReadsAShadedCode() throws Exception {
        BitMatrix modules = modules();
        LuminanceSource source = photo(modules);
        AdaptiveBinarizer binarizer = new AdaptiveBinarizer(source);
        BitMatrix black = binarizer.getBlackMatrix();
        for (int my = 0; my < modules.getHeight(); my++) {
            for (int mx = 0; mx < modules.getWidth(); mx++) {
                // Reads the pixel 2 px into each 4 px module, its centre, away from the module
                // edges.
                assertEquals(modules.get(mx, my), black.get(MARGIN + mx * SCALE + 2, MARGIN + my * SCALE + 2));
            }
        }
        // The same binarizer is handed to QRCodeReader, so the decode uses this thresholding.
        assertEquals("LED-0042 living room", new QRCodeReader().decode(new BinaryBitmap(binarizer)).getText());
    }

    /** Sampling the module grid back out of the drawn code gives the modules. */
    @Test
    public void gridSamplerRecoversModules() throws Exception {
        BitMatrix modules = modules();
        BitMatrix image = new AdaptiveBinarizer(photo(modules)).getBlackMatrix();
        // e is the far edge of the drawn code: 16 + 4n pixels, for example 100 when n = 21.
        int n = modules.getWidth(), m = MARGIN, e = MARGIN + n * SCALE;
        // The first four coordinate pairs are the grid corners (0,0), (n,0), (n,n) and (0,n). The
        // last four are the matching pixel corners (m,m), (e,m), (e,e) and (m,e) of the drawn
        // code.
        BitMatrix sampled = BinarizerFactory.getInstance().createBinarizer(image, n, n,
                0, 0, n, 0, n, n, 0, n, m, m, e, m, e, e, m, e);
        // BitMatrix equality compares size and every bit, so a single wrongly sampled module
        // fails.
        assertEquals(modules, sampled);
    }
}
