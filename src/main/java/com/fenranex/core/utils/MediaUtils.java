/*
 * Makes an image file show up in the device gallery and reports the result with a toast. On API 29
 * and later it creates a MediaStore entry under DCIM/Camera and copies the file's bytes into it,
 * deleting the entry if no stream opens or the copy fails. On older versions it asks
 * MediaScannerConnection to index the file where it already is. Any other exception is caught,
 * printed and shown as a failure toast.
 */
package com.fenranex.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaUtils {
    public static void saveToImageGallery(final Context context, final String imageFileFullPath, final String title) {
        try {
            File file = new File(imageFileFullPath);
            // The MIME type is guessed from the file name's extension.
            final String type = getMimeType(file);
            // The display name is the title followed by fourteen local-time digits from year to
            // second, e.g. "shot_" plus yyyyMMddHHmmss.
            final String name = title + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, type);
                values.put(MediaStore.Images.Media.TITLE, title);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");

                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // insert gives null when the provider cannot create the row, and that case is
                // reported as a failure.
                if (uri == null) {
                    TjLog.toast(context, "图片保存失败", false);
                } else {
                    try (OutputStream stream = resolver.openOutputStream(uri)) {
                        if (stream != null) {
                            try (FileInputStream in = new FileInputStream(file)) {
                                // android.os.FileUtils.copy exists only from API 29, which matches
                                // the branch it sits in.
                                FileUtils.copy(in, stream);
                            }
                            stream.close();
                            TjLog.toast(context, "图片保存成功", false);
                        } else {
                            // Removes the empty MediaStore row so that a failed save leaves no
                            // blank entry behind.
                            resolver.delete(uri, null, null);
                            TjLog.toast(context, "图片保存失败", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        resolver.delete(uri, null, null);
                        TjLog.toast(context, "图片保存失败:" + e.getMessage(), false);
                    }
                }
            } else {
                // Nothing is copied here. The scanner indexes the file at its current path, and
                // success is reported only from the scan callback.
                MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{type},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                TjLog.toast(context, "图片保存成功", false);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            TjLog.toast(context, "保存图片失败:" + e.getMessage(), false);
        }
    }

    private static String getMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // Gives null when the extension is not known to the platform's file name map.
        return fileNameMap.getContentTypeFor(file.getName());
    }
}
