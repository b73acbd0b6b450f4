/*
 * Downloads one URL into fileName inside the given directory, or into the app's cache directory
 * when the directory is null or empty. The background load goes through NetRequest.download, which
 * writes a .part file and renames it, and then returns the file's absolute path. Progress and the
 * final result are both posted to the main looper's Handler in order, so every onProgress call
 * reaches the callback before onSuccess or onFailure.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import java.io.File;

/**
 * Downloads a file into a directory, the app's cache directory when the directory is "".
 */
public class AssetDownloader extends NetRequest {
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

    @Override
    Object load() throws Exception {
        File dir = directory == null || directory.isEmpty() ? context.getCacheDir() : new File(directory);
        return download(url, new File(dir, fileName), this).getAbsolutePath();
    }

    /**
     * NetRequest.copy calls this on the download thread; posting the call keeps the callback on
     * the main thread. Values rise in whole steps: 1,000 bytes of a 2,000-byte file gives 50.
     */
    void progress(final double percent) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(percent);
            }
        });
    }

    @Override
    void onLoaded(Object path) {
        // path is the absolute path String that load returns.
        callback.onSuccess(path);
    }

    @Override
    void onFailed(String message) {
        callback.onFailure(message);
    }

    public interface DownloadCallback {
        /**
         * Percent downloaded, when the server tells the length.
         */
        void onProgress(double progress);

        void onFailure(Object error);

        void onSuccess(Object filePath);
    }
}
