/*
 * Gets an image through NetRequest.cached, so it is downloaded only the first time. It then
 * decodes the file into a Bitmap on the background thread and hands it to the listener on the main
 * thread.
 */
package com.tellalin.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Downloads an image into the cache, or finds it there, and decodes it.
 */
public class ImageDownloader extends NetRequest {
    public final Context context;
    public final String url;
    public final ImageDownloadListener listener;

    public ImageDownloader(Context context, String url, ImageDownloadListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    Object load() throws Exception {
        File file = cached(url);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // A file that does not decode is deleted, so a later request downloads it again
            // instead of failing on the same bad file.
            file.delete();
            // The listener's onFailure receives this message text through NetRequest's failure
            // path.
            throw new IOException("not an image: " + url);
        }
        return bitmap;
    }

    @Override
    void onLoaded(Object bitmap) {
        listener.onSuccess(bitmap);
    }

    @Override
    void onFailed(String message) {
        listener.onFailure(message);
    }

    public interface ImageDownloadListener {
        void onSuccess(Object bitmap);

        void onFailure(String message);
    }
}
