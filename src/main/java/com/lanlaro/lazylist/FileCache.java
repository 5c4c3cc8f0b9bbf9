package com.lanlaro.lazylist;

import android.content.Context;

import java.io.File;

/**
 * Files of downloaded images, one per URL, in a folder of the app's cache directory.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "lazylist");
        // Made once here; if the folder already exists mkdirs changes nothing.
        cacheDir.mkdirs();
    }

    /** The file for this URL; the name is the URL's hash, so it is stable (a null URL is "null"). */
    public File getFile(String url) {
        // Two URLs with the same hashCode share one file.
        return new File(cacheDir, String.valueOf(String.valueOf(url).hashCode()));
    }
}
