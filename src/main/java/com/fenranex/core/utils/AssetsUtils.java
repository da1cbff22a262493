/*
 * Reads a text file from the app's assets into one string, dropping its line breaks; on any
 * failure to open or read it, it prints the stack trace and returns null.
 */
package com.fenranex.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetsUtils {

    public static String loadAssets(Context context, String filePath) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(filePath)))) {
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
