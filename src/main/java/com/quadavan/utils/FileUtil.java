/*
 * Helpers for files: writing integers as newline-separated UTF-8 text to a private app file,
 * deleting private files or whole directory trees, and saving a bitmap as JPEG. Write failures are
 * logged through BKUtilLogger and not thrown, so the caller gets no signal of them.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Writes the numbers, one a line, to a private file of the app.
     */
    public static void writeIntegerList(Context context, String fileName, List<Integer> values) {
        StringBuilder text = new StringBuilder();
        for (Integer value : values) {
            // The list [3, 7] becomes "3\n7\n", and a null element is written as "null".
            text.append(value).append('\n');
        }
        // MODE_PRIVATE replaces any existing file of that name instead of appending to it.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk", "Unable to write " + fileName, e);
        }
    }

    public static void deleteFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first, because File.delete fails on a non-empty directory;
                // listFiles returns null for a plain file, which ends the recursion.
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void saveBitmapAsJpeg(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk", "Unable to save image " + path, e);
        }
    }
}
