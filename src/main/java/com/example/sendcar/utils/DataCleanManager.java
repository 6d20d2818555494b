package com.example.sendcar.utils;

import android.app.Activity;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache: its internal and external cache directories.
 */
public class DataCleanManager {

    /** Size of both cache directories, like "0KB", "12.5KB" or "1.2MB". */
    public static String getTotalCacheSize(Activity activity) {
        return formatSize(sizeOf(activity.getCacheDir()) + sizeOf(activity.getExternalCacheDir()));
    }

    /** Deletes everything inside both cache directories (the directories stay). */
    public static void clearAllCache(Activity activity) {
        deleteContents(activity.getCacheDir());
        deleteContents(activity.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    private static String formatSize(long bytes) {
        double kb = bytes / 1024d;
        if (kb < 1) return "0KB";
        if (kb < 1024) return String.format(Locale.US, "%.1fKB", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.US, "%.1fMB", mb);
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
