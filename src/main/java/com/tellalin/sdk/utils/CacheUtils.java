package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdManager;

import java.io.File;

/**
 * File cache of downloaded ad media, under the app's cache directory.
 */
public class CacheUtils {
    /**
     * The extension of the URL's file with its dot, such as ".png", or "" when there is none.
     */
    public static String getFileExtension(String url) {
        if (url == null) return "";
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getCacheDirectory() {
        Context context = AdManager.getInstance().context;
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "tellalin");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The cache file of a URL downloaded for a network.
     */
    public static String getCacheFile(String directory, String url, String networkName) {
        return directory + File.separator + networkName + "_" + Integer.toHexString(url.hashCode()) + getFileExtension(url);
    }

    public static boolean isCached(Context context, String url, String networkName, String directory) {
        return new File(getCacheFile(directory, url, networkName)).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
