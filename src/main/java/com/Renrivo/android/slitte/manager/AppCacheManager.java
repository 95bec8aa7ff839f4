/*
 * Measures the web view cache folder in the app's cache directory and, once its total size passes
 * the limit, deletes everything inside it while keeping the folder itself.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;

import java.io.File;

/**
 * Cache housekeeping: the web view cache is emptied when it grows over MAX_CACHE_SIZE.
 */
public class AppCacheManager {

    private static final long MAX_CACHE_SIZE = 50L * 1024 * 1024;
    private static AppCacheManager INSTANCE;

    public static synchronized AppCacheManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new AppCacheManager();
        }
        return INSTANCE;
    }

    /** Call on a worker thread. */
    public void checkCache() {
        File webViewCache = new File(SlitteApp.getAppContext().getCacheDir(), "org.chromium.android_webview");
        // The limit is strict: 50 × 1024 × 1024 = 52,428,800 bytes, so a cache of exactly that
        // size stays.
        if (size(webViewCache) > MAX_CACHE_SIZE) {
            File[] files = webViewCache.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    /**
     * A null listing means a plain file or a missing folder, which counts as its own length (0
     * when missing); folders sum their children recursively.
     */
    private static long size(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += size(child);
        }
        return size;
    }

    /**
     * Children go first because File.delete removes a folder only when it is empty.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
