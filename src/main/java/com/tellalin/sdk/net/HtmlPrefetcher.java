package com.tellalin.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Fetches the HTML of a page.
 */
public class HtmlPrefetcher {
    public final Context context;
    public final String url;
    public final HtmlPrefetchListener listener;

    public HtmlPrefetcher(Context context, String url, HtmlPrefetchListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public void execute() {
        // SKELETON: GET url off the UI thread and call onSuccess(html) or onFailure(message) on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure("page not fetched: " + url);
            }
        });
    }

    public interface HtmlPrefetchListener {
        void onSuccess(Object html);

        void onFailure(Object error);
    }
}
