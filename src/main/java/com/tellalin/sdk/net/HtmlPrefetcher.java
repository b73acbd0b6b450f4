/*
 * Returns a page's HTML as a UTF-8 String. It reads the copy that NetRequest.cached keeps under
 * the "web" cache name, downloading the page only when no such file exists yet. Success and
 * failure both reach the listener on the main thread.
 */
package com.tellalin.sdk.net;

import android.content.Context;

import java.io.FileInputStream;

/**
 * Fetches the HTML of a page into the cache, or finds it there.
 */
public class HtmlPrefetcher extends NetRequest {
    public final Context context;
    public final String url;
    public final HtmlPrefetchListener listener;

    public HtmlPrefetcher(Context context, String url, HtmlPrefetchListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    Object load() throws Exception {
        // A file already in the cache is read as it is and never fetched again.
        return text(new FileInputStream(cached(url)));
    }

    @Override
    void onLoaded(Object html) {
        listener.onSuccess(html);
    }

    @Override
    void onFailed(String message) {
        listener.onFailure(message);
    }

    public interface HtmlPrefetchListener {
        void onSuccess(Object html);

        void onFailure(Object error);
    }
}
