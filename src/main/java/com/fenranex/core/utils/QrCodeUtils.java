/*
 * Draws a string as a QR code bitmap using ZXing. The text is encoded into a BitMatrix, and each
 * module is mapped to the foreground or background colour in an RGB_565 bitmap. The result is null
 * when encoding fails.
 */
package com.fenranex.core.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

public class QrCodeUtils {
    public static Bitmap generate(String content, int width, int height) {
        return generate(content, width, height, Color.BLACK, Color.WHITE);
    }

    public static Bitmap generate(String content, int width, int height, int codeColor, int backColor) {
        HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L); //设置纠错等级
        // UTF-8 lets non-ASCII text be encoded. A margin of 1 keeps a one-module quiet zone,
        // narrower than ZXing's default.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (matrix != null) {
            // The bitmap's size comes from the matrix, not from the requested width and height.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] data = new int[w * h];

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if(matrix.get(x, y)) {
                        // Pixels are stored row by row at y * w + x, so with w = 200 the point (3,
                        // 2) lands at index 403.
                        data[y * w + x] = codeColor;
                    } else {
                        data[y * w + x] = backColor;
                    }
                }
            }

            // RGB_565 has no alpha and only 16-bit colour, so translucent or finely shaded colours
            // lose detail.
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bmp.setPixels(data, 0 , w, 0, 0, w, h);
            return bmp;
        }
        return null;
    }
}
