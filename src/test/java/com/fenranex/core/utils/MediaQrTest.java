/*
 * Covers MediaUtils.saveToImageGallery and QrCodeUtils.generate. The gallery test writes a small
 * file, registers an output stream on the shadow ContentResolver at the first image row's URI, and
 * expects the file's bytes there unchanged plus a result toast. The QR test decodes each generated
 * bitmap with ZXing and expects the original text back.
 */
package com.fenranex.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Saving an image to the gallery, and QR codes. */
@RunWith(RobolectricTestRunner.class)
public class MediaQrTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void saveToImageGalleryCopiesTheBytes() throws Exception {
        // The bytes are compared raw, so they need not form a valid image; the save copies them
        // without decoding.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File file = new File(app.getCacheDir(), "shot.png");
        Files.write(file.toPath(), bytes);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Only this URI, row 1 under external images, captures output. The save's insert has to
        // land there for the bytes to be seen.
        shadowOf(app.getContentResolver()).registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), saved);

        MediaUtils.saveToImageGallery(app, file.getPath(), "shot");
        // Idling runs whatever the save posted to the main looper, the toast included, before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(bytes, saved.toByteArray());
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());

        // A missing source file gives a failure toast. Only its fixed prefix is checked, since the
        // rest can vary.
        MediaUtils.saveToImageGallery(app, new File(app.getCacheDir(), "missing.png").getPath(), "shot");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存失败"));
    }

    @Test
    public void qrCodeDecodesBackToItsContent() throws Exception {
        // One ASCII URL and one non-ASCII string, so the generator's character encoding has to
        // round-trip beyond ASCII.
        for (String content : new String[]{"https://example.com/room?id=42", "云游戏，扫码进入"}) {
            Bitmap bitmap = QrCodeUtils.generate(content, 240, 240);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // ARGB pixels become luminance values, then a black-and-white matrix that the QR
            // reader can decode.
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
            // The UTF-8 hint stops the decoder from guessing a character set for the non-ASCII
            // content.
            String text = new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.CHARACTER_SET, "utf-8")).getText();
            assertEquals(content, text);
        }
    }
}
