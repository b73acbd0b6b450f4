package com.tellalin.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads a file into a directory.
 */
public class AssetDownloader {
    public final Context context;
    public final String url;
    public final String fileName;
    public final String directory;
    public final DownloadCallback callback;

    public AssetDownloader(Context context, String url, String fileName, String directory, DownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.directory = directory;
        this.callback = callback;
    }

    public void execute() {
        // SKELETON: download url off the UI thread to directory/fileName (the app cache when directory is empty), report onProgress, then onSuccess(absolute path) or onFailure(message) on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("download not available: " + url);
            }
        });
    }

    public interface DownloadCallback {
        void onProgress(double progress);

        void onFailure(Object error);

        void onSuccess(Object filePath);
    }
}
