/*
 * Measures and empties the app's internal and external cache folders by walking them recursively,
 * and formats the byte total in binary units.
 */
package com.fennovel.basesevice.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches: the internal cache dir and, when mounted, the external
 * one.
 */
public class CleanMessageUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Total cache size with one decimal, e.g. "0.0B", "12.3KB", "1.2MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir() can return null, and getFolderSize and deleteContents both treat
        // null as an empty folder.
        if (isExternalMounted()) size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * Deletes everything inside the cache dirs; the dirs themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (isExternalMounted()) deleteContents(context.getExternalCacheDir());
    }

    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        // listFiles() returns null on an I/O error, which counts as zero bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children go first because File.delete() fails on a non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }

    private static String getFormatSize(long bytes) {
        double value = bytes;
        int unit = 0;
        // Divides by 1024 at each step and stops at TB; for example, 12595 bytes becomes 12.2998
        // KB, printed as 12.3KB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // new BigDecimal(double) keeps the exact binary value, which is then rounded half up to
        // one decimal.
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + UNITS[unit];
    }
}
