/*
 * Stand-in for ZXingView of the BGAQRCode-Android library (cn.bingoogolapple, not served by a
 * Maven registry): decodes QR codes in a picture with ZXing core; the camera is not rebuilt.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {
    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ZXingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mMultiFormatReader.setHints(hints);
    }

    @Override
    protected String processBitmapData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Result result = decode(new BinaryBitmap(new HybridBinarizer(source)));
        if (result == null) {
            result = decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        }
        return result == null ? null : result.getText();
    }

    private Result decode(BinaryBitmap binaryBitmap) {
        try {
            return mMultiFormatReader.decodeWithState(binaryBitmap);
        } catch (ReaderException e) {
            return null;
        } finally {
            mMultiFormatReader.reset();
        }
    }
}
