package com.tellalin.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads and decodes an image.
 */
public class ImageDownloader {
    public final Context context;
    public final String url;
    public final ImageDownloadListener listener;

    public ImageDownloader(Context context, String url, ImageDownloadListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public void execute() {
        // SKELETON: download and decode the image off the UI thread, then call onSuccess(bitmap) or onFailure(message) on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure("image not downloaded: " + url);
            }
        });
    }

    public interface ImageDownloadListener {
        void onSuccess(Object bitmap);

        void onFailure(String message);
    }
}
